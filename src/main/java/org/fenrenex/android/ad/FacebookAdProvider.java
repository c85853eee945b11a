/*
 * Shows Facebook Audience Network banners. createView maps the session's format to a banner height
 * and creates an AdView for the placement id it is given. It forwards the view's error, load and
 * click callbacks to the provider listener and starts the load once the view is in the container.
 * destroyView destroys the AdView taken from the session.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookAdProvider implements AdProvider {

    private final String placementId;
    private AdProvider.AdProviderListener listener;

    public FacebookAdProvider(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return this.placementId;
    }

    @Override
    public void setListener(AdProviderListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the placementId argument, not the id given at construction.
     */
    @Override
    public View createView(final AdSession session, String placementId) {
        Activity activity = session.getActivity();
        ViewGroup container = session.getContainer();
        AdFormat requestedFormat = session.getFormat();
        AdSize format;
        // LARGE gets the 90-high banner; every other format gets the 50-high one.
        switch (requestedFormat) {
            case LARGE:
                format = AdSize.BANNER_HEIGHT_90;
                break;
            default:
                format = AdSize.BANNER_HEIGHT_50;
        }

        AdView adView = new AdView(activity, placementId, format);

        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors become "no-fill" for the no-fill code, otherwise code and message joined
                // by a colon with no "error:" prefix, e.g. 1000 and its message give "1000:" plus
                // the message.
                listener.onAdFailed(FacebookAdProvider.this, session,
                        adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE ?
                                "no-fill" : adError.getErrorCode()
                                            + ":" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(FacebookAdProvider.this, session);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(FacebookAdProvider.this, session);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Impressions are only logged, never passed to the listener.
                AdManager.log("facebook logging impression: " + ad.getPlacementId() + "=" + ad);
            }
        });

        // The view is in the container before loadAd starts, and it is returned even if loading
        // later fails.
        container.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        adView.loadAd();

        return adView;
    }

    @Override
    public void destroyView(AdSession session) {
        // A null or non-AdView session view throws inside the try, and the catch only prints the
        // stack trace.
        try {
            AdView adView = (AdView) session.getView();
            adView.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
