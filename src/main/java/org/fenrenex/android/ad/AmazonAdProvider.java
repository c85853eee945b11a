/*
 * Serves Amazon banner ads. createView splits an optional "ec" value from the placement string and
 * sets the app key globally through AdRegistration. It then creates an AdLayout sized from the
 * session's format, adds it to the session container and starts loading. SDK callbacks go to the
 * provider listener, with an expanded ad reported as a click. destroyView destroys the AdLayout
 * obtained from session.getView().
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;

import org.fenrenex.android.AppConfig;

/**
 * The placement id may carry an 'ec' targeting value after a colon:
 * <p>
 * #app_key#:#ec_id#
 */
public class AmazonAdProvider implements AdProvider {

    private final String placementId;
    private AdProviderListener listener;

    public AmazonAdProvider(String placementId) {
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
     * Read inside the SDK callbacks, so whichever listener is set when a callback fires receives
     * it.
     */
    AdProviderListener getListener() {
        return listener;
    }

    @Override
    public View createView(final AdSession session, String placementId) {
        String adId = null;
        // Any colon splits the string: "key:42" gives app key "key" and ec value "42". A leading
        // colon leaves an empty app key, and without a colon the whole string is the key.
        int sep = placementId.indexOf(':');
        if (sep >= 0) {
            adId = placementId.substring(sep + 1);
            placementId = placementId.substring(0, sep);
        }

        // Test ads and SDK logging are on only when AppConfig reports a Kindle or Amazon build;
        // these and the app key are global SDK settings applied again on every call.
        com.amazon.device.ads.AdRegistration.enableTesting(AppConfig.isKindle() || AppConfig.isAmazon());
        com.amazon.device.ads.AdRegistration.enableLogging(AppConfig.isKindle()||AppConfig.isAmazon());
        com.amazon.device.ads.AdRegistration.setAppKey(placementId);

        Activity activity = session.getActivity();
        AdLayout adView = null;
        // With no activity, nothing is created or loaded and null is returned.
        if (activity != null) {
            AdFormat format = session.getFormat();
            AdSize size;
            // LARGE maps to 728x90; every other format gets 320x50.
            switch (format) {
                case LARGE:
                    size = AdSize.SIZE_728x90;
                    break;
                default:
                    size = AdSize.SIZE_320x50;
            }

            adView = new AdLayout(activity, size);

            adView.setListener(new com.amazon.device.ads.AdListener() {
                @Override
                public void onAdLoaded(Ad ad, AdProperties adProperties) {
                    getListener().onAdLoaded(AmazonAdProvider.this, session);
                }

                @Override
                public void onAdFailedToLoad(Ad ad, AdError adError) {
                    getListener().onAdFailed(AmazonAdProvider.this, session,
                            adError.getCode() == AdError.ErrorCode.NO_FILL ?
                                    "no-fill" : "error:" + adError.getMessage());
                }

                @Override
                public void onAdExpanded(Ad ad) {
                    getListener().onAdClicked(AmazonAdProvider.this, session);
                }

                @Override
                public void onAdCollapsed(Ad ad) {

                }

                @Override
                public void onAdDismissed(Ad ad) {

                }
            });

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ViewGroup container = session.getContainer();
            container.addView(adView, lp);

            AdTargetingOptions adTargetingOptions = new AdTargetingOptions();
            // The ec option is set only when the placement string contained a colon.
            if (adId != null) {
                adTargetingOptions.setAdvancedOption("ec", adId);
            }
            adView.loadAd(adTargetingOptions);
        }

        return adView;
    }

    @Override
    public void destroyView(AdSession session) {
        // A null or non-AdLayout session view throws inside the try, and the catch only prints the
        // stack trace.
        try {
            AdLayout adView = (AdLayout) session.getView();
            adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
