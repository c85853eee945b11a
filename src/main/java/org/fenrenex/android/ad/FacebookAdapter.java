/*
 * Wraps one Facebook Audience Network interstitial behind InterstitialNetworkInterface, turning
 * the SDK's callbacks into InterstitialListener calls and a stored Status. load creates a fresh
 * InterstitialAd and marks the adapter LOADING. getStatus reports READY whenever the SDK says an
 * ad is loaded, and otherwise the stored status. Dismissal and errors both destroy the ad, so a
 * new load must come before the next show. setListener must be called before any ad event arrives,
 * because the callbacks use the listener without a null check.
 */
package org.fenrenex.android.ad;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

public class FacebookAdapter implements InterstitialAdListener, InterstitialNetworkInterface
{
    private final String placementId;
    private InterstitialAd interstitial;
    private InterstitialListener listener;

    private Status status;

    public FacebookAdapter(String placementId)
    {
        this.placementId = placementId;
        this.status = Status.IDLE;
    }

    @Override
    public void setListener(InterstitialListener listener)
    {
        this.listener = listener;
    }

    @Override
    public String getId()
    {
        return placementId;
    }

    @Override
    public void load(Activity activity, String id)
    {
        // A second load while one is pending is ignored. From IDLE, NO_FILL or FAILURE, a new ad
        // object replaces the old one, created for the id argument rather than the stored
        // placementId.
        if (status != Status.LOADING)
        {
            new AdRequest.Builder()
                    .b("B3EEABB8EE11C2BE770B684D95219ECB").a();
            interstitial = new InterstitialAd(activity, id);
            interstitial.setAdListener(this);
            interstitial.loadAd();
            this.status = Status.LOADING;
        }
    }

    @Override
    public Status getStatus()
    {
        // The SDK's loaded flag takes precedence here, since the stored status is never set to
        // READY: onAdLoaded does nothing.
        if (interstitial != null && interstitial.isAdLoaded())
        {
            return Status.READY;
        }
        else
        {
            return status;
        }
    }

    @Override
    public void show()
    {
        interstitial.show();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad)
    {
        listener.onAdOpened();
    }

    @Override
    public void onInterstitialDismissed(Ad ad)
    {
        destroyInterstitial();
        status = Status.IDLE;
        listener.onAdClosed();
    }

    @Override
    public void onError(Ad ad, AdError adError)
    {
        // A no-fill is kept apart from other errors, and the listener gets "code:message" built
        // from the AdError.
        if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE)
        {
            status = Status.NO_FILL;
        }
        else
        {
            status = Status.FAILURE;
        }
        destroyInterstitial();
        listener.onAdFailed(this, adError.getErrorCode() + ":" + adError.getErrorMessage());
    }

    /**
     * Releases the current ad, if any; a new load must come before the next show.
     */
    private void destroyInterstitial()
    {
        if (interstitial != null)
        {
            interstitial.destroy();
        }
        interstitial = null;
    }

    @Override
    public void onAdLoaded(Ad ad)
    {
    }

    @Override
    public void onAdClicked(Ad ad)
    {
    }

    @Override
    public void onLoggingImpression(Ad ad)
    {
        AdManager.log("FacebookInterstitial.onLoggingImpression: " + ad.getPlacementId() + "=" + ad);
    }

}
