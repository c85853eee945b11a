package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK: a banner height in dp; banners fill the width.
 */
public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
