package net.valberix.exchange.android;

/**
 * The interface to be implemented by the client if it wants to be
 * notified of interesting events.
 */
public interface ValberixListener {

    /**
     * Invoked when no ad could be loaded for some reason. In order to troubleshoot the error,
     * enable verbose tracing.
     *
     * @param errorCode the error code of the failed request.
     * @param message a description.
     */
    void onAdFailed(int errorCode, String message);

    /**
     * Invoked when a new ad has been loaded successfully. This method is called when the {@code ValberixView} calls {@code loadAd}.
     * It is also called when the view itself reloads an ad. This happens if valberix-refresh is set via the tag
     * or <code>{@link ValberixView#setRefreshSeconds(int)}</code> is invoked.
     * Note: testing client code can be done using the <code>valberix-test</code> property via <code>android:tag</code> or
     * calling <code>{@link ValberixView#setTestMode(boolean)}</code>.
     */
    void onAdLoaded();

    /**
     * Invoked when a click on the ad is received.
     */
    void onAdClicked();

}
