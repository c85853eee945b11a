/*
 * Plans paths with the same A-star search as a grid planner, except that the steps out of each
 * location come from a NeighborSource and open nodes are found through a HashMap keyed by
 * Location. Before searching, plan tries a path stored in a static array shared by all instances.
 * If the slot is empty, it tries a straight walk to the target instead. Either path is taken only
 * if its endpoints match and every step passes the cost. After a search, cachePath stores some
 * UnitPathCost results for later calls.
 */
package org.fenrenex.games.empire.geometry.planning;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.world.WorldInfo;

/**
 * An A-star path planner that first tries a cached or straight-line path.
 * 
 */
public class CachingPathPlanner implements PathPlanner {

	private boolean debug = false;

	/**
	 * Statistics shared by every instance: hits and misses come from reads, while stores and
	 * overwrites of occupied slots come from writes.
	 */
	public static int cacheHits = 0;
	public static int cacheMisses = 0;
	public static int cacheStores = 0;
	public static int cacheReplacements = 0;
	
	/**
	 * Fixed table of 10000 slots indexed by cacheKey; unrelated start and cost pairs can share a
	 * slot, so a read entry is re-checked and a write simply overwrites.
	 */
	private final static PlannedPath[] pathCache = new PlannedPath[10000];
	
	public static class Node implements Comparable {

		public Location location;

		public Node parent;

		public int steps;

		public int cost;

		public int estimate;

		@Override
		public int compareTo(Object o) {
			Node other = (Node) o;
			return compareEstimate(other);
		}

		public int compareEstimate(Node other) {
			return estimate < other.estimate ? -1 : estimate > other.estimate ? 1 : 0;
		}

	}

	private final NeighborSource neighbors;
	
	public CachingPathPlanner(NeighborSource neighbors) {
		assert neighbors != null;

		this.neighbors = neighbors;
	}

	@Override
	public PlannedPath plan(Location start, PathCost cost) {
		PlannedPath path = cachedPath(start, cost);
		if (path != null) {
			return path;
		}
		if (debug) {
			System.err.println("PLAN PATH: " + start);
		}
		PriorityQueue<Node> open = new PriorityQueue<Node>(100);
		// Keyed by Location, so lookups rely on its equals and hashCode.
		Map<Location, Node> openMap = new HashMap<Location, Node>();
		WorldInfo worldInfo = start.getWorldInfo();
		BitSet closed = new BitSet(worldInfo.getHeight() * worldInfo.getWidth());
		{
			Node startNode = new Node();
			startNode.location = start;
			startNode.parent = null;
			startNode.steps = 0;
			startNode.cost = 0;
			startNode.estimate = cost.estimate(start, 0, 0);
			openMap.put(start, startNode);
			open.offer(startNode);
		}
		while (!open.isEmpty()) {
			Node current = open.poll();
			if (debug) {
				System.err.println("contemplating open node: " + current.location);
			}
			if (cost.isGoal(current.location)) {
				path = buildPath(current);
				if (debug) {
					System.err.println("path found: " + path);
				}
				cachePath(start, cost, path);
				return path;
			}

			openMap.remove(current.location);
			closed.set(current.location.getSectorIndex());

			// The source decides which locations count as one step from here, and the cost still
			// judges each of them.
			List<Location> neighborslist = neighbors.neighbors(current.location);
			for (Location neighbor : neighborslist) {
				if (closed.get(neighbor.getSectorIndex())) {
					if (debug) {
						System.err.println("already closed: " + neighbor);
					}
					continue;
				}
				int moveCost = cost.cost(current.location, neighbor, current.steps, current.cost);
				if (moveCost == Integer.MAX_VALUE) {
					// this is not allowed
					if (debug) {
						System.err.println("unreachable node: " + neighbor);
					}
					closed.set(current.location.getSectorIndex());
					continue;
				}
				if (debug) {
					System.err.println("Cost from " + current.location + " to " + neighbor + ": " + moveCost);
				}
				int neighborCost = current.cost + moveCost;

				Node openNeighbor = openMap.get(neighbor);
				if (openNeighbor != null && openNeighbor.cost <= neighborCost) {
					// already reachable at no higher cost
					continue;
				}

				int steps = current.steps + 1;
				int estimate = cost.estimate(neighbor, steps, neighborCost);
				if (debug) {
					System.err.println("    cost heuristic: " + estimate);
				}
				if (estimate < Integer.MAX_VALUE) {
					Node newNode;
					if (openNeighbor == null) {
						newNode = new Node();
						newNode.location = neighbor;
						openMap.put(neighbor, newNode);
					} else {
						open.remove(openNeighbor);
						newNode = openNeighbor;
					}

					newNode.parent = current;
					newNode.steps = steps;
					newNode.cost = neighborCost;
					newNode.estimate = neighborCost + estimate;
					open.add(newNode);
				} else if (openNeighbor != null) {
					open.remove(openNeighbor);
				}
			}
		}
		return null;
	}

