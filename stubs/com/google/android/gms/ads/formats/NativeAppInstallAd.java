package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the Google Mobile Ads SDK: a native app install ad and its assets.
 */
public class NativeAppInstallAd extends NativeAd {

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final CharSequence store;
    private final CharSequence price;
    private final Double starRating;
    private final Image icon;

    public NativeAppInstallAd(AdListener listener, CharSequence headline, CharSequence body,
            CharSequence callToAction, CharSequence store, CharSequence price, Double starRating, Image icon) {
        super(listener);
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.store = store;
        this.price = price;
        this.starRating = starRating;
        this.icon = icon;
    }

    /** The headline. */
    public CharSequence b() {
        return headline;
    }

    /** The call to action. */
    public CharSequence d() {
        return callToAction;
    }

    /** The icon. */
    public Image e() {
        return icon;
    }

    /** The body. */
    public CharSequence f() {
        return body;
    }

    /** The star rating. */
    public Double g() {
        return starRating;
    }

    /** The store name. */
    public CharSequence h() {
        return store;
    }

    /** The price. */
    public CharSequence i() {
        return price;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
