/*
 * Builds a random world map by scattering landmasses over an all-sea grid until a land target is
 * met, then adding cities until a minimum is reached. Each landmass is grown in its own small map
 * from a fixed template and given an inland city. It is then copied into the main map at a spot
 * whose surrounding frame is open sea, and a coastal city is added there. terrainCounts holds
 * cells per terrain on the main map and decides when the land and city loops stop, so every write
 * to the main map adjusts it. generate resets this state, so one instance can build several maps.
 */
package org.fenrenex.games.empire.world.a;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Rectangle;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.games.empire.world.WorldMap;
import org.fenrenex.util.RandomGenerator;

public class RandomWorldGenerator implements WorldGenerator {

	private static final Terrain landTerrain = Terrain.LAND;

	private static final Terrain seaTerrain = Terrain.SEA;

	/**
	 * Seed shapes for landmasses, indexed [row][column]: three are 5 by 5 and the last is five
	 * wide and three tall. One is picked at random and centered in each new landmass.
	 */
	private static Terrain[][][] templates = new Terrain[][][] {
			new Terrain[][] { { seaTerrain, seaTerrain, landTerrain, seaTerrain, seaTerrain },
					{ seaTerrain, landTerrain, landTerrain, landTerrain, seaTerrain },
					{ landTerrain, landTerrain, landTerrain, landTerrain, landTerrain },
					{ seaTerrain, landTerrain, landTerrain, landTerrain, seaTerrain },
					{ seaTerrain, seaTerrain, landTerrain, seaTerrain, seaTerrain } },
			new Terrain[][] { { seaTerrain, seaTerrain, seaTerrain, seaTerrain, seaTerrain },
					{ seaTerrain, landTerrain, seaTerrain, landTerrain, seaTerrain },
					{ seaTerrain, seaTerrain, landTerrain, seaTerrain, seaTerrain },
					{ seaTerrain, landTerrain, seaTerrain, landTerrain, seaTerrain },
					{ seaTerrain, seaTerrain, seaTerrain, seaTerrain, seaTerrain } },
			new Terrain[][] { { seaTerrain, seaTerrain, landTerrain, seaTerrain, seaTerrain },
					{ seaTerrain, seaTerrain, landTerrain, seaTerrain, seaTerrain },
					{ landTerrain, landTerrain, landTerrain, landTerrain, landTerrain },
					{ seaTerrain, seaTerrain, landTerrain, seaTerrain, seaTerrain },
					{ seaTerrain, seaTerrain, landTerrain, seaTerrain, seaTerrain } },
			new Terrain[][] { { landTerrain, seaTerrain, seaTerrain, seaTerrain, landTerrain },
					{ landTerrain, landTerrain, landTerrain, landTerrain, landTerrain },
					{ landTerrain, seaTerrain, seaTerrain, seaTerrain, landTerrain } } };

	/**
	 * The map being built; replaced on each generate call and compared by identity in placeCity to
	 * tell it apart from a local landmass map.
	 */
	private WorldMap map;

	private final WorldInfo info;

	private final GeneratorSettings settings;

	private final RandomGenerator random;

	/**
	 * Cell count per terrain on the main map, indexed by Terrain ordinal; each write to the main
	 * map moves one count from the old terrain to the new, so the sum stays width times height.
	 */
	private final int[] terrainCounts;

	public RandomWorldGenerator(WorldInfo info, GeneratorSettings settings, RandomGenerator random) {
		this.info = info;
		this.settings = settings;
		this.random = random;
		this.terrainCounts = new int[Terrain.values().length];
	}

	/**
	 * Counts are zeroed and the sea count set to every cell before any land is added, since both
	 * later steps stop on these counts.
	 */
	@Override
	public WorldMap generate() {
		for (int i = 0; i < terrainCounts.length; i++) {
			terrainCounts[i] = 0;
		}
		map = new WorldMap(info);
		map.fill(Terrain.SEA);
		terrainCounts[Terrain.SEA.ordinal()] = info.getWidth() * info.getHeight();
		addLandmasses();
		ensureMinimumCities();
		return map;
	}

