package com.amazon.device.ads;

import android.util.Log;

/**
 * Stand-in for the Amazon Mobile Ads SDK: the settings shared by all ads. Loads fail without an
 * app key; test mode labels the ads "Test Ad"; logging logs each load's outcome.
 */
public final class AdRegistration {

    private static String appKey;
    private static boolean testing;
    private static boolean logging;

    private AdRegistration() {
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    static String label() {
        return testing ? "Test Ad" : "Ad";
    }

    /**
     * The error of a load made now, or null when it succeeds.
     */
    static AdError check() {
        AdError error = appKey == null || appKey.length() == 0 ? new AdError(AdError.ErrorCode.REQUEST_ERROR, "no app key") : null;
        if (logging) {
            Log.d("AmazonAds", error == null ? "ad loaded" : "ad failed: " + error);
        }
        return error;
    }
}
