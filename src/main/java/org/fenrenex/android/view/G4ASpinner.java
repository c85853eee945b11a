package org.fenrenex.android.view;

import android.content.Context;
import android.widget.Spinner;

/**
 * Spinner of the game's option editors.
 */
public class G4ASpinner extends Spinner {

    public G4ASpinner(Context context) {
        super(context);
    }
}
