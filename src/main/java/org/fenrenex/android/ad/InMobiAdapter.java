/*
 * Adapts an InMobi interstitial to InterstitialNetworkInterface in the same shape as
 * FacebookAdapter. load creates and loads an InMobiInterstitial and marks LOADING, and getStatus
 * reports READY from the SDK's isReady flag. The SDK callbacks update the stored Status and
 * forward open, close and load failure to the InterstitialListener. Dismissal or a display failure
 * drops the ad and returns to IDLE, while a load failure records NO_FILL or FAILURE. setListener
 * must be called before callbacks arrive.
 */
package org.fenrenex.android.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public class InMobiAdapter implements InMobiInterstitial.InterstitialAdListener2, InterstitialNetworkInterface
{
    private final String placementId;
    private InMobiInterstitial interstitial;

    private InterstitialListener listener;
    private Status status;

    public InMobiAdapter(String placementId)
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
        // Calls made while a load is pending are ignored.
        if (status != Status.LOADING)
        {
            new AdRequest.Builder()
                    .b("B3EEABB8EE11C2BE770B684D95219ECB").a();

            // InMobi placement ids here must parse as a long; otherwise NumberFormatException is
            // thrown before anything else changes, and the status stays as it was.
            long interstitialPlacementId = Long.parseLong(id);
            interstitial = new InMobiInterstitial(activity, interstitialPlacementId, this);
            interstitial.load();

            status = Status.LOADING;

        }
    }

    @Override
    public Status getStatus()
    {
        if (interstitial != null && interstitial.isReady())
        {
            return Status.READY;
        }
        return status;
    }

    @Override
    public void show()
    {
        interstitial.show();
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial interstitial)
    {
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status)
    {
        // The SDK's status parameter shadows the field, hence this.status for the adapter's own
        // state. The listener receives the status code and message joined by ':'.
        if (status.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_FILL)
        {
            this.status = Status.NO_FILL;
        }
        else
        {
            this.status = Status.FAILURE;
        }
        listener.onAdFailed(this, status.getStatusCode() + ":" + status.getMessage());
    }

    @Override
    public void onAdReceived(InMobiInterstitial interstitial)
    {
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial interstitial, Map<Object, Object> rewards)
    {
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial interstitial)
    {
        // A display failure resets to IDLE without telling the listener, so the caller sees only
        // the status change and may load again.
        this.interstitial = null;
        status = Status.IDLE;
    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inmobiInterstitial)
    {
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inmobiInterstitial)
    {
        listener.onAdOpened();
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inmobiInterstitial, Map<Object, Object> interactionParams)
    {
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inmobiInterstitial)
    {
        // Dropping the reference makes getStatus fall back to the stored IDLE.
        interstitial = null;
        status = Status.IDLE;
        listener.onAdClosed();
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inmobiInterstitial)
    {
    }
}
