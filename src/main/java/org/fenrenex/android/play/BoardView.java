package org.fenrenex.android.play;

import android.widget.FrameLayout;

/**
 * Transparent layer above the game screen that shows the current {@link PlayHost}. Touches pass
 * through to the screen below.
 */
public class BoardView extends FrameLayout {

    private PlayHost host;

    public BoardView(GamePlayActivity activity) {
        super(activity);
    }

    /**
     * Replaces the host shown so far; a null host leaves the layer empty.
     */
    public void showHost(PlayHost host) {
        removeAllViews();
        this.host = host;
        if (host != null) {
            addView(host, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Redraws the layer and the host it shows.
     */
    public void refresh() {
        if (host != null) {
            host.invalidate();
        }
        invalidate();
    }

}
