/*
 * Wraps a Google Mobile Ads InterstitialAd as an InterstitialNetworkInterface and acts as its own
 * AdListener. The stored status goes from IDLE to LOADING in load, to NO_FILL or FAILURE on a
 * failed load, and back to IDLE on close. getStatus reports READY whenever the current ad's a()
 * returns true. Failures, openings and closings are passed on to the InterstitialListener.
 */
package org.fenrenex.android.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitial extends AdListener implements
        InterstitialNetworkInterface {
    private final String networkId;

    private Status status;

    private InterstitialAd interstitialAd;

    private InterstitialListener listener;

    public AdMobInterstitial(String networkId) {
        this.networkId = networkId;
        this.status = Status.IDLE;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public String getId() {
        return networkId;
    }

    /**
     * Ignored while a load is in progress; otherwise a fresh InterstitialAd replaces any previous
     * one.
     */
    public void load(Activity activity, String publisherId) {
        if (status != Status.LOADING) {
            AdRequest adRequest = new AdRequest.Builder().b("B3EEABB8EE11C2BE770B684D95219ECB").
                    a();
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(publisherId);
            interstitialAd.setAdListener(this);
            interstitialAd.loadAd(adRequest);
            status = Status.LOADING;
        }

    }

    public Status getStatus() {
        if (interstitialAd != null && interstitialAd.a()) {
            return Status.READY;
        }
        return status;
    }

    /**
     * Needs a prior load: interstitialAd is null before it and after a close or a failure.
     */
    public void show() {
        interstitialAd.b();
    }

    @Override
    public void onAdClosed() {
        interstitialAd = null;
        status = Status.IDLE;
        listener.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
            status = Status.NO_FILL;
        } else {
            status = Status.FAILURE;
        }
        interstitialAd = null;
        listener.onAdFailed(this, String.valueOf(errorCode));
    }

    @Override
    public void onAdLeftApplication() {
    }

    /**
     * The status stays LOADING here; readiness is reported by getStatus through the ad itself.
     */
    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdOpened() {
        listener.onAdOpened();
    }
}
