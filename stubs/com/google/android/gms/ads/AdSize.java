package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK: a banner size in dp.
 */
public final class AdSize {

    /** The 320x50 banner. */
    public static final AdSize a = new AdSize(320, 50);
    /** The 728x90 leaderboard. */
    public static final AdSize d = new AdSize(728, 90);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
