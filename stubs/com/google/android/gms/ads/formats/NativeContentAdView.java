package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK: the frame of a content ad, which knows the views that
 * show each asset.
 */
public class NativeContentAdView extends NativeAdView {

    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View advertiserView;
    private View logoView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the headline view. */
    public void a(View view) {
        headlineView = view;
    }

    /** Sets the body view. */
    public void b(View view) {
        bodyView = view;
    }

    /** Sets the call to action view. */
    public void c(View view) {
        callToActionView = view;
    }

    /** Sets the advertiser view. */
    public void d(View view) {
        advertiserView = view;
    }

    /** Sets the logo view. */
    public void e(View view) {
        logoView = view;
    }

    /** The headline view. */
    public View b() {
        return headlineView;
    }

    /** The body view. */
    public View c() {
        return bodyView;
    }

    /** The call to action view. */
    public View d() {
        return callToActionView;
    }

    /** The advertiser view. */
    public View e() {
        return advertiserView;
    }

    /** The logo view. */
    public View f() {
        return logoView;
    }
}
