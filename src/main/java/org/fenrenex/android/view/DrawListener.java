package org.fenrenex.android.view;

import android.view.View;

/**
 * Told each time a view draws itself.
 */
public interface DrawListener {

    void onDraw(View view);
}
