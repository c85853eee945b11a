package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK: the frame of an app install ad, which knows the views
 * that show each asset. Store, price and rating views are only set, never read back.
 */
public class NativeAppInstallAdView extends NativeAdView {

    private View headlineView;
    private View callToActionView;
    private View iconView;
    private View bodyView;
    private View storeView;
    private View priceView;
    private View starRatingView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the headline view. */
    public void a(View view) {
        headlineView = view;
    }

    /** Sets the call to action view. */
    public void b(View view) {
        callToActionView = view;
    }

    /** Sets the icon view. */
    public void c(View view) {
        iconView = view;
    }

    /** Sets the body view. */
    public void d(View view) {
        bodyView = view;
    }

    /** Sets the store view. */
    public void e(View view) {
        storeView = view;
    }

    /** Sets the price view. */
    public void f(View view) {
        priceView = view;
    }

    /** Sets the star rating view. */
    public void g(View view) {
        starRatingView = view;
    }

    /** The headline view. */
    public View b() {
        return headlineView;
    }

    /** The body view. */
    public View c() {
        return bodyView;
    }

    /** The icon view. */
    public View d() {
        return iconView;
    }

    /** The call to action view. */
    public View e() {
        return callToActionView;
    }
}
