/*
 * Shows a panel dialog whose web view loads a help or tip page from a URL built on the game
 * store's base URL, with query parameters that describe the game, screen, locale, density,
 * version, logins and platform. If that page reports an error, hits an SSL error, or is not fully
 * loaded within ten seconds, the dialog falls back to a bundled HTML page from the assets. That
 * page is localized by language, and its translation tags are replaced by string resources before
 * display. Link clicks inside the web view are intercepted: store, mail, "#blank" and amzn links
 * are handed to other apps through the owning activity, and every other URL is loaded in place. A
 * Handler stored as the web view's tag ties each ten-second timeout to the most recent timed load.
 */
package org.fenrenex.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.fenrenex.android.AppConfig;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.util.IoUtil;

/**
 * A dialog that displays the help page or a tip, loaded from the web or, as a
 * fallback, from the local assets.
 */
public class HelpDialog extends GameDialog implements View.OnClickListener {

    private final TextView titleView;

    /**
     * Displays both remote pages and the local fallback HTML; its tag holds the Handler of the
     * latest call to loadUrlWithTimeout, which onLoadTimeout compares against.
     */
    private final WebView webView;

    private final ImageButton closeButton;

    /**
     * Hidden unless showProgress is called; a click reloads whatever page is currently shown.
     */
    private final ImageButton nextTipButton;

    /**
     * Made visible when a timed load starts or the next-tip button is clicked, and hidden by
     * onPageFinished.
     */
    private final ProgressBar progressBar;

