package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK: a native content ad and its assets.
 */
public class NativeContentAd extends NativeAd {

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final CharSequence advertiser;
    private final List<Image> images;
    private final Image logo;

    public NativeContentAd(AdListener listener, CharSequence headline, CharSequence body,
            CharSequence callToAction, CharSequence advertiser, List<Image> images, Image logo) {
        super(listener);
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.images = images;
        this.logo = logo;
    }

    /** The headline. */
    public CharSequence b() {
        return headline;
    }

    /** The images. */
    public List<Image> c() {
        return images;
    }

    /** The body. */
    public CharSequence d() {
        return body;
    }

    /** The logo, or null. */
    public Image e() {
        return logo;
    }

    /** The call to action. */
    public CharSequence f() {
        return callToAction;
    }

    /** The advertiser. */
    public CharSequence g() {
        return advertiser;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
