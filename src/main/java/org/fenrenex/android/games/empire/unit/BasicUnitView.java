/*
 * Draws a framed tile holding one unit-type icon, or a city image when marked empty, for use in
 * unit lists. The frame drawable depends on the type: land-only or null types get the land frame,
 * sea-only types the sea frame, and all others the air frame. init must run before a type is set
 * or the tile is marked empty, because drawing uses the renderer that init creates. onDraw centres
 * a rectangle on the view and passes it to drawUnit, which subclasses override to add overlays.
 */
package org.fenrenex.android.games.empire.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.games.empire.util.UnitBitmapCache;
import org.fenrenex.games.empire.unit.UnitType;

public class BasicUnitView extends View {

	/**
	 * When true, the city image is drawn even though unitType is null; this is distinct from the
	 * blank state, where nothing is drawn.
	 */
	private boolean empty;

	private UnitType unitType;

	private UnitRenderer renderer;

	public BasicUnitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BasicUnitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasicUnitView(Context context) {
		super(context);
	}

	public void init(final UnitBitmapCache imageSource) {
		this.renderer = new UnitRenderer(getResources(), imageSource);
		setUnitType(null);
	}

	public void setUnitType(UnitType unitType) {
		// A null type also takes the land frame. Any type that is neither land-only nor sea-only
		// falls through to the air frame.
		if (unitType == null || unitType.isLandOnly()) {
			setBackgroundResource(R.drawable.frame_land);
		} else if (unitType.isSeaOnly()) {
			setBackgroundResource(R.drawable.frame_sea);
		} else {
			setBackgroundResource(R.drawable.frame_air);
		}

		this.unitType = unitType;
		// Setting a type always leaves the empty mode, so a tile switched from city to unit draws
		// the unit.
		empty = false;
		invalidate();
	}

	public void setEmpty() {
		setBackgroundResource(R.drawable.frame_land);
		this.unitType = null;
		empty = true;
		invalidate();
	}

	public boolean isEmpty() {
		return empty;
	}

	/**
	 * Returns to the blank state: land frame and no image. setEmpty instead keeps the land frame
	 * but draws the city image.
	 */
	public void clear() {
		unitType = null;
		setBackgroundResource(R.drawable.frame_land);
		empty = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// In the blank state only the background frame is shown.
		if (unitType == null && !empty) {
			return;
		}

		final int width = getWidth();
		final int height = getHeight();

		// Icon box is two thirds of the width with a 16:12 aspect, centred. Example: a 72 by 54
		// view gives cw 48, ch 36, cx 12, cy 9.
		final int cw = width * 2 / 3;
		final int ch = cw * 12 / 16;
		final int cx = (width - cw) / 2;
		final int cy = (height - ch) / 2;
		drawUnit(canvas, cx, cy, cw, ch);
	}

	protected void drawUnit(final Canvas canvas, final int cx, final int cy, final int cw, final int ch) {
		if (empty) {
			renderer.drawCityImage(canvas, 0, cx, cy, cw, ch);
		} else {
			renderer.drawUnitImage(canvas, unitType, 0, cx, cy, cw, ch, 60, 0xff);
		}
	}

	/**
	 * Lets subclasses draw their overlays with the same renderer and into the same rectangle.
	 */
	protected UnitRenderer getRenderer() {
		return renderer;
	}

}
