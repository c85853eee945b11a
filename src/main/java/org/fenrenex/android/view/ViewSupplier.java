package org.fenrenex.android.view;

import android.view.View;

/**
 * Interface to be implemented by wrappers around an android view.
 *
 */
public interface ViewSupplier {
    
    /**
     * Returns the view to add to a hierarchy; it may be the implementing object itself.
     */
    View getView();

}
