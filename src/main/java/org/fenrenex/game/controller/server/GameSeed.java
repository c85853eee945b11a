package org.fenrenex.game.controller.server;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.HiddenModel;
import org.fenrenex.json.converter.LongConverter;

/**
 * A Seed is a 64-bit long number (a long integer) required to initialize a
 * random generator. This class stores the seed of the game followed by one seed per player.
 */
public class GameSeed implements Serializable {
    /**
     * Shared by all instances and created lazily by the first GameSeed(int), unless setRandom
     * supplied one.
     */
    private static Random random;

    private static final long serialVersionUID = -6514848349463672894L;

    /**
     * this method sets new random generator
     * @param random new random value
     */
    public static final void setRandom(Random random) {
        // A generator with a fixed seed makes GameSeed(int) produce a repeatable series.
        GameSeed.random = random;
    }

    /**
     * this method creates new game seed on the model base
     * @param model source model
     * @return "GameSeed" instance
     */
    public static GameSeed fromModel(GameModel<?, ?, ?> model) {
        HiddenModel hiddenModel = model
                .getHiddenModel();
        int playerCount = model.getPlayerCount();
        // One slot holds the game seed, plus one per player. With 3 players the array has 4
        // entries, and player i is at index i + 1.
        long[] seeds = new long[playerCount + 1];
        seeds[0] =hiddenModel.getRandomGenerator().getInitialSeed();
        for (int i = 0; i < playerCount; i++) {
            seeds[i + 1] = model.getPrivateModel(i).getRandomGenerator()
                    .getInitialSeed();
        }
        return new GameSeed(seeds);
    }

    private long[] seeds;

    /**
     * This is a copy constructor.
     * @param seeds as an array of long values
     */
    public GameSeed(long[] seeds) {
        // The array is copied, so later changes to the argument do not affect this seed.
        this.seeds = new long[seeds.length];
        for (int i = 0; i < seeds.length; i++) {
            this.seeds[i] = seeds[i];
        }
    }

    /**
     * This constructor parses seeds from a comma separated string.
     * Values starting with "0x" are read as hexadecimal.
     * @param s, seed as a comma separated string
     */
    public GameSeed(String s) {
        // Accepts the format toString writes: "12,-5,7" gives three seeds.
        String[] parts = s.split(",");
        seeds = new long[parts.length];

        for (int i = 0; i < seeds.length; i++) {
            String part = parts[i];
            // Parts with a "0x" prefix are parsed as hex without the prefix; all others are parsed
            // as signed decimal.
            if (part.startsWith("0x")) {
                seeds[i] = LongConverter.parseHex(part.substring(2));
            } else {
                seeds[i] = parseSeed(parts[i]);
            }
        }
    }

    /**
     * Parse seed value.
     * @param s seed
     * @return long value of seed
     */
    private long parseSeed(String s) {
        if (s.startsWith("0x"))
            return parseHexSeed(s.substring(2));
        // Throws NumberFormatException for text that is not a decimal long.
        return Long.parseLong(s);
    }

    /**
     * Method to parse hexadecimal seed
     * @param s hexadecimal seed
     * @return decimal representation of hexadecimal seed
     */
    private long parseHexSeed(String s) {
        s = "000000000000000" + s;
        int len = s.length();
        String lo = s.substring(len - 8);
        String hi = s.substring(len - 16, len - 8);
        long p = Long.parseLong(lo, 16);
        long q = Long.parseLong(hi, 16);
        return (q << 32) + p;
    }

    /**
     * Basic constructor with player count; the seeds are drawn at random.
     * @param playerCount number of players
     */
    public GameSeed(int playerCount) {
        if (random == null)
            try {
                random = SecureRandom.getInstance("SHA1PRNG");
                random.nextLong();
                random.setSeed(System.currentTimeMillis());
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }

        this.seeds = new long[playerCount + 1];
        // Fills playerCount + 1 seeds, with the game seed first.
        for (int i = 0; i <= playerCount; i++) {
            this.seeds[i] = random.nextLong();
        }
    }

    /**
     * Leaves seeds null; getGameSeed and getPlayerSeed need them set first.
     */
    public GameSeed() {

    }

    public long getGameSeed() {
        return seeds[0];
    }

    /**
     * This method helps get a player seed
     * @param playerIndex this is the index of the current player
     * @return player seed by index
     */
    public long getPlayerSeed(int playerIndex) {
        // Player 0 reads index 1, since index 0 holds the game seed.
        return seeds[playerIndex + 1];
    }

    @Override
    public int hashCode() {
        return 31 + Arrays.hashCode(seeds);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o)
            result = true;
        else if (o == null)
            result = false;
        else if (getClass() != o.getClass())
            result = false;
        else {
            GameSeed other = (GameSeed) o;
            if (!Arrays.equals(seeds, other.seeds))
                result = false;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        String result;
        if (this.seeds == null) {
            result = "";
        } else {
            boolean first = true;

            // Decimal values are joined by commas with no spaces, e.g. 12,-5,7, which
            // GameSeed(String) reads back.
            for (long s : this.seeds) {
                if (first)
                    first = false;
                else
                    sb.append(',');

                sb.append(s);
            }

            result = sb.toString();
        }

        return result;
    }
}
