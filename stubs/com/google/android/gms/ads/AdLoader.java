package com.google.android.gms.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;

/**
 * Stand-in for the Google Mobile Ads SDK: a native ad loader that fetches nothing. With an ad
 * unit id it hands a content ad headed "Ad" to the content listener, or, when only app install
 * ads are asked for, an install ad headed "Ad" whose icon is the app's own. Without an id, or
 * with no format asked for, the load fails as an invalid request.
 */
public class AdLoader {

    private final Context context;
    private final String adUnitId;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
    private final AdListener adListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AdLoader(Builder builder) {
        this.context = builder.context;
        this.adUnitId = builder.adUnitId;
        this.contentListener = builder.contentListener;
        this.installListener = builder.installListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.length() == 0) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else if (contentListener != null) {
                    contentListener.onContentAdLoaded(new NativeContentAd(adListener, "Ad", "", "", "",
                            Collections.<NativeAd.Image>emptyList(), null));
                } else if (installListener != null) {
                    Uri icon = Uri.parse("android.resource://" + context.getPackageName() + "/"
                            + context.getApplicationInfo().icon);
                    installListener.onAppInstallAdLoaded(new NativeAppInstallAd(adListener, "Ad", "", "", "", "",
                            0.0, new NativeAd.Image(icon)));
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public static class Builder {

        private final Context context;
        private final String adUnitId;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.installListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The stand-in's ads have no images to download and no AdChoices mark to place, so the
         * options change nothing.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
