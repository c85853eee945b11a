package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the Google Mobile Ads SDK: a loaded native ad. A click on the view it is bound to
 * reports the ad opened and, as no landing page is shown, closed again.
 */
public abstract class NativeAd {

    private final AdListener listener;

    protected NativeAd(AdListener listener) {
        this.listener = listener;
    }

    void recordClick() {
        listener.onAdOpened();
        listener.onAdClosed();
    }

    public static class Image {

        private final Uri uri;

        public Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
