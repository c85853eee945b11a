package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Amazon Mobile Ads SDK: a banner that fetches nothing. A load succeeds when an
 * app key is registered and then shows the word "Ad". A tap expands the ad and, as no expanded ad
 * is shown, collapses it again.
 */
public class AdLayout extends TextView implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSize size;
    private AdListener listener;
    private boolean destroyed;

    public AdLayout(Activity activity, AdSize size) {
        super(activity);
        this.size = size;
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !destroyed && getText().length() > 0) {
                    listener.onAdExpanded(AdLayout.this);
                    listener.onAdCollapsed(AdLayout.this);
                }
            }
        });
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdTargetingOptions options) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                AdError error = AdRegistration.check();
                if (error != null) {
                    listener.onAdFailedToLoad(AdLayout.this, error);
                } else {
                    setText(AdRegistration.label());
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                }
            }
        });
    }

    /**
     * Pending and later loads report nothing.
     */
    public void destroy() {
        destroyed = true;
        listener = null;
        setText("");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec),
                resolveSize((int) (size.height * density), heightMeasureSpec));
    }
}
