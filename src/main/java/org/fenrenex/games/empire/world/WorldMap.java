/*
 * Stores one terrain value per sector of a wrapping world and offers neighborhood counts, merging,
 * ASCII rendering and port placement on top of that array. Coordinate reads and writes pass
 * through WorldInfo.indexOf, so they wrap the same way. generate keeps trying start points for
 * placePorts until it finds a large enough ocean and then turns the cities on that ocean's shore
 * into ports.
 */
package org.fenrenex.games.empire.world;

import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Rectangle;

/**
 * A map of the world, from the point of view of one player.
 * <p>
 * Because of the user's limited knowledge of the world, there may be unknown
 * sectors. So in addition to land and sea, there is another terrain piece,
 * "unknown".
 */
public class WorldMap implements Serializable {

	private static final long serialVersionUID = -28408038863773749L;

	private WorldInfo worldInfo;

	private int width;

	private int height;

	/**
	 * Row-major, one entry per sector, indexed the same way as WorldInfo.indexOf.
	 */
	private Terrain[] sectors;

	public WorldMap(WorldInfo worldInfo) {
		this.worldInfo = worldInfo;
		width = worldInfo.getWidth();
		height = worldInfo.getHeight();
		int sectorCount = width * height;
		sectors = new Terrain[sectorCount];
		fill(Terrain.UNKNOWN);
	}

	public WorldMap() {
	}

	public void copyFrom(WorldMap source) {
		// Copies only between maps with equal dimensions, which makes the two arrays the same
		// length.
		if (!worldInfo.equals(source.worldInfo)) {
			throw new RuntimeException("info mismatch: " + worldInfo + " != "
					+ source.worldInfo);
		}
		for (int i = 0; i < sectors.length; i++) {
			sectors[i] = source.sectors[i];

		}
	}

	public void fill(Terrain terrain) {
		Arrays.fill(sectors, terrain);
	}

	public WorldInfo getInfo() {
		return worldInfo;
	}

	public Terrain getTerrain(Location location) {
		return getTerrain(location.getSectorIndex());
	}

	public Terrain getTerrain(int x, int y) {
		return getTerrain(worldInfo.indexOf(x, y));
	}

	public void setTerrain(Location location, Terrain terrain) {
		setTerrain(location.getX(), location.getY(), terrain);
	}

	public void setTerrain(int x, int y, Terrain terrain) {
		setTerrain(worldInfo.indexOf(x, y), terrain);
	}

	public Terrain getTerrain(int sectorIndex) {
		return sectors[sectorIndex];
	}

	public void setTerrain(int sectorIndex, Terrain terrain) {
		sectors[sectorIndex] = terrain;
	}

	/**
	 * Wraps the rectangle's start forward with %, takes the stronger of the two terrains in each
	 * sector (see mergeTerrain), and writes only when that changes the value here.
	 */
	public void copyArea(WorldMap from, Rectangle area) {
		int h = worldInfo.getHeight();
		int w = worldInfo.getWidth();
		int left = area.getX();
		int top = area.getY();
		int width = area.getWidth();
		int height = area.getHeight();
		for (int deltaY = 0; deltaY < height; deltaY++) {
			int y = (top + deltaY) % h;
			for (int deltaX = 0; deltaX < width; deltaX++) {
				int x = (left + deltaX) % w;
				Terrain fromTerrain = from.getTerrain(x, y);
				Terrain thisTerrain = getTerrain(x, y);
				Terrain newTerrain = mergeTerrain(fromTerrain, thisTerrain);
				if (newTerrain != thisTerrain) {
					setTerrain(x, y, newTerrain);
				}
			}
		}
	}

	/**
	 * CITY wins over PORT, which wins over LAND. Otherwise b is kept unless it is UNKNOWN. For
	 * example, (SEA, UNKNOWN) gives SEA, (UNKNOWN, SEA) gives SEA, and (SEA, LAND) gives LAND.
	 */
	private Terrain mergeTerrain(Terrain a, Terrain b) {
		Terrain terrain;
		if (a == Terrain.CITY || b == Terrain.CITY) {
			terrain = Terrain.CITY;
		} else if (a == Terrain.PORT || b == Terrain.PORT) {
			terrain = Terrain.PORT;
		} else if (a == Terrain.LAND || b == Terrain.LAND) {
			terrain = Terrain.LAND;
		} else if (b == Terrain.UNKNOWN) {
			terrain = a;
		} else {
			terrain = b;
		}
		return terrain;
	}

	/**
	 * Renders the map as ascii.
	 */
	@Override
	public String toString() {
		return render(new Rectangle(worldInfo, 0, 0, worldInfo.getWidth(), worldInfo
				.getHeight()));
	}

	public String render(Rectangle rect) {
		StringBuilder builder = new StringBuilder();
		// Both bounds are inclusive, and coordinates past the edge wrap by %, so a rectangle that
		// crosses the border shows the far side.
		for (int y = rect.top(); y <= rect.bottom(); y++) {
			for (int x = rect.left(); x <= rect.right(); x++) {
				Terrain terrain = getTerrain(x % worldInfo.getWidth(), y
						% worldInfo.getHeight());
				int ch;
				switch (terrain) {
				case UNKNOWN:
					ch = '.';
					break;
				case CITY:
					ch = 'X';
					break;
				case PORT:
					ch = 'P';
					break;
				case LAND:
					ch = '*';
					break;
				case SEA:
					ch = '~';
					break;
				default:
					ch = '?';
				}
				builder.append((char) ch);
			}
			builder.append('\n');
		}
		return builder.toString();
	}

