package org.fenrenex.android.ad;

import android.view.View;

/**
 * Ad network adapter. createView attaches an ad view to the session container and reports results
 * through the listener given to setListener.
 */
public interface AdProvider {

    public interface AdProviderListener {
        /**
         * Called when an ad has been loaded for a session.
         */
        void onAdLoaded(AdProvider provider, AdSession session);

        /**
         * Called when a provider fails to load an ad; the message is "no-fill" or an error description.
         */
        void onAdFailed(AdProvider provider, AdSession session, String message);

        /**
         * Called when the user interacts with the ad.
         */
        void onAdClicked(AdProvider provider, AdSession session);
    }

    /**
     * Returns the id of this provider.
     */
    String getPlacementId();

    void setListener(AdProviderListener listener);

    /**
     * The meaning of placementId is provider-specific; some providers read extra data after a
     * separator.
     */
    View createView(AdSession session, String placementId);

    void destroyView(AdSession session);
}