    /**
     * Show the help page if it is the first game played. Otherwise, show a tip
     * if a network connection is available.
     *
     * @return the created dialog, or <code>null</code> if nothing is shown
     */
    public static HelpDialog showIfAvailable(FenreNexActivity activity) {
        HelpDialog helpDialog;
        GameApplication gameApplication = activity.getGameApplication();
        // On the first match the bundled help is shown directly, without checking the network.
        if (gameApplication.isFirstMatch()) {
            helpDialog = showHelp(activity);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, so both checks are
            // needed before a tip is requested.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                helpDialog = showTip(activity);
            } else {
                // A null result tells the caller that no dialog was opened.
                helpDialog = null;
            }
        }
        return helpDialog;
    }

    public static HelpDialog showTip(FenreNexActivity activity) {
        // A tip without extra arguments, and with the next-tip button shown.
        return createHelpDialog(activity, activity.getResources().getString(R.string.g4a_tip_title), "tip", null, true);
    }

    public static HelpDialog showTipMessage(FenreNexActivity activity, int titleResId, String tip) {
        Map<String, String> arguments = new HashMap<String, String>();
        arguments.put("tip", tip);
        // The tip text travels as the URL-encoded "tip" query parameter, and no next-tip button is
        // shown.
        return createHelpDialog(activity, activity.getResources().getString(titleResId), "tip", arguments, false);
    }

    public static HelpDialog createHelpDialog(FenreNexActivity activity, String title, String pageName,
                                              Map<String, String> arguments, boolean progress) {
        String screenSize = activity.getResources().getString(R.string.g4a_screen_size);
        GameApplication gameApplication = activity.getGameApplication();
        String gameUrl = gameApplication.getGameStore().getBaseUrl();
        // Keeps the base URL up to and including its last '/'; for example "a/b/store" gives
        // "a/b/", and a URL without '/' gives an empty prefix.
        String helpURLString = gameUrl.substring(0, gameUrl.lastIndexOf('/') + 1);
        StringBuilder helpURLBuilder = new StringBuilder(helpURLString);
        helpURLBuilder.append("fenrenex-doc/");
        helpURLBuilder.append(pageName);
        // These fixed values are appended without URL encoding; only the supplemental values below
        // are encoded, and their keys are not.
        helpURLBuilder.append("?game=").append(gameApplication.getGameName());
        helpURLBuilder.append("&size=").append(screenSize);
        helpURLBuilder.append("&locale=").append(Locale.getDefault().getLanguage());
        helpURLBuilder.append("&density=").append(densityName(activity));
        helpURLBuilder.append("&version=").append(gameApplication.getVersionString());
        helpURLBuilder.append("&versionNumber=").append(gameApplication.getVersionCode());
        int nbLogins = gameApplication.getStoreSession().getLoginCount();
        helpURLBuilder.append("&logins=").append(nbLogins);
        helpURLBuilder.append("&platform=").append(AppConfig.getStore());
        // Add supplemental arguments
        if (arguments != null) {
            for (Map.Entry<String, String> entry : arguments.entrySet()) {
                try {
                    helpURLBuilder.append('&').append(entry.getKey());
                    helpURLBuilder.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return showHelpPage(activity, title, helpURLBuilder.toString(), progress);
    }

    private static String densityName(FenreNexActivity activity) {
        String density;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Only 120, 160 and 240 dpi have their own names; any other density, such as 320, is
        // reported as "mdpi".
        switch (dm.densityDpi) {
            case 120:
                density = "ldpi";
                break;
            case 160:
                density = "mdpi";
                break;
            case 240:
                density = "hdpi";
                break;
            default:
                density = "mdpi";
                break;
        }
        return density;
    }

    public static HelpDialog showHelp(FenreNexActivity activity) {
        HelpDialog helpDialog = new HelpDialog(activity);
        // Shows the bundled help page immediately, without trying any remote URL.
        helpDialog.showFallbackHelp();
        helpDialog.show();
        return helpDialog;
    }

    /**
     * Show the help page whith the specified URL. If necessary (when a link
     * opens an external application during the view of the help), the activity
     * is used to start that application.
     *
     * @param withProgress if <code>true</code> show the button that loads the next tip
     * @return the created dialog
     */
    public static HelpDialog showHelpPage(FenreNexActivity activity, String title, String url, boolean withProgress) {
        HelpDialog helpDialog = new HelpDialog(activity);
        // Shows the next-tip button before the page starts loading.
        if (withProgress)
            helpDialog.showProgress();
        helpDialog.loadUrlWithTimeout(title, url);
        helpDialog.show();
        return helpDialog;
    }

    public HelpDialog(final FenreNexActivity activity) {
        super(activity, android.R.style.Theme_Panel);

        setContentView(R.layout.g4a_help);
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        attributes.copyFrom(getWindow().getAttributes());
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Sets the window height to 85% of the screen height, truncated; a 1920-pixel screen gives
        // 1632. The width stays as copied from the current attributes.
        attributes.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.85);
        getWindow().setAttributes(attributes);

        titleView = (TextView) findViewById(R.id.g4a_helpTitle);
        webView = (WebView) findViewById(R.id.g4a_helpContent);
        // Publishes the web view's default user agent string in a shared static field of
        // AppConfig.
        AppConfig.USER_AGENT = webView.getSettings().getUserAgentString();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished load, including the fallback HTML, so the progress bar
                // is hidden in both cases.
                hideProgress();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                System.err.println("ERROR: " + description);
                // Any load error replaces the page with the bundled help.
                showFallbackHelp();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the connection that has the certificate problem, and the
                // bundled help is shown instead.
                handler.cancel();
                showFallbackHelp();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The method always returns true, so the web view never navigates on its own; the
                // final branch loads ordinary URLs explicitly, and every other branch hands the
                // URL to an external app.
                if (url.startsWith("market:") || url.startsWith("https://play.google.com/store/apps/details")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        // NOOP
                    }
                } else if (url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    // Rebuilds the mailto link as a send intent through createMailIntent, so the
                    // recipient, subject, body and cc reach a mail app.
                    Intent intent = createMailIntent(activity, mailTo.getTo(), //
                            mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    try {
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        // NOOP
                    }
                    view.reload();
                } else if (url.endsWith("#blank")) {
                    // Strips the six characters of "#blank"; for example "x/page#blank" opens
                    // "x/page" in an external viewer.
                    String urlToLoad = url.substring(0, url.length() - 6);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLoad));
                    activity.startActivity(intent);
                } else if (url.startsWith("amzn://apps/android?p=")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // Ignore it
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // A fully transparent background lets the dialog theme show through.
        webView.setBackgroundColor(0x00000000);
        // Forces software rendering of the web view.
        enableSoftwareLayer(webView);

        closeButton = (ImageButton) findViewById(R.id.g4a_closeButton);
        closeButton.setOnClickListener(this);

        nextTipButton = (ImageButton) findViewById(R.id.g4a_nextTipButton);
        nextTipButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.g4a_helpContentProgress);
    }

    /**
     * Switch the view to a software layer, calling setLayerType through
     * reflection.
     *
     * @param view the view to enable software layer for
     */
    private void enableSoftwareLayer(final View view) {
        Class<?> cls = view.getClass();
        try {
            // getMethod throws NoSuchMethodException where the platform lacks setLayerType, and
            // that exception is ignored below, so on such platforms the view is left as it is.
            Method setLayerType = cls.getMethod("setLayerType", int.class, Paint.class);
            if (setLayerType != null)
                setLayerType.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception ex) {
            // we ignore it silently
        }
    }


    /**
     * Tries "name-lang/index.html" first, for example "help-fr/index.html", then
     * "name/index.html". If neither exists, it returns without changing the title or the content.
     */
    public void loadLocalizedPage(String title, String resourceName) {
        InputStream inputStream;
        String language = Locale.getDefault().getLanguage();
        Resources resources = getContext().getResources();
        AssetManager assetManager = resources.getAssets();
        try {
            String localizedName = resourceName + "-" + language + "/index.html";
            inputStream = assetManager.open(localizedName);
        } catch (IOException e) {
            try {
                String defaultName = resourceName + "/index.html";
                inputStream = assetManager.open(defaultName);
            } catch (IOException ex) {
                ex.printStackTrace();
                // This time, give up
                return;
            }
        }
        loadHtml(title, inputStream);
    }

    /**
     * Show a primitive help in case the one hosted online is not available for
     * some reason.
     */
    void showFallbackHelp() {
        final FenreNexActivity activity = getActivity();
        Resources resources = activity.getResources();
        // The game name comes from a string resource named "g4a_game", looked up by name.
        String gameName = new ResourceHelper(activity).getString("g4a_game");
        final String versionName;
        try {
            PackageInfo packageInfo = activity.getPackageManager()//
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception, since the app's own package is expected to be
            // installed.
            throw new RuntimeException(e);
        }
        // The title combines the game name and the installed version name.
        final String helpTitle = resources.getString(R.string.g4a_help_title, gameName, versionName);
        // A long press on the title opens a version-information alert built from the app label,
        // store, edition and package name.
        titleView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int appNameResourceId = activity.getApplicationInfo().labelRes;
                String appName = activity.getString(appNameResourceId);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.g4a_version_info_title);
                String msg = resources.getString(R.string.g4a_version_info_message, gameName, appName, versionName,
                        AppConfig.getStore(), AppConfig.getEdition(), activity.getGameApplication().getPackageName());
                builder.setMessage(msg);
                builder.setNeutralButton(R.string.g4a_closeButton, null);
                builder.show();
                return true;
            }
        });

        loadLocalizedPage(helpTitle, "help");
    }

    /**
     * Load the specified URL and display a fallback in case it is not loaded
     * within a reasonable time. The timeout is counted to the last call to this
     * method. Once the content has been completely loaded, the timeout has no
     * effect.
     */
    public void loadUrlWithTimeout(String title, String url) {
        titleView.setText(title);
        webView.loadUrl(url);
        final Handler handler = new Handler();
        // Replacing the tag with this new Handler makes any timeout still pending from an earlier
        // call find a different tag and do nothing.
        webView.setTag(handler);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadTimeout(handler);
            }
        }, 10 * 1000);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void onLoadTimeout(Handler handler) {
        // Falls back only if the page is still below 100% progress and this handler belongs to the
        // most recent timed load.
        if ((webView.getProgress() != 100) && (webView.getTag() == handler)) {
            webView.stopLoading();
            showFallbackHelp();
        }
    }

    void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void loadHtml(String title, InputStream inputStream) {
        titleView.setText(title);
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            String imageDirectory;
            // Unlike densityName, unknown densities default to "hdpi" here.
            switch (dm.densityDpi) {
                case 120:
                    imageDirectory = "ldpi";
                    break;
                case 160:
                    imageDirectory = "mdpi";
                    break;
                case 240:
                    imageDirectory = "hdpi";
                    break;
                default:
                    imageDirectory = "hdpi";
                    break;
            }
            // Relative image paths in the HTML resolve against the img-density folder in the
            // assets, for example "img-hdpi".
            String base = "file:///android_asset/img-" + imageDirectory + "/index.html";
            // With no stream, only the title changes and the current content stays.
            if (inputStream != null) {
                String html = IoUtil.readAll(inputStream);
                String translated = translateMarkup(html);
                webView.loadDataWithBaseURL(base, translated, "text/html", "UTF-8", null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces each "<g4a:trans>key</g4a:trans>" with the string resource named key. For example,
     * "<g4a:trans>g4a_game</g4a:trans>" becomes the game name.
     */
    private String translateMarkup(String html) {
        ResourceHelper resourceHelper = new ResourceHelper(getContext());
        StringBuilder result = new StringBuilder(html);
        int pos = 0;
        int anyway = 0;
        String startTag = "<g4a:trans>";
        String endTag = "</g4a:trans>";
        // The counter caps the loop at 10 000 passes, each of which handles at most one tag.
        while (pos >= 0 && anyway < 10000) {
            // The search resumes at the start of the last replacement, so any tag that appears
            // inside translated text is expanded as well.
            pos = result.indexOf(startTag, pos);
            if (pos >= 0) {
                int endPos = result.indexOf(endTag, pos + startTag.length());
                String tagName = result.substring(pos + startTag.length(), endPos);
                String translated = resourceHelper.getString(tagName);
                result.replace(pos, endPos + endTag.length(), translated);
            }
            ++anyway;
        }
        return result.toString();
    }

    /**
     * Only makes the next-tip button visible; the progress bar is handled elsewhere.
     */
    public void showProgress() {
        nextTipButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            System.err.println("closing help window at: " + System.currentTimeMillis());
            // Closes any open panels of the window before the dialog is cancelled.
            getWindow().closeAllPanels();
            cancel();
        } else if (v == nextTipButton) {
            progressBar.setVisibility(View.VISIBLE);
            // Reloads the current URL; the progress bar stays visible until onPageFinished hides
            // it.
            webView.reload();
        }
    }

    /**
     * Builds a send intent typed "message/rfc822". The recipient and cc are wrapped in one-element
     * arrays, and a null cc is stored as a null extra.
     */
    public static Intent createMailIntent(Context context, String to, String subject, String body, String cc) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        intent.setType("message/rfc822");
        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs the start time to standard error.
        System.err.println("HELP ON START: " + System.currentTimeMillis());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logs the stop time to standard error.
        System.err.println("HELP ON STOP: " + System.currentTimeMillis());
    }

}