	/**
	 * Unlike countNeighbors, this does not wrap: neighbors outside the grid are skipped, so a
	 * corner sector has only three candidates.
	 */
	public int countNeighborsBounded(int x, int y, Terrain terrain) {
		int w = worldInfo.getWidth();
		int h = worldInfo.getHeight();
		int count = 0;
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				if (dy != 0 || dx != 0) {
					int xx = x + dx;
					int yy = y + dy;
					if (0 <= xx && xx < w && 0 <= yy && yy < h) {
						if (getTerrain(xx, yy) == terrain)
							count++;
					}
				}
			}
		}
		return count;
	}

	public int countInRadius(int x, int y, int radius, Terrain terrain) {
		int w = worldInfo.getWidth();
		int h = worldInfo.getHeight();
		int count = 0;
		for (int dy = -radius; dy <= radius; dy++) {
			for (int dx = -radius; dx <= radius; dx++) {
				if (dy != 0 || dx != 0) {
					// Adding w and h before % wraps both ways only while radius is at most the
					// dimension.
					if (getTerrain((x + dx + w) % w, (y + dy + h) % h) == terrain)
						count++;
				}
			}
		}
		return count;
	}

	/**
	 * Counts the eight surrounding sectors, wrapping at the edges.
	 */
	public int countNeighbors(int x, int y, Terrain terrain) {
		return countInRadius(x, y, 1, terrain);
	}

	/**
	 * Zeroes every slot, then tallies the eight wrapped neighbors. The array is indexed by Terrain
	 * ordinal, so it must be long enough for each terrain that appears.
	 */
	public void countTerrainTypes(int x, int y, int[] terrainCount) {

		for (int i = 0; i < terrainCount.length; i++) {
			terrainCount[i] = 0;
		}

		addTerrainTypes(x, y, terrainCount);
	}

	public void addTerrainTypes(int x, int y, int[] terrainCount) {
		int w = worldInfo.getWidth();
		int h = worldInfo.getHeight();
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				if (dy != 0 || dx != 0) {
					Terrain terrain = getTerrain((x + dx + w) % w, (y + dy + h)
							% h);
					terrainCount[terrain.ordinal()]++;
				}
			}
		}
	}

	public boolean isPort(int x, int y) {
		return getTerrain(x, y) == Terrain.PORT;
	}

	/**
	 * Searches for a large enough ocean and turns the cities on its shore into
	 * ports.
	 */
	public void generate() {
		int w = worldInfo.getWidth();
		int h = worldInfo.getHeight();

		// Fixed seeds make the sequence of start points deterministic: the first try is (24 % w,
		// 36 % h), and each later try steps by 17 and 23 with wrapping.
		int xx = 7;
		int yy = 13;

		// first place ports
		for (;;) {
			// Repeats until some start point lies in an ocean big enough for placePorts to accept.
			xx += 17;
			xx %= w;
			yy += 23;
			yy %= h;
			if (placePorts(xx, yy))
				break;
		}

	}

	/**
	 * Flood fills connected sea sectors. If at least 1/10 of the map size, than
	 * we have a large enough ocean.
	 * <p>
	 * Then set cities surrounding that ocean to "port".
	 * 
	 * @param xx
	 *            x coordinate to start flood fill
	 * @param yy
	 *            y coordinate to start flood fill
	 * 
	 * @return true if ocean is large enough to have ports around.
	 * 
	 */
	private boolean placePorts(int xx, int yy) {
		// Start points on land, cities or unknown sectors are rejected at once.
		if (getTerrain(xx, yy) != Terrain.SEA)
			return false;

		int w = worldInfo.getWidth();
		int h = worldInfo.getHeight();

		int sectorCount = worldInfo.getSize();
		BitSet ocean = new BitSet(sectorCount);
		BitSet shore = new BitSet(sectorCount);

		// Depth-first search with an explicit array stack. A sector is marked in ocean before it
		// is pushed, so each one is pushed at most once and sectorCount slots are always enough.
		int[] stack = new int[sectorCount];
		int top = 0;
		stack[top] = worldInfo.indexOf(xx, yy);
		ocean.set(stack[top]);

		while (top >= 0) {
			int i = stack[top--];
			int x = worldInfo.columnOf(i);
			int y = worldInfo.rowOf(i);
			for (int dy = -1; dy <= 1; dy++) {
				for (int dx = -1; dx <= 1; dx++) {
					if (dy != 0 || dx != 0) {
						// dx and dy swap roles here, but both run over -1..1, so all eight
						// neighbors are still visited, wrapped.
						int x2 = (x + dy + w) % w;
						int y2 = (y + dx + h) % h;
						int i2 = worldInfo.indexOf(x2, y2);
						Terrain terrain = getTerrain(i2);
						if (terrain == Terrain.SEA) {
							if (!ocean.get(i2)) {
								ocean.set(i2);
								stack[++top] = i2;
							}
						} else if (terrain == Terrain.CITY) {
							shore.set(i2);
						}
					}
				}
			}
		}

		// For example, a 100x60 world has 6000 sectors, so the ocean needs at least 600 connected
		// sea sectors; otherwise no ports are placed and the caller tries another start point.
		if (ocean.cardinality() < sectorCount / 10) {
			System.err.println("fail, ocean size: " + ocean.cardinality());
			return false;
		} else {
			for (int i2 = shore.nextSetBit(0); i2 >= 0; i2 = shore.nextSetBit(i2 + 1)) {
				setTerrain(i2, Terrain.PORT);
			}
			return true;
		}
	}
}