	private PlannedPath buildPath(Node current) {
		List<Location> locations = new ArrayList<Location>();
		Node node = current;
		do {
			locations.add(node.location);
			node = node.parent;
		} while (node != null);
		Collections.reverse(locations);
		PlannedPath path = new PlannedPath(locations, current.cost);
		return path;
	}

	private PlannedPath cachedPath(Location start, PathCost cost) {
		PlannedPath path = null;
		if (cost instanceof UnitPathCost) {
			UnitPathCost unitPathCost = (UnitPathCost) cost;
			// A slot holding a path for another start or target fails matchesEndpoints, and a
			// stored path whose steps the cost now forbids fails isValid; either way plan runs the
			// search.
			int key = cacheKey(start, cost);
			path = pathCache[key];
			if (path == null) {
				// Derive the path in a straight line.
				Location target = unitPathCost.getTarget();
				List<Location> locations = new ArrayList<Location>(start.distance(target));
				locations.add(start);
				int cost1 = 0;
				Location current = start;
				while (!cost.isGoal(current)) {
					current = current.neighbor(current.directionTo(target));
					locations.add(current);
					cost1 += 10;
				}
				path = new PlannedPath(locations, cost1);
			}
			if (path != null && matchesEndpoints(start, unitPathCost, path) && isValid(unitPathCost, path)) {
				cacheHits++;
			} else {
				cacheMisses++;
				path = null;
			}
		}
		return path;
	}

	private boolean matchesEndpoints(Location start, UnitPathCost cost, PlannedPath plannedPath) {
		Location target = cost.getTarget();
		return start.equals(plannedPath.getStart()) && target.equals(plannedPath.getEnd());
	}

	private boolean isValid(PathCost cost, PlannedPath plannedPath) {
		List<Location> locations = plannedPath.getLocations();
		Location previous = locations.get(0);
		int size = plannedPath.size();
		int totalCost = 0;
		for (int i = 1, steps = 0; i < size; i++, steps++) {
			Location current = locations.get(i);			
			int edgeCost = cost.cost(previous, current, steps, totalCost);
			if (edgeCost == Integer.MAX_VALUE) {
				// this is invalid, abort immediately
				return false;
			} else {
				totalCost += edgeCost;
			}
			previous = current;
		}
		return true;
	}

	private void cachePath(Location start, PathCost cost, PlannedPath path) {
		if (!(cost instanceof UnitPathCost))
			return;

		// Only paths whose move count equals the starting estimate are stored: for a UnitPathCost
		// that is the distance, less one when adjacent, so a distance of 5 needs 6 locations, or 5
		// when adjacent.
		int idealLength = cost.estimate(start, 0, 0);
		if (path.size()!=idealLength+1)
			return;
		
		int key = cacheKey(start, cost);
		if (pathCache[key] != null) {
			cacheReplacements++;
		}
		pathCache[key] = path; 
		cacheStores++;
	}

	/**
	 * Mixes the cost's and start's hashes in the style of a 31-based hashCode, masks to 28 bits so
	 * the value is non-negative, then reduces it modulo the table: a masked 123456 lands in slot
	 * 3456.
	 */
	private int cacheKey(Location start, PathCost cost) {
		int result = 1;
		result = 31 * result + ((cost == null) ? 0 : cost.hashCode());
		result = 31 * result + ((start != null) ? start.hashCode() : 0);
		return Math.abs(result&0x0FFFFFFF) % pathCache.length;
	}

}
