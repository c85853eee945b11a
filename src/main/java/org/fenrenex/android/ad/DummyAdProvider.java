/*
 * An ad provider that shows no ad. createView replaces the container's children with a centred,
 * transparent, empty TextView and then reports a successful load. The report is posted to a
 * Handler, so the listener runs after createView has returned. createView returns null and
 * destroyView does nothing.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DummyAdProvider implements AdProvider {

    private AdProviderListener listener;

    @Override
    public String getPlacementId() {
        return "dummy";
    }

    @Override
    public void setListener(AdProviderListener listener) {
        this.listener = listener;
    }

    AdProviderListener getListener() {
        return listener;
    }


    @Override
    public View createView(final AdSession session, String placementId) {
        Activity activity = session.getActivity();
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ViewGroup container = session.getContainer();
        // Unlike the other providers, it clears the container before adding its view.
        container.removeAllViews();
        container.addView(view, lp);
        // new Handler() binds to the calling thread's Looper, so createView must run on a thread
        // that has one.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getListener().onAdLoaded(DummyAdProvider.this, session);
            }
        });

        return null;
    }

    @Override
    public void destroyView(AdSession session) {

    }
}
