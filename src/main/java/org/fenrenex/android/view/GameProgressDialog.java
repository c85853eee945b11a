package org.fenrenex.android.view;

import android.content.Context;

/**
 * Progress dialog shown while the game waits for the server.
 */
public class GameProgressDialog extends android.app.ProgressDialog {

    public GameProgressDialog(Context context) {
        super(context);
    }
}
