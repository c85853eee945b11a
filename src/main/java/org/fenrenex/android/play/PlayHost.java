package org.fenrenex.android.play;

import android.content.Context;
import android.view.View;

/**
 * A view that shows a move, such as a hint, on top of the board. The application creates it in
 * createPlayHost and the {@link BoardView} shows it.
 */
public class PlayHost extends View {

    public PlayHost(Context context) {
        super(context);
    }

}
