/*
 * Lists the Empire game variants as pairs of difficulty and world size: a tutorial, a small test
 * world, and one variant for each difficulty at sizes 30, 40 and 50. of maps a difficulty and size
 * back to its standard variant, and withDifficulty and withWorldSize use it to change one part
 * while keeping the other. Every variant seats two players and builds a new ClassicEmpire
 * configuration.
 */
package org.fenrenex.games.empire;

import org.fenrenex.game.GameId;
import org.fenrenex.game.SeatCounted;

/**
 * Possible variations of the Empire game.
 *
 */
public enum EmpireVariant implements GameId, SeatCounted {

	/**
	 * of never returns TUTORIAL or TEST, so withDifficulty or withWorldSize on them gives a
	 * standard variant, or an exception when TEST's size 5 is kept.
	 */
	TUTORIAL(EmpireDifficulty.BEGINNER, 30), TEST(EmpireDifficulty.BEGINNER, 5),

	EMPIRE_BEGINNER_30(EmpireDifficulty.BEGINNER, 30),

	EMPIRE_EASY_30(EmpireDifficulty.EASY, 30),

	EMPIRE_MODERATE_30(EmpireDifficulty.MODERATE, 30),

	EMPIRE_CHALLENGING_30(EmpireDifficulty.CHALLENGING, 30),

	EMPIRE_HARD_30(EmpireDifficulty.HARD, 30),

	EMPIRE_EXPERT_30(EmpireDifficulty.EXPERT, 30),

	EMPIRE_BEGINNER_40(EmpireDifficulty.BEGINNER, 40),

	EMPIRE_EASY_40(EmpireDifficulty.EASY, 40),

	EMPIRE_MODERATE_40(EmpireDifficulty.MODERATE, 40),

	EMPIRE_CHALLENGING_40(EmpireDifficulty.CHALLENGING, 40),

	EMPIRE_HARD_40(EmpireDifficulty.HARD, 40),

	EMPIRE_EXPERT_40(EmpireDifficulty.EXPERT, 40),

	EMPIRE_BEGINNER_50(EmpireDifficulty.BEGINNER, 50),

	EMPIRE_EASY_50(EmpireDifficulty.EASY, 50),

	EMPIRE_MODERATE_50(EmpireDifficulty.MODERATE, 50),

	EMPIRE_CHALLENGING_50(EmpireDifficulty.CHALLENGING, 50),

	EMPIRE_HARD_50(EmpireDifficulty.HARD, 50),

	EMPIRE_EXPERT_50(EmpireDifficulty.EXPERT, 50),

	;

	private final EmpireDifficulty difficulty;

	private final int worldSize;

	private EmpireVariant(EmpireDifficulty difficulty, int worldSize) {
		this.difficulty = difficulty;
		this.worldSize = worldSize;
	}

	public EmpireDifficulty getDifficulty() {
		return difficulty;
	}

	public int getWorldSize() {
		return worldSize;
	}

	/**
	 * Sizes other than 30, 40 and 50 throw a RuntimeException whose message is the size; for
	 * example, of(EXPERT, 40) returns EMPIRE_EXPERT_40, while of(EXPERT, 35) throws with message
	 * 35.
	 */
	public static EmpireVariant of(EmpireDifficulty difficulty, int worldSize) {
		switch (difficulty) {
		case BEGINNER:
			switch (worldSize) {
			case 30:
				return EMPIRE_BEGINNER_30;
			case 40:
				return EMPIRE_BEGINNER_40;
			case 50:
				return EMPIRE_BEGINNER_50;
			default:
				throw new RuntimeException(String.valueOf(worldSize));
			}
		case EASY:
			switch (worldSize) {
			case 30:
				return EMPIRE_EASY_30;
			case 40:
				return EMPIRE_EASY_40;
			case 50:
				return EMPIRE_EASY_50;
			default:
				throw new RuntimeException(String.valueOf(worldSize));
			}
		case MODERATE:
			switch (worldSize) {
			case 30:
				return EMPIRE_MODERATE_30;
			case 40:
				return EMPIRE_MODERATE_40;
			case 50:
				return EMPIRE_MODERATE_50;
			default:
				throw new RuntimeException(String.valueOf(worldSize));
			}
		case CHALLENGING:
			switch (worldSize) {
			case 30:
				return EMPIRE_CHALLENGING_30;
			case 40:
				return EMPIRE_CHALLENGING_40;
			case 50:
				return EMPIRE_CHALLENGING_50;
			default:
				throw new RuntimeException(String.valueOf(worldSize));
			}
		case HARD:
			switch (worldSize) {
			case 30:
				return EMPIRE_HARD_30;
			case 40:
				return EMPIRE_HARD_40;
			case 50:
				return EMPIRE_HARD_50;
			default:
				throw new RuntimeException(String.valueOf(worldSize));
			}
		case EXPERT:
			switch (worldSize) {
			case 30:
				return EMPIRE_EXPERT_30;
			case 40:
				return EMPIRE_EXPERT_40;
			case 50:
				return EMPIRE_EXPERT_50;
			default:
				throw new RuntimeException(String.valueOf(worldSize));
			}
		// Reached only by a difficulty with no case above, and it throws with that difficulty as
		// the message.
		default:
			throw new RuntimeException(String.valueOf(difficulty));
		}
	}

	public EmpireVariant withDifficulty(EmpireDifficulty difficulty) {
		return EmpireVariant.of(difficulty, worldSize);
	}

	public EmpireVariant withWorldSize(int worldSize) {
		return EmpireVariant.of(difficulty, worldSize);
	}

	@Override
	public long getId() {
		// Each id is a fixed base plus the ordinal shifted left 16 bits, so the third constant
		// adds 131072; ids depend on declaration order, so inserting or reordering constants
		// changes them.
		return 8218770759594541056L + (ordinal() << 16);
	}

	@Override
	public int getPlayerCount() {
		// Fixed at two for every variant, which also sets the seat count returned by getSeatCount.
		return 2;
	}

	@Override
	public int getSeatCount() {
		return getPlayerCount();
	}

	public EmpireConfiguration createConfiguration() {
		return new ClassicEmpire();
	}

}
