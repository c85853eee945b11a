package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the Google Mobile Ads SDK: a load request, which here carries only the ids of the
 * test devices.
 */
public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    /**
     * A device is named by the upper-case MD5 hex of its ANDROID_ID.
     */
    public boolean isTestDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes());
            String id = String.format(Locale.US, "%032X", new BigInteger(1, digest));
            return testDevices.contains(id);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static final class Builder {

        private final Set<String> testDevices = new HashSet<String>();

        /**
         * Adds a test device id.
         */
        public Builder b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest a() {
            return build();
        }

        public AdRequest build() {
            return new AdRequest(new HashSet<String>(testDevices));
        }
    }
}
