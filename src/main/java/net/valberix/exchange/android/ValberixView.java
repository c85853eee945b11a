package net.valberix.exchange.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.android.gms.iid.InstanceID;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.valberix.exchange.client.TrackingClient;
import net.valberix.exchange.model.ErrorResponse;
import net.valberix.exchange.model.Impression;
import net.valberix.exchange.model.ImpressionParser;
import net.valberix.exchange.model.Response;

/**
 * An ad view that requests banners from the exchange and shows them in a {@link WebView}.
 */
public class ValberixView extends RelativeLayout {

    private ValberixListener listener;
    private boolean testMode;
    private boolean verbose;
    private boolean textMode;
    private boolean demoMode;
    private boolean animateIn;
    private ImpressionParser impression;
    private WebView banner;
    private GestureDetector gestureDetector;
    private AdRequestTask adRequestTask;
    private Runnable refreshRunnable;
    private int refreshSeconds;
    private boolean paused;
    private int accountId;
    private static TrackingClient exchangeClient;

    /**
     * Returns the shared exchange client, creating it on first use.
     *
     * @param context the Android application or activity context.
     * @return the exchange client.
     */
    static synchronized TrackingClient getExchangeClient(Context context) {
        // Created once per process under the class lock. The package name, version and URL come
        // from the first caller's application, and the URL falls back to the default when there is
        // no "valberix-url" meta-data.
        if (exchangeClient == null) {
            Context applicationContext = context.getApplicationContext();
            PackageManager pm = applicationContext.getPackageManager();
            String packageName = applicationContext.getPackageName();
            String version;
            String url;
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    version = packageInfo.versionName;
                }
                else {
                    version = "unknown";
                }
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    url = (String) appInfo.metaData.get("valberix-url");
                    if (url == null) {
                        url = "https://adserver.example/exchange";
                    }
                }
                else {
                    url = "https://adserver.example/exchange";
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                // Looking up the app's own package is expected to succeed, so a failure is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
            // A run or test points the exchange at a stand-in with the system property "valberix.url".
            exchangeClient = new TrackingClient(System.getProperty("valberix.url", url), "0.9.0", packageName, version);
        }
        return exchangeClient;
    }

    public ValberixView(Context context) {
        super(context);
        init();
    }

    public ValberixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Initializes this instance. No ads are loaded here. {@link net.valberix.exchange.android.ValberixView#isAnimateIn()} will return true. The view will refresh every 120 seconds until
     * the view is detached from its window. Properties will be read from the tag, if the tag is a string.
     *
     * @see View#getTag()
     */
    private void init() {
        // -1 means no id has been set. resolveAccountId then falls back to the manifest.
        accountId = -1;
        animateIn = true;
        setBackgroundColor(Color.TRANSPARENT);
        // onSingleTapConfirmed waits out the double-tap timeout, so a double tap is not reported
        // as a click.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                handleClick();
                return true;
            }
        });
        Object tag = getTag();
        // The 120 second default is set before the tag is parsed, so a valberix-refresh token can
        // override it.
        refreshSeconds = 120;
        if (tag instanceof String) {
            // Tokens are comma separated and trimmed. Unknown tokens are ignored. The last
            // matching token wins.
            String[] value = ((String) tag).split(",");
            for (String e : value) {
                e = e.trim();
                if (e.equals("valberix-test")) {
                    setTestMode(true);
                }
                else if (e.equals("valberix-verbose")) {
                    setVerbose(true);
                }
                else if (e.equals("valberix-text")) {
                    setTextMode(true);
                }
                else if (e.equals("valberix-demo")) {
                    setDemoMode(true);
                }
                else if (e.startsWith("valberix-id=")) {
                    // 12 is the length of "valberix-id=", so "valberix-id=42" gives 42. A non-numeric
                    // value throws NumberFormatException out of the constructor.
                    setAccountId(Integer.parseInt(e.substring(12)));
                }
                else if (e.startsWith("valberix-refresh=")) {
                    // 17 is the length of "valberix-refresh=". For example, "valberix-refresh=10" is
                    // raised to 30 by clampRefresh.
                    setRefreshSeconds(Integer.parseInt(e.substring(17)));
                }
            }
        }
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshAd();
            }
        };
    }

    /**
     * Sets the account Id. You can also specify the account Id in
     * the AndroidManifest.xml using a {@code meta-data} tag with the key {@code valberix-account-id} within your {@code application} tag.
     *
     * @param accountId your account id.
     */
    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    /**
     * An id set explicitly (0 or above) wins. Otherwise the manifest value is parsed through
     * String.valueOf, so both integer and string meta-data work. The parsed id is cached in the
     * field, so later calls skip the manifest. If neither source gives an id of 0 or above, this
     * throws.
     */
    private int resolveAccountId() {
        try {
            if (accountId < 0) {
                Context applicationContext = getContext().getApplicationContext();
                PackageManager pm = applicationContext.getPackageManager();
                String packageName = applicationContext.getPackageName();
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (appInfo == null) {
                    return -1;
                }
                Object candidate = appInfo.metaData != null ? appInfo.metaData.get("valberix-account-id") : null;
                if (candidate != null) {
                    accountId = Integer.parseInt(String.valueOf(candidate));
                }
                if (accountId < 0) {
                    throw new RuntimeException("No accountId set and no valberix-account-id specified in the AndroidManifest.xml using a metadata tag inside the application section.");
                }
            }
            return accountId;
        }
        catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the {@code ValberixListener} to be notified when ads are loaded and when an ad is clicked.
     *
     * @param listener the listener that gets notified of events.
     */
    public void setListener(ValberixListener listener) {
        this.listener = listener;
        Log.i("VALBERIX", "listener on " + System.identityHashCode(this) + " is set to: " + this.listener);
    }

    /**
     * Enables test mode, which is sent along with each ad request.
     *
     * @param testMode true to request ads in test mode.
     */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * Enables text mode, which is sent along with each ad request.
     *
     * @param textMode true to request text ads.
     */
    public void setTextMode(boolean textMode) {
        this.textMode = textMode;
    }

    /**
     * Enables demo mode, which is sent along with each ad request.
     *
     * @param demoMode true to request ads in demo mode.
     */
    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }

    /**
     * If set, additional log entries are written for debugging purposes.
     *
     * @param verbose trace level.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Sets the refresh period for auto-refresh (in seconds). If {@code refreshSeconds <= 0}, refresh is turned off.
     *
     * @param refreshSeconds 30 seconds is the minimum.
     */
    public void setRefreshSeconds(int refreshSeconds) {
        this.refreshSeconds = clampRefresh(refreshSeconds);
    }

    private static int clampRefresh(int seconds) {
        if (seconds <= 0) {
            return 0;
        }
        // Values of zero or below turn refresh off, and positive values have a floor of 30. For
        // example, -5 gives 0, 10 gives 30 and 45 gives 45.
        return Math.max(30, seconds);
    }

    /**
     * This returns true if the banner should be animated into the visible area (the default).
     *
     * @return should the banner be animated into visible area?
     */
    public boolean isAnimateIn() {
        return animateIn;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        loadAd();
    }

    private void notifyAdFailed(int errorCode, String message) {
        if (verbose) {
            Log.i("VALBERIX", "Request for ad failed with code " + errorCode + ": " + message);
        }
        if (listener != null) {
            listener.onAdFailed(errorCode, message);
        }
    }

    private void notifyAdLoaded() {
        if (verbose) {
            Log.i("VALBERIX", "Request for ad succeeded");
        }
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /**
     * Loads an ad. This method does nothing, though, if the view has no size (yet). The first call to this method, however, is triggered
     * automatically when the size of the view changes.
     */
    public void loadAd() {
        // Posted, so the width and height are read on the UI thread after the pending layout pass
        // instead of during onSizeChanged.
        this.post(new Runnable() {
            @Override
            public void run() {
                requestAd(getWidth(), getHeight());
            }
        });
    }

    private void requestAd(int width, int height) {
        // A view with no width or no height makes no request. Only a log line is written.
        if ((width > 0) && (height > 0)) {
            final TrackingClient client = getExchangeClient(getContext());
            if (verbose) {
                Log.i("VALBERIX", "contacting " + client.getBaseUrl() + " to request a new ad of size " + width + "x" + height);
            }
            String locale = Locale.getDefault().toString();
            // The previous request is cancelled so only the newest one is handled. A cancelled
            // AsyncTask does not run onPostExecute, so an older response never reaches
            // handleImpression.
            if (adRequestTask != null) {
                if (!adRequestTask.isCancelled()) {
                    adRequestTask.cancel(true);
                }
            }
            adRequestTask = new AdRequestTask(locale, width, height);
            adRequestTask.execute();
        }
        else {
            Log.i("VALBERIX", "ignoring request for ad of size " + width + "x" + height);
        }
    }

    private void handleBanner(ErrorResponse response) {
        notifyAdFailed(response.getErrorCode(), response.getMessage());
    }

    private void handleImpression(ImpressionParser response) {
        this.impression = response;
        Log.i("VALBERIX", "Impression received, id=" + response.getImpression());
        notifyAdLoaded();
        trackImpression();
        // Refresh is scheduled only after a successful impression. An error response does not
        // reschedule, so auto-refresh stops after a failure.
        scheduleRefresh();
    }

    private void refreshAd() {
        loadAd();
    }

    private void scheduleRefresh() {
        if (!paused && (refreshSeconds > 0)) {
            // Earlier pending callbacks are removed first, so at most one refresh is queued. The
            // delay is in milliseconds, for example 30 seconds gives 30000.
            removeCallbacks(refreshRunnable);
            postDelayed(refreshRunnable, refreshSeconds * 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the pending refresh is removed here. An ad request that is already running still
        // delivers its result.
        removeCallbacks(refreshRunnable);
    }

    private void trackImpression() {
        // Displays the impression's HTML at the impression's own size, not the size of this view.
        showBanner(impression.getHtml(), impression.getWidth(), impression.getHeight());
    }

    private void removeBanner(final Runnable onRemoved) {
        // Slides the current banner out to the right by its own width over 1000 ms, then clears
        // the views and runs onRemoved. Without a banner, or with animation off, removal and the
        // callback happen at once.
        if ((banner != null) && isAnimateIn()) {
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(1000);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeAllViews();
                    banner = null;
                    if (onRemoved != null) {
                        onRemoved.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            banner.startAnimation(animation);
        }
        else {
            removeAllViews();
            if (onRemoved != null) {
                onRemoved.run();
            }
        }
    }

    private void showBanner(final String html, final int width, final int height) {
        if (verbose) {
            Log.i("VALBERIX", "Showing banner of size " + width + "x" + height + ", exchange view size: " + getWidth() + "x" + getHeight());
        }
        removeBanner(new Runnable() {
            @Override
            public void run() {
                renderBanner(html, width, height);
            }
        });
    }

    private void renderBanner(String html, int width, int height) {
        removeAllViews();
        banner = new WebView(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        // All touches on the banner go through the gesture detector. A confirmed single tap
        // becomes handleClick.
        banner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        banner.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (verbose) {
                    Log.i("VALBERIX", "onReceivedSslError " + error);
                }
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (verbose) {
                    Log.i("VALBERIX", "onReceivedError " + error);
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (verbose) {
                    Log.i("VALBERIX", "onReceivedHttpError: " + errorResponse);
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
        banner.setBackgroundColor(Color.BLACK);
        WebSettings bannerSettings = banner.getSettings();
        bannerSettings.setJavaScriptEnabled(false);
        bannerSettings.setBuiltInZoomControls(false);
        bannerSettings.setSupportZoom(false);
        banner.setInitialScale(100);
        banner.setVerticalScrollBarEnabled(false);
        banner.setHorizontalScrollBarEnabled(false);
        bannerSettings.setUseWideViewPort(true);
        bannerSettings.setLoadWithOverviewMode(false);
        //disable font scaling, falling back to setTextSize where setTextZoom is missing
        try {
            Class webSettingsClass = WebSettings.class;
            Method method = webSettingsClass.getDeclaredMethod("setTextZoom", int.class);
            method.invoke(bannerSettings, 100);
        }
        catch (Exception e) {
            if (verbose) {
                Log.w("VALBERIX", "cannot call setTextZoom, trying setTextSize", e);
            }
            bannerSettings.setTextSize(WebSettings.TextSize.NORMAL);
        }
        //allow mixed http and https content in web pages
        try {
            Class webSettingsClass = WebSettings.class;
            Method method = webSettingsClass.getDeclaredMethod("setMixedContentMode", int.class);
            Field fieldMode = webSettingsClass.getDeclaredField("MIXED_CONTENT_COMPATIBILITY_MODE");
            // getInt(null) reads the static constant, and any reflection failure leaves the mixed
            // content mode unchanged.
            int modeCompatibility = fieldMode.getInt(null);
            method.invoke(bannerSettings, modeCompatibility);
        }
        catch (Exception e) {
            if (verbose) {
                Log.w("VALBERIX", "cannot call setMixedContentMode", e);
            }
        }
        //disable content URL access
        try {
            Class webSettingsClass = WebSettings.class;
            Method method = webSettingsClass.getDeclaredMethod("setAllowContentAccess", boolean.class);
            method.invoke(bannerSettings, false);
        }
        catch (Exception e) {
            if (verbose) {
                Log.w("VALBERIX", "cannot call setMixedContentMode", e);
            }
        }
        bannerSettings.setAllowFileAccess(false);
        // The WebView gets exactly the impression's width and height in pixels, whatever the size
        // of this view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(banner, params); //the WebView keeps the banner's size and is centered in this view
        if (verbose) {
            Log.i("VALBERIX", "banner html:\n" + html);
        }
        banner.loadData(html.replace("%", "%25").replace("#", "%23"), "text/html", null);
        // The new banner slides in from the left over 1000 ms after a 1000 ms start offset, so the
        // whole swap takes about two seconds.
        if (animateIn) {
            Animation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            show.setStartOffset(1000);
            show.setDuration(1000);
            banner.startAnimation(show);
        }
    }

    private void handleClick() {
        Log.i("VALBERIX", "WebView clicked");
        try {
            String locale = Locale.getDefault().toString();
            boolean useHttpsOnly = impression.useHttpsOnly();
            new ClickTask(impression.getImpressionId(), impression.getImpression(), locale, impression.getWidth(), impression.getHeight(), useHttpsOnly).execute();
            // "${baseUrl}" in the target is replaced with the exchange base URL. The static client
            // is read directly. It exists here because a click needs an impression, and every
            // impression comes from requestAd, which creates the client first.
            String targetUrl = impression.getTargetUrl().replace("${baseUrl}", exchangeClient.getBaseUrl());
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
            }
            catch (ActivityNotFoundException e) {
                if (targetUrl.startsWith("market://details?id=")) {
                    targetUrl = "https://play.google.com/store/apps/details?id=" + targetUrl.substring(20);
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
                }
            }
        }
        catch (Throwable e) {
            Log.e("VALBERIX", "Error during click handling!");
            e.printStackTrace();
            // The error is logged and rethrown, so the listener's onAdClicked is not called when
            // click handling fails.
            throw e;
        }

        Log.i("VALBERIX", "listener on " + System.identityHashCode(this) + " is: " + listener);
        if (listener != null) {
            listener.onAdClicked();
        } else {
            Log.i("VALBERIX", "No ValberixListener set.");
        }
    }

    /**
     * Cancels the lookup for a new ad when it is unnecessary (e.g. in the onDestroy method of a running activity).
     */
    public void cancelAdRequest() {
        if (adRequestTask != null) {
            if (!adRequestTask.isCancelled()) {
                adRequestTask.cancel(true);
            }
        }
    }

    /**
     * Reports a click to the exchange as a background task.
     */
    private class ClickTask extends AsyncTask<Void, Void, Response> {

        private Context context;
        private int accountId;
        private int impressionId;
        private Impression tracking;
        private String locale;
        private int width;
        private int height;
        private boolean clickFlag;

        ClickTask(int impressionId, Impression tracking, String locale, int width, int height, boolean clickFlag) {
            this.context = getContext();
            // The id is resolved in the constructor, on the calling thread, so a missing id throws
            // before the task is executed.
            this.accountId = resolveAccountId();
            this.impressionId = impressionId;
            this.tracking = tracking;
            this.locale = locale;
            this.width = width;
            this.height = height;
            this.clickFlag = clickFlag;
        }

        @Override
        protected Response doInBackground(Void... params) {
            //the GCM instance token is sent along with the click
            Context ctx = context;
            // The field is cleared before the token lookup, so from here on the task keeps the
            // context only in this local.
            context = null;
            String fid = fetchInstanceToken(ctx);
            return exchangeClient.trackClick(accountId, impressionId, tracking, fid, locale, width, height, clickFlag);
        }
    }

    /**
     * Loads the creative.
     */
    private class AdRequestTask extends AsyncTask<Void, Void, Response> {

        private int accountId;
        private String locale;
        private int width;
        private int height;

        AdRequestTask(String locale, int width, int height) {
            this.accountId = resolveAccountId();
            this.locale = locale;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Response doInBackground(Void... params) {
            return exchangeClient.trackImpression(accountId, locale, width, height, textMode, testMode, demoMode);
        }

        @Override
        protected void onPostExecute(Response response) {
            deliverResult(response);
        }

        protected void deliverResult(Response result) {
            if (result.isError()) {
                handleBanner((ErrorResponse) result);
            }
            else {
                handleImpression((ImpressionParser) result);
            }
            // Cleared once a result is handled, so cancelAdRequest has nothing left to cancel.
            adRequestTask = null;
        }
    }

    /**
     * Returns null on any failure, including Throwable, so the click is still tracked with a null
     * token. It is called from doInBackground because the token lookup runs off the UI thread.
     */
    static String fetchInstanceToken(Context context) {
        String fid = null;
        try {
            InstanceID iid = InstanceID.getInstance(context);
            fid = iid.getToken("YOUR_GCM_SENDER_ID", "GCM");

        }
        catch (Throwable e) {
            Log.e("VALBERIX", "Cannot acquire token, this is not a critical error", e);
            e.printStackTrace();
        }
        return fid;
    }
}
