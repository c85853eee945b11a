package org.fenrenex.android.games.empire.map;

import android.graphics.Canvas;

/**
 * Interface for drawing single layers of a map.
 */
public interface MapLayer {
	/**
	 * Draw this layer.
	 * 
	 * @param geom
	 *            definition of map geometry
	 */
	public void draw(Canvas canvas, MapGeometry geom);
}
