package com.amazon.device.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Amazon Mobile Ads SDK: a full-screen ad that fetches nothing. A load succeeds
 * when an app key is registered. Shown, it is a dialog with the word "Ad" that a tap or the back
 * key closes, which reports the ad dismissed.
 */
public class InterstitialAd implements Ad {

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Activity activity) {
        this.activity = activity;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                AdError error = AdRegistration.check();
                if (error != null) {
                    listener.onAdFailedToLoad(InterstitialAd.this, error);
                } else {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Shows the loaded ad; without one it does nothing.
     */
    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        TextView content = new TextView(activity);
        content.setText(AdRegistration.label());
        content.setGravity(Gravity.CENTER);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdDismissed(InterstitialAd.this);
            }
        });
        dialog.show();
    }
}
