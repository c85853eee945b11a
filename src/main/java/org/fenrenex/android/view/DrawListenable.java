package org.fenrenex.android.view;

/**
 * A view that reports its drawing to a DrawListener.
 */
public interface DrawListenable {

    void setOnDrawListener(DrawListener onDrawListener);
}
