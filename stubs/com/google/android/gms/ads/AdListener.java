package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK: the callbacks an ad view, interstitial or native ad
 * loader reports to. Every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
