/*
 * Linear layout that satisfies Checkable with one boolean field. Setting or toggling the flag
 * changes nothing on screen, since no drawable state is refreshed and no child view is told.
 */
package org.fenrenex.android.games.empire.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private boolean checked;

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void toggle() {
		this.checked = !this.checked;
	}

}