	private void addLandmasses() {
		// Example: with getSize 6000 and a land fraction of 0.3, the target is 1800 land cells.
		int targetLand = (int) (info.getSize() * settings.getLandFraction());

		int landOrdinal = Terrain.LAND.ordinal();
		while (terrainCounts[landOrdinal] < targetLand) {
			int minSize = settings.getMinSize();
			int maxSize0 = settings.getMaxSize() - minSize;
			// The side limit grows with the land already placed, so later landmasses can be
			// larger: with minSize 4, maxSize 12 and 450 of 1800 cells placed, 4 + 8*450/1800 = 6.
			int maxSize = minSize + (maxSize0 * terrainCounts[landOrdinal]) / targetLand;
			// Keeps at least two side lengths to draw from, so nextInt below gets a bound of two
			// or more.
			if (maxSize < minSize + 2) {
				maxSize = minSize + 2;
			}
			int landmassWidth = minSize + random.nextInt(maxSize - minSize);
			int landmassHeight = minSize + random.nextInt(maxSize - minSize);
			float minDensity = settings.getMinDensity();
			float maxDensity = settings.getMaxDensity();
			int landmassSize;

			// Draws a land cell count between the min and max density fractions of the box,
			// shrinking the longer side by one until the count fits the target or a side reaches
			// minSize. In that case the last draw is kept and may overshoot.
			while (true) {
				int size = landmassWidth * landmassHeight;
				int minSum = (int) (size * minDensity);
				int maxSum = (int) (size * maxDensity);
				landmassSize = minSum + random.nextInt(maxSum - minSum);
				if (terrainCounts[landOrdinal] + landmassSize <= targetLand) {
					break;
				}
				if (landmassWidth > minSize && landmassHeight > minSize) {
					if (landmassWidth > landmassHeight) {
						landmassWidth--;
					} else {
						landmassHeight--;
					}
				} else {
					break;
				}
			}

			// region is widened by include for each land cell the landmass gets, and the later
			// steps read its bounds.
			Rectangle region = new Rectangle(info);
			WorldMap landmass = createLandmass(landmassWidth, landmassHeight, landmassSize, region);
			// The city goes on the local landmass map, so terrainCounts is left alone here;
			// copyRegion counts it when it is written to the main map.
			placeCity(landmass, region);

			// If no open spot is found, the landmass is dropped and a new one drawn; only
			// copyRegion raises the land count that ends this loop.
			Location harbor = findHarbor(landmass, region);
			if (harbor != null) {
				// Shifts region from local into map coordinates by the copy offset, wrapping at
				// the edges, so the coastal city lands on the copied landmass.
				int offsetX = (region.getX() + harbor.getX()) % info.getWidth();
				region.setX(offsetX);
				int offsetY = (region.getY() + harbor.getY()) % info.getHeight();
				region.setY(offsetY);
				placeCoastalCity(map, region);
			}
		}
	}

	WorldMap createLandmass(int width, int height, int size, final Rectangle region) {
		WorldInfo localInfo = new WorldInfo(width, height);
		WorldMap landmass = new WorldMap(localInfo);
		landmass.fill(Terrain.SEA);
		int x0 = width / 2;
		int y0 = height / 2;
		Terrain[][] template = templates[random.nextInt(templates.length)];
		int tw = template[0].length;
		int th = template.length;
		int count = 0;
		for (int j = 0; j < th; j++) {
			// Template rows are centered on y0 and columns on x0; for a 5-wide template and width
			// 7, x0 is 3, so columns 1 through 5 are used.
			int y = y0 - th / 2 + j;
			for (int i = 0; i < tw; i++) {
				int x = x0 - tw / 2 + i;
				Terrain terrain = template[j][i];
				if (terrain == Terrain.LAND) {
					landmass.setTerrain(new Location(localInfo, x, y), terrain);
					++count;
					region.include(x, y);
				}
			}

		}

		growLandmass(landmass, count, size, region);
		return landmass;
	}

	/**
	 * Adds land one random cell at a time: a non-land cell becomes land only when at least min of
	 * its neighbours are land, so growth stays attached to existing land.
	 */
	private void growLandmass(WorldMap landmass, int count, int size, final Rectangle region) {
		WorldInfo info = landmass.getInfo();
		int s = info.getWidth() * info.getHeight();
		// min starts at 2 or 3 and becomes 3 once count reaches a multiple of ten.
		int min = random.nextInt(2) + 2;
		while (count < size) {
			int rand = random.nextInt(s);
			int x = info.columnOf(rand);
			int y = info.rowOf(rand);
			Terrain terrain = landmass.getTerrain(x, y);
			if (terrain != Terrain.LAND) {
				int neighbours = landmass.countNeighborsBounded(x, y, Terrain.LAND);
				if (neighbours >= min) {
					landmass.setTerrain(x, y, Terrain.LAND);
					region.include(x, y);
					++count;
					if (count % 10 == 0) {
						min = 3;
					}
				}
			}
		}
	}

	/**
	 * Draws cells inside region until one is land with no neighbouring city; counts change only
	 * when the target is the main map.
	 */
	private void placeCity(WorldMap landmass, final Rectangle region) {
		int x;
		int y;
		do {
			x = region.getX() + random.nextInt(region.getWidth()) % info.getWidth();
			y = region.getY() + random.nextInt(region.getHeight()) % info.getHeight();
		} while (landmass.getTerrain(x, y) != Terrain.LAND || landmass.countNeighborsBounded(x, y, Terrain.CITY) != 0);
		landmass.setTerrain(x, y, Terrain.CITY);
		if (landmass == map) {
			terrainCounts[Terrain.LAND.ordinal()]--;
			terrainCounts[Terrain.CITY.ordinal()]++;
		}
	}

