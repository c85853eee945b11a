/*
 * Finds a path from a start location by first trying a straight walk toward the target, then
 * falling back to an A-star search on a grid that wraps at its edges. plan asks cachedPath for the
 * straight walk. That walk applies only to a UnitPathCost, and it is kept only if its endpoints
 * match and isValid accepts every step. Otherwise the search keeps open nodes in a PriorityQueue
 * ordered by estimate, an array from sector index to open node, and a BitSet of closed sectors. A
 * node passing isGoal becomes a path through buildPath; an exhausted queue yields null.
 */
package org.fenrenex.games.empire.geometry.planning;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.world.WorldInfo;

/**
 * An A-star path planner over the eight grid directions that first tries a straight-line path.
 * 
 */
public class ArrayPathPlanner implements PathPlanner {

	private boolean debug = false;

	/**
	 * Counters shared by all instances, bumped only when the cost is a UnitPathCost: a hit when
	 * the straight walk passes the checks, a miss otherwise.
	 */
	public static int cacheHits = 0;
	public static int cacheMisses = 0;

	/**
	 * Search record: cost is the summed edge cost from the start, steps the move count, and
	 * estimate the queue priority, which is cost plus the heuristic (only the heuristic for the
	 * start node).
	 */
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

	private final Location origin;

	private final WorldInfo worldInfo;

	/**
	 * The origin supplies the world dimensions and is used only to rotate the order in which
	 * neighbors are expanded.
	 */
	public ArrayPathPlanner(Location origin) {
		this.worldInfo = origin.getWorldInfo();
		this.origin = origin;
	}

	@Override
	public PlannedPath plan(Location start, PathCost cost) {
		PlannedPath path = cachedPath(start, cost);
		if (path != null) {
			return path;
		}

		Direction[] directions = Direction.values();
		int width = worldInfo.getWidth();
		int height = worldInfo.getHeight();

		if (debug) {
			System.err.println("PLAN PATH: " + start);
		}
		PriorityQueue<Node> open = new PriorityQueue<Node>(100);
		Node[] openMap = new Node[width * height];
		BitSet closed = new BitSet(width * height);
		{
			Node startNode = new Node();
			startNode.location = start;
			startNode.parent = null;
			startNode.steps = 0;
			startNode.cost = 0;
			startNode.estimate = cost.estimate(start, 0, 0);
			openMap[start.getSectorIndex()] = startNode;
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

			// A polled node leaves the open set; closed neighbors are skipped below, so an
			// expanded sector is not queued again.
			openMap[current.location.getSectorIndex()] = null;
			closed.set(current.location.getSectorIndex());

			int x = current.location.getX();
			int y = current.location.getY();
			// The direction from start to origin is tried first, then ordinals one, two and three
			// away on either side, then the one four away.
			int offset = start.directionTo(origin).ordinal();

			for (int i = 0; i < searchOrder.length; ++i) {
				// Adding searchOrder.length keeps the sum non-negative before the modulo: offset 2
				// with entry -3 gives 7, and offset 0 with -1 also gives 7.
				int di = searchOrder[i] + offset + searchOrder.length;
				Direction direction = directions[di % searchOrder.length];
				// Coordinates wrap: with width 100, x 0 and dx -1 gives (0 - 1 + 100) % 100 = 99.
				int nx = (x + direction.getDx() + width) % width;
				int ny = (y + direction.getDy() + height) % height;
				int index = worldInfo.indexOf(nx, ny);
				if (closed.get(index)) {
					continue;
				}
				Location neighbor = new Location(worldInfo, index);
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

				Node openNeighbor = openMap[neighbor.getSectorIndex()];
				// An open node at equal or lower cost wins; an open cost of 30 blocks a new route
				// costing 30 or 31.
				if (openNeighbor != null && openNeighbor.cost <= neighborCost) {
					// already reachable at no higher cost
					continue;
				}

				int steps = current.steps + 1;
				int estimate = cost.estimate(neighbor, steps, neighborCost);
				if (debug) {
					System.err.println("    cost heuristic: " + estimate);
				}
				// A MAX_VALUE estimate prunes the neighbor, and any open node for it is pulled
				// from the queue.
				if (estimate < Integer.MAX_VALUE) {
					Node newNode;
					if (openNeighbor == null) {
						newNode = new Node();
						newNode.location = neighbor;
						openMap[neighbor.getSectorIndex()] = newNode;
					} else {
						// The queue does not reorder when fields change, so the node is removed
						// before its estimate changes and re-added afterward.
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

	/**
	 * Follows parent links from the goal back to the start, then reverses the list so it runs from
	 * start to goal; the path cost is the goal node's accumulated cost.
	 */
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
			if (path == null) {
				// Derive the path in a straight line.
				Location target = unitPathCost.getTarget();
				// Steps in the direction of the target until isGoal holds, charging a flat 10 per
				// step; the real per-step rules are checked afterward by isValid.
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

	/**
	 * Replays each step through cost.cost with the step count from 0 and the running total, as the
	 * search passes them; any MAX_VALUE step rejects the path, and a one-location path passes.
	 */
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
	}

	/**
	 * Offsets added to the origin-facing ordinal, in expansion order.
	 */
	private static final int[] searchOrder = new int[] { 0, -1, +1, -2, +2, -3, +3, 4 };

}
