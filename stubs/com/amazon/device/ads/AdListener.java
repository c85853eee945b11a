package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK: the callbacks of a banner or interstitial.
 */
public interface AdListener {

    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError adError);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);
}
