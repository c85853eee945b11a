package org.fenrenex.util;

import java.io.Serializable;

/**
 * Pseudo-random number generator using the same linear congruential formula
 * as Java's built-in generator. It starts from an initial seed and generates
 * a deterministic stream of values.
 * <p>
 * Unlike a conventional {@link java.util.Random}, it can be resynchronized:
 * {@link #syncMinor} derives a new seed from the last minor sync point, and
 * {@link #syncMajor} derives one from the last major sync point, which also
 * becomes the new minor sync point.
 */
public class RandomGenerator implements Serializable {

    private static final long serialVersionUID = 602900105030457338L;

    private long initialSeed;
    
    private long lastMinorSync;
    
    private long lastMajorSync;
    
    private long seed;
    
    public RandomGenerator() {
        this(System.currentTimeMillis());
    }
    
    /**
     * Constructor.
     */
    public RandomGenerator(long seed) {
        super();
        setInitialSeed(seed);
    }

    public long getInitialSeed() {
        return initialSeed;
    }
    
    public void setInitialSeed(long initialSeed) {
        this.initialSeed = lastMinorSync = lastMajorSync = seed = initialSeed;        
    }
    
    public synchronized void syncMinor() {
        lastMinorSync *= 13;
        seed = lastMinorSync;
    }
    
    public synchronized void syncMajor() {
        lastMajorSync *= 17;
        lastMinorSync = lastMajorSync;
        seed = lastMajorSync;
    }
    
    protected synchronized int next(int bits) {
        long x = seed;
        x = (x * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        seed = x;
        return (int)(x >>> (48 - bits));
    }
    
    /**
     * Return a pseudorandom, uniformly distributed {@code int} value between
     * 0 (inclusive) and the specified value (exclusive), drawn from this
     * random number generator's sequence.
     *
     * @param bound the bound on the random number to be returned.  Must be
     * positive.
     * @return a pseudorandom, uniformly distributed {@code int}
     * value between 0 (inclusive) and bound (exclusive).
     * @throws IllegalArgumentException if bound is not positive
     */
    public int nextInt(int bound) {
        if (bound <= 0)
            throw new IllegalArgumentException("n must be positive");

        if ((bound & -bound) == bound)  // i.e., bound is a power of 2
            return (int)((bound * (long)next(31)) >> 31);

        int bits, val;
        do {
            bits = next(31);
            val = bits % bound;
        } while (bits - val + (bound-1) < 0);
        return val;        
    }
    
    public boolean nextBoolean() {
        return next(1) != 0;
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("RandomGenerator[");
        b.append("initial=").append(Long.toHexString(initialSeed));
        b.append(",minor=").append(Long.toHexString(lastMinorSync));
        b.append(",major=").append(Long.toHexString(lastMajorSync));
        b.append(",seed=").append(Long.toHexString(seed)).append(']');
        return b.toString();
    }
}
