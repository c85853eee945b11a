/*
 * Wraps an Amazon interstitial behind InterstitialNetworkInterface. Its status goes from IDLE to
 * LOADING on load, to NO_FILL or FAILURE on a failed load, and back to IDLE when a shown ad is
 * dismissed. A successful load is never written to status. Instead, getStatus reports READY
 * whenever an ad object exists and has stopped loading. show needs that object, so it works only
 * after a load and before a failure or dismissal clears it.
 */
package org.fenrenex.android.ad;

import android.app.Activity;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;

import org.fenrenex.android.AppConfig;

public class AmazonInterstitialAd implements AdListener, InterstitialNetworkInterface {

    private final String appKey;
    private InterstitialAd interstitialAd;
    private Status status;
    /**
     * Must be set before load and show, since show and the failure and dismiss callbacks call it
     * directly.
     */
    private InterstitialListener listener;

    public AmazonInterstitialAd(String appKey) {
        this.appKey = appKey;
        this.status = Status.IDLE;
        AdRegistration.enableTesting(AppConfig.isKindle() || AppConfig.isAmazon());
        AdRegistration.enableLogging(AppConfig.isKindle() || AppConfig.isAmazon());
    }

    @Override
    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public String getId() {
        return appKey;
    }

    @Override
    public void load(Activity activity, String appId) {

        AdRegistration.setAppKey(appId);

        // A second load while one is running only resets the app key; otherwise a fresh
        // InterstitialAd replaces any earlier one.
        if (status != Status.LOADING) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setListener(this);
            interstitialAd.loadAd();
            status = Status.LOADING;
        }
    }

    @Override
    public Status getStatus() {
        // READY comes from the ad object rather than the field, so status can still hold LOADING
        // after a load has finished.
        if (interstitialAd != null && !interstitialAd.isLoading()) {
            return Status.READY;
        } else {
            return status;
        }
    }

    @Override
    public void show() {
        interstitialAd.showAd();
        // onAdOpened is sent right after showAd, not from an SDK callback.
        listener.onAdOpened();
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError adError) {
        if (adError.getCode() == AdError.ErrorCode.NO_FILL) {
            status = Status.NO_FILL;
        } else {
            status = Status.FAILURE;
        }
        // Clearing the ad makes getStatus return NO_FILL or FAILURE and lets the next load start a
        // new request.
        interstitialAd = null;
        listener.onAdFailed(this, String.valueOf(adError));
    }

    @Override
    public void onAdExpanded(Ad ad) {
    }

    @Override
    public void onAdCollapsed(Ad ad) {
    }

    @Override
    public void onAdDismissed(Ad ad) {
        // Resets to IDLE so the next load creates a new ad.
        interstitialAd = null;
        status = Status.IDLE;
        listener.onAdClosed();
    }
}
