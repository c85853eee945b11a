/*
 * Runs an interstitial's callbacks on the main looper: a load reports received and then load
 * succeeded, a show opens a full-screen dialog, and a tap on it reports an interaction and then a
 * dismissal.
 */
package com.inmobi.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the InMobi SDK: a full-screen ad that fetches nothing. A load succeeds for a
 * positive placement id. Shown, it is a dialog with the word "Ad": a tap on it is an interaction
 * and closes it, as does the back key.
 */
public class InMobiInterstitial {

    private final Context context;
    private final long placementId;
    private final InterstitialAdListener2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any positive id loads in this stub without a network request, unlike InMobi,
                // which fetches an ad and can report no fill.
                if (placementId <= 0) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "invalid placement id " + placementId));
                } else {
                    listener.onAdReceived(InMobiInterstitial.this);
                    ready = true;
                    listener.onAdLoadSucceeded(InMobiInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows the loaded ad; without one the display fails.
     */
    public void show() {
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        listener.onAdWillDisplay(this);
        TextView content = new TextView(context);
        content.setText("Ad");
        content.setGravity(Gravity.CENTER);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdInteraction(InMobiInterstitial.this, Collections.emptyMap());
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdDismissed(InMobiInterstitial.this);
            }
        });
        dialog.show();
        listener.onAdDisplayed(this);
    }

    public interface InterstitialAdListener2 {

        void onAdLoadSucceeded(InMobiInterstitial interstitial);

        void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial interstitial);

        void onAdRewardActionCompleted(InMobiInterstitial interstitial, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial interstitial);

        void onAdWillDisplay(InMobiInterstitial interstitial);

        void onAdDisplayed(InMobiInterstitial interstitial);

        void onAdInteraction(InMobiInterstitial interstitial, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial interstitial);

        void onUserLeftApplication(InMobiInterstitial interstitial);
    }
}
