package org.fenrenex.android.games.empire.map;

import org.fenrenex.games.empire.geometry.Rectangle;
import org.fenrenex.games.empire.world.WorldInfo;

/**
 * Mutable coordinate state written directly by MapView. World and sector sizes must be non-zero
 * before any conversion, since they serve as divisors and moduli.
 */
public class MapGeometry {
	public int worldWidth;

	public int worldHeight;

	public int screenWidth;

	public int screenHeight;

	// width of a sector in pixels
	public int sectorWidth;

	public int sectorHeight;

	// width of the sector image in pixels
	public int imageWidth;

	public int imageHeight;

	// zoom factor of sectors, assuming image size
	public float scale;

	public float minScale;

	public float maxScale;

	public int offsetX;

	public int offsetY;

	public Rectangle sectorBounds;

	public MapGeometry(WorldInfo worldInfo) {
		sectorBounds = new Rectangle(worldInfo);
	}

	/**
	 * Convert the x-coordinate from world inside the "current" world screen.
	 */
	public int toScreenX(int x) {
		// Adding worldWidth keeps the modulo non-negative when x lies left of sectorBounds.left(),
		// which wraps the world. Example: worldWidth 100, left 95, x 3 gives column 8, so offsetX
		// + 8 * sectorWidth.
		return offsetX
				+ (((x - sectorBounds.left()) + worldWidth) % worldWidth)
				* sectorWidth;
	}

	/**
	 * Convert the x-coordinate from world for a "previous" world screen.
	 */
	public int toScreenXPrev(int x) {
		// Same column one world width further left (column 8 becomes -92), for drawing across the
		// wrap seam; toScreenXNext shifts right instead.
		return offsetX
				+ (((x - sectorBounds.left()) + worldWidth) % worldWidth - worldWidth)
				* sectorWidth;
	}

	/**
	 * Convert the x-coordinate from world for a "next" world screen.
	 */
	public int toScreenXNext(int x) {
		return offsetX
				+ (((x - sectorBounds.left()) + worldWidth) % worldWidth + worldWidth)
				* sectorWidth;
	}

	/**
	 * Same wrapping as toScreenX, along rows.
	 */
	public int toScreenY(int y) {
		return offsetY
				+ (((y - sectorBounds.top()) + worldHeight) % worldHeight)
				* sectorHeight;
	}

	public int toScreenYPrev(int y) {
		return offsetY
				+ (((y - sectorBounds.top()) + worldHeight) % worldHeight - worldHeight)
				* sectorHeight;
	}

	public int toScreenYNext(int y) {
		return offsetY
				+ (((y - sectorBounds.top()) + worldHeight) % worldHeight + worldHeight)
				* sectorHeight;
	}

	/**
	 * Convert the x-coordinate from screen to world.
	 */
	public int toWorldX(int screenX) {
		// The result wraps into 0..worldWidth-1 while left() + dx stays above -worldWidth.
		int dx = (int) Math.floor((screenX - offsetX) / (double) sectorWidth);
		return (sectorBounds.left() + dx + worldWidth) % worldWidth;
	}

	/**
	 * Convert the y-coordinate from screen to world.
	 */
	public int toWorldY(int screenY) {
		int dy = (int) Math.floor((screenY - offsetY) / (double) sectorHeight);
		return (sectorBounds.top() + dy + worldHeight) % worldHeight;
	}

	@Override
	public String toString() {
		return "MapGeometry[worldWidth=" + worldWidth + ", worldHeight="
				+ worldHeight + ", screenWidth=" + screenWidth
				+ ", screenHeight=" + screenHeight + ", sectorWidth="
				+ sectorWidth + ", sectorHeight=" + sectorHeight
				+ ", imageWidth=" + imageWidth + ", imageHeight=" + imageHeight
				+ ", scale=" + scale + ", minScale=" + minScale + ", maxScale="
				+ maxScale + ", offsetX=" + offsetX + ", offsetY=" + offsetY
				+ ", sectorBounds=" + sectorBounds + "]";
	}
}
