/*
 * Extends the basic tile to show a live unit or a city. setUnit keeps the unit and takes its type
 * for the frame and icon. setCity drops the unit and switches to the empty mode, so the city image
 * is drawn. After the base image, drawUnit paints a hitpoint bar, a rank icon and, when the unit
 * carries anything, a cargo count.
 */
package org.fenrenex.android.games.empire.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.unit.Unit;

public class LiveUnitView extends BasicUnitView {

	private Unit unit;

	private City city;

	public LiveUnitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveUnitView(Context context) {
		super(context);
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
		setUnitType(unit.getUnitType());
	}

	public Unit getUnit() {
		return unit;
	}

	public void setCity(City city) {
		// Clearing the unit stops drawUnit from painting unit overlays over the city image.
		unit = null;
		this.city = city;
		setEmpty();
	}

	public City getCity() {
		return city;
	}

	@Override
	protected void drawUnit(final Canvas canvas, final int cx, final int cy, final int cw, final int ch) {
		// The base image is drawn first, so the overlays land on top of it.
		super.drawUnit(canvas, cx, cy, cw, ch);

		if (unit != null) {
			final UnitRenderer renderer = getRenderer();
			renderer.drawBar(canvas, unit.getHitpoints(),
					unit.getUnitType().getHitpoints(), cx, cy, cw, ch);
			renderer.drawRankIcon(canvas, unit.getLevel(), cx, cy, cw, ch);
			if (unit.getCargoCount() > 0) {
				renderer.drawCount(canvas, unit.getCargoCount(), cx, cy, cw, ch);
			}
		}
	}
}
