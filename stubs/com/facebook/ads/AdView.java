/*
 * Unlike the Audience Network SDK, which requests each banner over the network, this stub fetches
 * nothing. A load with a non-empty placement id succeeds on the main looper's next turn, shows the
 * text "Ad" and reports an impression at once.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Facebook Audience Network SDK: a banner that fetches nothing. A load succeeds
 * when a placement id is given, then shows the word "Ad" and logs its impression. A tap is a
 * click.
 */
public class AdView extends TextView implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize size;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !destroyed && getText().length() > 0) {
                    listener.onAdClicked(AdView.this);
                }
            }
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                AdError error = AdError.check(placementId);
                if (error != null) {
                    listener.onError(AdView.this, error);
                } else {
                    setText("Ad");
                    listener.onAdLoaded(AdView.this);
                    listener.onLoggingImpression(AdView.this);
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
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                resolveSize((int) (size.height * density), heightMeasureSpec));
    }
}