	/**
	 * Draws cells in region until one is land with more than two sea neighbours; one next to a
	 * city is refused for the first 21 draws (i up to 20) and accepted after.
	 */
	private void placeCoastalCity(WorldMap landmass, final Rectangle region) {
		int width = region.getWidth();
		int height = region.getHeight();
		for (int i = 0;; i++) {
			int x = region.getX() + random.nextInt(width);
			int y = region.getY() + random.nextInt(height);
			if (landmass.getTerrain(x, y) == Terrain.LAND && landmass.countNeighbors(x, y, Terrain.SEA) > 2) {
				if (landmass.countNeighbors(x, y, Terrain.CITY) == 0 || i > 20) {
					landmass.setTerrain(x, y, Terrain.CITY);
					terrainCounts[Terrain.LAND.ordinal()]--;
					terrainCounts[Terrain.CITY.ordinal()]++;
					break;
				}
			}
		}
	}

	/**
	 * Looks for a spot whose surrounding frame is open sea, copies the landmass there and
	 * returns its offset, or null after 50 attempts.
	 */
	private Location findHarbor(WorldMap landmass, final Rectangle region) {
		int w = info.getWidth();
		int h = info.getHeight();
		int s = w * h;
		int wl = region.getWidth() + 2;
		int hl = region.getHeight() + 2;
		int count = 0;
		Location harbor;
		while (true) {
			// The step along the frame grows as attempts fail: one for attempts 0 to 14, two for
			// 15 to 29, three for 30 to 44 and four for 45 to 49.
			int sampling = 1 + count / 15;
			int rand = random.nextInt(s);
			int x0 = info.columnOf(rand);
			int y0 = info.rowOf(rand);
			boolean isShore = false;
			// The frame is wl by hl, with its top row at y0, bottom at y0 + hl, left column at x0
			// and right at x0 + wl, all wrapped by modulo; only these edges are tested, not the
			// inside.
			for (int x = 0; x < wl; x += sampling) {
				int xx = (x0 + x) % w;
				if (map.getTerrain(xx, y0) != Terrain.SEA) {
					isShore = true;
					break;
				}
				if (map.getTerrain(xx, (y0 + hl) % h) != Terrain.SEA) {
					isShore = true;
					break;
				}
			}
			if (!isShore) {
				for (int y = 0; y < hl; y += sampling) {
					int yy = (y0 + y) % h;
					if (map.getTerrain(x0, yy) != Terrain.SEA) {
						isShore = true;
						break;
					}
					if (map.getTerrain((x0 + wl) % w, yy) != Terrain.SEA) {
						isShore = true;
						break;
					}
				}
			}
			if (!isShore) {
				// The landmass is copied one cell in from the frame corner, and that offset
				// becomes the harbor.
				copyRegion(landmass, region, x0 + 1, y0 + 1);
				harbor = new Location(info, x0 + 1, y0 + 1);
				break;
			}
			count++;
			if (count >= 50) {
				harbor = null;
				break;
			}
		}
		return harbor;
	}

	/**
	 * Copies the landmass cells inside region's bounds onto the main map, shifted by the offset
	 * and wrapping past the edges.
	 */
	private void copyRegion(WorldMap landmass, final Rectangle region, int offsetX, int offsetY) {
		int w = info.getWidth();
		int h = info.getHeight();
		int left = region.left();
		int right = region.right();
		int top = region.top();
		int bottom = region.bottom();
		for (int y = top; y <= bottom; y++) {
			for (int x = left; x <= right; x++) {
				Terrain terrain = landmass.getTerrain(x, y);
				int xx = (offsetX + x) % w;
				int yy = (offsetY + y) % h;
				Terrain oldTerrain = map.getTerrain(xx, yy);
				// Sea cells are skipped so the copy never erases land already there; each written
				// cell moves one count from old terrain to new.
				if (terrain != Terrain.SEA) {
					terrainCounts[oldTerrain.ordinal()]--;
					map.setTerrain(xx, yy, terrain);
					terrainCounts[terrain.ordinal()]++;
				}
			}
		}
	}

	private void ensureMinimumCities() {
		int size = info.getSize();
		// Example: a ratio of 0.02 on 6000 cells asks for 120 cities.
		int minCities = (int) (settings.getMinCityRatio() * size);
		int cityOrdinal = Terrain.CITY.ordinal();
		System.err.println("MIN CITIES: " + minCities + ", CURRENT=" + terrainCounts[cityOrdinal]);
		// Runs until enough land cells without a neighbouring city have been found, or none is left.
		while (terrainCounts[cityOrdinal] < minCities && hasFreeLand()) {
			int rand = random.nextInt(size);
			int x = info.columnOf(rand);
			int y = info.rowOf(rand);
			Terrain terrain = map.getTerrain(x, y);
			if (terrain == Terrain.LAND && map.countNeighbors(x, y, Terrain.CITY) == 0) {
				terrainCounts[terrain.ordinal()]--;
				map.setTerrain(x, y, Terrain.CITY);
				terrainCounts[cityOrdinal]++;
			}
		}
	}

	/**
	 * Scans every cell for land with no neighbouring city, letting the loop in ensureMinimumCities
	 * stop once no candidate remains.
	 */
	private boolean hasFreeLand() {
		int size = info.getSize();
		for (int i = 0; i < size; i++) {
			int x = info.columnOf(i);
			int y = info.rowOf(i);
			if (map.getTerrain(x, y) == Terrain.LAND && map.countNeighbors(x, y, Terrain.CITY) == 0) {
				return true;
			}
		}
		return false;
	}

}
