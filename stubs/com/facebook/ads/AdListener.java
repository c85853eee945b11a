package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK: the callbacks of a banner.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
