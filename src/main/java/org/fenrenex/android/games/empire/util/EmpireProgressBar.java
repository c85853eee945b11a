/*
 * Shows progress as a grid of star images, stacked as horizontal rows inside this vertical layout.
 * The constructors load default on and off stars, and setDrawables may swap them. buildGrid
 * creates the image views, and setProgress then marks the first stars on, shows the rest up to the
 * maximum as off and hides the remainder. buildGrid must run before setProgress, because stars is
 * null until then.
 */
package org.fenrenex.android.games.empire.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.fenrenex.android.games.empire.R;

public class EmpireProgressBar extends LinearLayout {

	private ImageView[] stars;

	private Drawable onDrawable;

	private Drawable offDrawable;

	public EmpireProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		loadDrawables();
	}

	public EmpireProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadDrawables();
	}

	public EmpireProgressBar(Context context) {
		super(context);
		loadDrawables();
	}

	private void loadDrawables() {
		Resources r = getResources();
		onDrawable = r.getDrawable(R.drawable.star_on);
		offDrawable = r.getDrawable(R.drawable.star_off);
		setOrientation(VERTICAL);
	}

	public void setDrawables(int onRes, int offRes) {
		Resources r = getResources();
		onDrawable = r.getDrawable(onRes);
		offDrawable = r.getDrawable(offRes);
	}

	/**
	 * Stars fill the array row by row, so the star at row r, column c has index r * columns + c.
	 * Every cell takes the on drawable's intrinsic size, so drawables set later do not resize the
	 * grid.
	 */
	public void buildGrid(int rows, int columns) {
		stars = new ImageView[rows * columns];
		removeAllViews();

		int iw = onDrawable.getIntrinsicWidth();
		int ih = onDrawable.getIntrinsicHeight();

		Context context = getContext();
		int col = 0;
		for (int r = 0; r < rows; r++) {
			LinearLayout row = new LinearLayout(context);
			row.setLayoutParams(new LayoutParams(iw * columns, ih));
			addView(row);

			for (int c = 0; c < columns; c++) {
				ImageView image = new ImageView(context);
				stars[col] = image;
				++col;
				image.setLayoutParams(new LayoutParams(iw, ih));
				row.addView(image);
				image.setImageDrawable(offDrawable);
				image.setVisibility(INVISIBLE);
			}
		}
	}

	/**
	 * Example with a 2 by 5 grid, progress 3 and max 7: stars 0 to 2 are on, 3 to 6 are off but
	 * visible, and 7 to 9 are hidden. max must not exceed rows * columns, or the indexing runs
	 * past the array.
	 */
	public void setProgress(int progress, int max) {
		int shown = Math.min(max, Math.max(0, progress));

		for (int k = 0; k < shown; ++k) {
			stars[k].setImageDrawable(onDrawable);
			stars[k].setVisibility(VISIBLE);
		}
		for (int k = shown; k < max; ++k) {
			stars[k].setImageDrawable(offDrawable);
			stars[k].setVisibility(VISIBLE);
		}
		for (int k = max; k < stars.length; ++k) {
			stars[k].setImageDrawable(offDrawable);
			stars[k].setVisibility(INVISIBLE);
		}
	}
}
