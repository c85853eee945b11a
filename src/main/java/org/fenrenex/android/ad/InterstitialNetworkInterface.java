package org.fenrenex.android.ad;

import android.app.Activity;

/**
 * Load state is polled through getStatus, and failures are pushed through the listener.
 */
public interface InterstitialNetworkInterface {
    public interface InterstitialListener {
        void onAdClosed();
        
        void onAdOpened();
        
        /**
         * adProvider identifies which network failed, so callers can ignore networks that are no
         * longer current.
         */
        void onAdFailed(InterstitialNetworkInterface adProvider, String errorMessage);
    }

    /**
     * LOADING and READY stop the manager from starting another load.
     */
    enum Status {
        IDLE,
        LOADING,
        NO_FILL,
        FAILURE,
        READY
    }
    
    /** Get the network id. */
    String getId();

    /** Sets the listener that will be informed when the ad status changes. */
    void setListener(InterstitialListener listener);
    
    /** Load an interstitial ad to be shown at a later stage. */
    void load(Activity activity, String publisherId);
    
    /** Get the status of the interstitial ad. */
    Status getStatus();
    
    /** Show the interstitial ad. */
    void show();
}
