package org.fenrenex.card;

/**
 * The suit of a card.
 */
public enum Suit {
	SPADES("S"), HEARTS("H"), CLUBS("C"), DIAMONDS("D");

	private final String code;

	private Suit(String code) {
		this.code = code;
	}

	/**
	 * Reads the one-character code that toString writes.
	 */
	public static Suit parse(String code) {
		for (Suit suit : values()) {
			if (suit.code.equals(code)) {
				return suit;
			}
		}
		throw new RuntimeException("illegal suit: " + code);
	}

	@Override
	public String toString() {
		return code;
	}
}
