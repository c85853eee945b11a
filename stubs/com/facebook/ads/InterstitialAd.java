package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Facebook Audience Network SDK: a full-screen ad that fetches nothing. A load
 * succeeds when a placement id is given. Shown, it is a dialog with the word "Ad": a tap on it is
 * a click and closes it, as does the back key.
 */
public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdError error = AdError.check(placementId);
                if (error != null) {
                    listener.onError(InterstitialAd.this, error);
                } else {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Releases the ad: it is no longer loaded and cannot be shown.
     */
    public void destroy() {
        loaded = false;
    }

    /**
     * Shows the loaded ad; without one it does nothing.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        TextView content = new TextView(context);
        content.setText("Ad");
        content.setGravity(Gravity.CENTER);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(InterstitialAd.this);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        dialog.show();
        listener.onInterstitialDisplayed(InterstitialAd.this);
        listener.onLoggingImpression(InterstitialAd.this);
    }
}
