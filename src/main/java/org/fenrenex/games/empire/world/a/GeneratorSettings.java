package org.fenrenex.games.empire.world.a;

/**
 * Parameters of the {@link RandomWorldGenerator}: the share of land, the side lengths and land
 * density of each landmass, and the minimum number of cities per sector.
 */
public class GeneratorSettings {

	/**
	 * Land stays well below the ocean share, so WorldMap.generate finds an ocean for the ports.
	 */
	private final float landFraction = 0.35f;

	/**
	 * At least as wide as the largest landmass template.
	 */
	private final int minSize = 6;

	private final int maxSize = 16;

	private final float minDensity = 0.4f;

	private final float maxDensity = 0.7f;

	private final float minCityRatio = 0.015f;

	public float getLandFraction() {
		return landFraction;
	}

	public int getMinSize() {
		return minSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public float getMinDensity() {
		return minDensity;
	}

	public float getMaxDensity() {
		return maxDensity;
	}

	public float getMinCityRatio() {
		return minCityRatio;
	}
}
