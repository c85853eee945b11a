/*
 * Loads unit and other bitmaps by resource name and caches them per name, per orientation (24
 * steps of 15 degrees) and per size level (4). Unit names get a player suffix; the neutral player
 * -1 uses "_n" and is never rotated. Each orientation is loaded once, and its smaller levels are
 * scaled from the loaded bitmap.
 */
package org.fenrenex.android.games.empire.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import org.fenrenex.android.games.empire.map.MapGeometry;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.games.empire.unit.UnitType;

public class UnitBitmapCache {

	private final int[] sizes = { 16, 32, 64, 128 };
	private final int[] heights = { 12, 24, 48, 96 };

	private final int levelCount;

	private final ResourceHelper loader;

	private final Map<String, Bitmap[][]> cache;

	private final String[][] names;

	public UnitBitmapCache(Context context) {
		levelCount = sizes.length;
		loader = new ResourceHelper(context);
		cache = new HashMap<String, Bitmap[][]>();
		// Indexed by playerId + 1 and by the unit type id, so player ids -1 to 1 and type ids
		// below 16 fit.
		names = new String[3][16];
	}

	/**
	 * Picks the smallest level at least as wide as requested, or else the largest. Width 40 gives
	 * level 2 (64), and width 200 gives level 3.
	 */
	private int sizeLevel(int width) {
		int level;
		for (level = 0; level < levelCount - 1; ++level) {
			if (sizes[level] >= width)
				break;
		}
		return level;
	}

	public Bitmap getUnitBitmap(int width, UnitType type, int playerId, int flip) {
		String name = names[playerId + 1][type.getTypeId()];
		if (name == null) {
			if (playerId == -1) {
				name = type.getName() + "_n";
			} else {
				name = type.getName() + "_" + playerId;
			}
			names[playerId + 1][type.getTypeId()] = name;
		}
		return getRotatedBitmap(width, name, playerId == -1 ? 0 : flip);
	}

	public Bitmap getNamedBitmap(int width, String name, int playerId, int flip) {
		if (playerId == -1) {
			name = name + "_n";
			flip = 0;
		} else {
			name = name + "_" + playerId;
		}
		return getRotatedBitmap(width, name, flip);
	}
	
	public Bitmap getBitmap(MapGeometry geom, String name) {
		return getRotatedBitmap(geom.sectorWidth, name, 0);
	}

	private Bitmap getRotatedBitmap(int width, String name, int rotate) {
		rotate = (rotate + 360)%360;
		// Rounds to the nearest 15-degree step, with remainders below 7 rounding down. For
		// example, 37 gives step 3 (45 degrees), and 355 gives 24, which wraps to 0.
		int angle = rotate % 15 < 7 ? rotate / 15 : rotate / 15 + 1;
		angle %= 24;
		Bitmap[][] units = cache.get(name);
		if (units == null) {
			units = new Bitmap[24][];
			cache.put(name, units);
		}
		Bitmap[] list = units[angle];
		if (list == null) {
			list = loadRotations(name, angle);
			units[angle] = list;
		}
		return list[sizeLevel(width)];
	}

	/**
	 * Tries the name with the angle as three digits, such as _045, then _000, then the bare name.
	 * The loaded bitmap is kept unscaled as the top level, and the lower levels are scaled to the
	 * sizes and heights tables.
	 */
	private Bitmap[] loadRotations(String name, int angle) {
		String s = "00" + 15 * angle;
		String indexName = name + "_" + s.substring(s.length() - 3);
		if (!loader.hasDrawable(indexName))
			indexName = name + "_000";
		if (loader.hasDrawable(indexName))
			name = indexName;
		Bitmap large = loader.getBitmap(name);
		Bitmap[] list = new Bitmap[levelCount];
		list[levelCount - 1] = large;
		for (int k = 0; k < levelCount - 1; ++k)
			list[k] = Bitmap.createScaledBitmap(large, sizes[k], heights[k], true);
		return list;
	}
}
