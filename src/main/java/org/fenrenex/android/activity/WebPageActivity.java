/*
 * Shows the address in the launching intent's data in a WebView that fills the screen, and
 * intercepts navigation. Store links and links ending in "#blank" are handed to other apps through
 * ACTION_VIEW. mailto links become a send intent built by createEmailIntent, and every other
 * address is loaded in the same WebView.
 */
package org.fenrenex.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Activity to show a WebView. */
public class WebPageActivity extends Activity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Keeps the default handling of SSL errors, in which WebViewClient cancels the
				// load.
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every branch returns true, so the WebView never follows a link by itself, and
				// the final branch loads ordinary links explicitly.
				if (url.startsWith("market:")
						|| url.startsWith("https://play.google.com/store/apps/details")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						startActivity(intent);
					} catch (Exception ex) {
						// A failure to start the store app is ignored and the page stays where it
						// is.
						return true;
					}
				}
				else if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					Intent i = createEmailIntent(WebPageActivity.this, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
					try {
						startActivity(i);
					} catch (ActivityNotFoundException ex) {
						return true;
					}
					// The page reloads only when an email app was found.
					view.reload();
				}
				else if (url.endsWith("#blank")) {
				    // Removes the six-character "#blank" suffix, so "page#blank" opens as "page"
				    // in another app.
				    String strippedUrl = url.substring(0, url.length()-6);
				    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strippedUrl));
				    startActivity(intent);
				}
				else if (url.startsWith("amzn://apps/android?p=")) {
					/* Amazon Appstore */
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
					catch (Exception ex) {
					    // always ok
					}
				}
				else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		Intent intent = getIntent();
		String dataString = intent.getDataString();
		// The intent's data string is loaded as is, and it is null when the intent carries no
		// data.
		webView.loadUrl(dataString);
	}

	/**
	 * Builds an ACTION_SEND intent with a single recipient and an optional single CC; the
	 * message/rfc822 type makes email apps the matching handlers.
	 */
	public static Intent createEmailIntent(Context ctx, String address, String subject, String body, String cc) {
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent .putExtra(Intent.EXTRA_EMAIL, new String[]{ address });
	    intent .putExtra(Intent.EXTRA_TEXT, body);
	    intent .putExtra(Intent.EXTRA_SUBJECT, subject);
	    // A null cc leaves the CC extra set to null rather than to an empty array.
	    intent .putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{ cc });
	    intent.setType("message/rfc822");
	    return intent;
	}
}
