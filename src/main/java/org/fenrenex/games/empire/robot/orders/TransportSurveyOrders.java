/*
 * Drives a loaded transport each turn. execute first tries to put one cargo unit ashore on a
 * neighboring cell. If that fails and the transport has moves, it flees from nearby units of its
 * own type, sails toward an expansion target, or heads for the best scouting spot, in that order.
 * It returns COMPLETED once the cargo is empty or none of these steps applies. The attackContested
 * flag set at construction decides whether the first target search includes contested places.
 * onUnitUnloaded and hasMovesLeft read the same cargo state that execute checks.
 */
package org.fenrenex.games.empire.robot.orders;

import java.util.List;

import org.fenrenex.games.empire.UnitOrders;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.orders.AbstractUnitOrders;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.util.evaluators.ExpansionEvaluator;
import org.fenrenex.games.empire.util.evaluators.ScoutEvaluator;
import org.fenrenex.games.empire.util.evaluators.UnitBlockEvaluator;
import org.fenrenex.games.empire.util.predicates.IsUnitTypeOf;
import org.fenrenex.games.empire.util.predicates.IsWithinDistance;
import org.fenrenex.games.empire.util.predicates.UnitsWithMovesLeft;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.util.predicate.And;

/**
 * Survey orders.
 */
public class TransportSurveyOrders extends AbstractUnitOrders
{
	private static final long serialVersionUID = -8204526505928728932L;

	/**
	 * When false, moveToAttack first looks only at uncontested targets and widens the search to
	 * contested ones only if none are found.
	 */
	private boolean attackContested;

	/**
	 * Kept from construction and passed to findTarget.
	 */
	private Location center;

	public TransportSurveyOrders(PlayerIntel intel, Unit unit, Location center, boolean attackContested)
	{
		super(intel, unit);
		this.attackContested = attackContested;
		this.center = center;
	}

	/**
	 * Leaves attackContested false and center null.
	 */
	public TransportSurveyOrders()
	{
	}

	@Override
	public OrderStatus execute(UnitOrders unitOrders)
	{
		// The order of checks matters. Unloading is tried before the moves check, so cargo can
		// still leave a transport that has no moves left. DONE is returned only when nothing could
		// be unloaded.
		OrderStatus result;

		// Empty transports auto remove the orders
		if (unit.getCargo().isEmpty())
			result = OrderStatus.COMPLETED;

		// Try to deploy cargo somewhere
		else if (deployCargo(unitOrders))
			result = OrderStatus.OK;

		// Wait for moves
		else if (unit.getMovesLeft() == 0)
			result = OrderStatus.DONE;

		else
		{
			// Units of this transport's own type within distance 3 of its location count as
			// threats for flee.
			And<UnitIntel> predicate = new And<UnitIntel>(new IsWithinDistance(unit.getLocation(), 3), new IsUnitTypeOf(unit.getUnitType()));

			// Filters every unit intel the player holds; flee is tried only when at least one
			// matches.
			List<UnitIntel> similars = OrderPathHelper.filter(intel.getAllUnitIntels(), predicate);
			if (!similars.isEmpty() && flee(unitOrders, similars))
				result = OrderStatus.OK;
			else if (moveToAttack(unitOrders, getIntel().getWorldInfo().getRadius()))
				result = OrderStatus.OK;
			else if (moveToCenter(unitOrders))
				result = OrderStatus.OK;
			else
				result = OrderStatus.COMPLETED;
		}

		return result;
	}

	/**
	 * Go somewhere to attack.
	 */
	private boolean moveToAttack(UnitOrders queue, int radius)
	{
		PlayerIntel intel = getIntel();
		Unit unit = getUnit();

		boolean ok = true;

		// Try do find targets
		ExpansionEvaluator evaluator = new ExpansionEvaluator(intel, attackContested);
		// The search radius is the world radius taken from the player's world info.
		Location target = OrderPathHelper.findBestWithinRadius(getIntel(), getUnit().getLocation(), evaluator, radius);

		// Try contested
		if (target == null)
		{
			// If attackContested is already true, a retry would repeat the same search, so it is
			// skipped.
			if (!attackContested)
			{
				evaluator = new ExpansionEvaluator(intel, true);
				target = OrderPathHelper.findBestWithinRadius(getIntel(), getUnit().getLocation(), evaluator, radius);
			}

			if (target == null)
				ok = false;
		}

		// A target at distance 0 or 1 counts as reached, so the method reports false and execute
		// falls through to moveToCenter.
		if (ok)
			if (target.distance(unit.getLocation()) <= 1)
			{
				// Already at the target, have nothing to do
				ok = false;
			}
			else
			{
				// Travel on approximate route, safer
				PlannedPath pp = OrderPathHelper.planSectorPathForUnit(getIntel(), getUnit(), target, true, true);
				if (pp == null)
					ok = false;
				else
				{
					// The planned path is converted with the transport's remaining moves and
					// queued for the transport itself.
					queue.followPath(unit, pp.toPath(unit.getMovesLeft()));
				}
			}

		return ok;
	}

	/**
	 * Find a target
	 */
	private static Location findTarget(PlayerIntel intel, Unit unit, Location center, int radius)
	{
		// Scores locations relative to the unit's current location within the given radius; the
		// result is null when nothing qualifies.
		ScoutEvaluator evaluator = new ScoutEvaluator(intel, unit.getLocation());
		Location target = OrderPathHelper.findBestWithinRadius(intel, unit.getLocation(), evaluator, radius);
		return target;
	}

	/**
	 * Go to the best scouting target within the search radius
	 */
	private boolean moveToCenter(UnitOrders queue)
	{
		boolean ok = false;
		PlayerIntel intel = getIntel();
		Unit unit = getUnit();
		int radius = getIntel().getWorldInfo().getRadius();

		Location target = findTarget(intel, unit, center, radius);

		if (target != null)
		{
			// Planned with false as the first flag, unlike the attack and flee paths, which pass
			// true.
			PlannedPath pp = OrderPathHelper.planSectorPathForUnit(getIntel(), getUnit(), target, false, true);

			if (pp != null)
			{
				queue.followPath(unit, pp.toPath(unit.getMovesLeft()));
				ok = true;
			}
		}

		return ok;
	}

	/**
	 * Make sure the transport gets unloaded in the right places
	 */
	private boolean deployCargo(UnitOrders queue)
	{
		PlayerIntel intel = getIntel();
		Unit unit = getUnit();
		boolean ok = false;

		// Only cargo that still has moves can be unloaded this turn.
		List<Unit> candidates = getCargoWithMovesLeft();

		if (!candidates.isEmpty())
		{
			// The target is a single neighbor cell of the transport, scored with contested places
			// allowed.
			Location target = findSurveyLocation();
			if (target != null)
			{
				for (Unit cu : candidates)
				{
					// The target terrain is the same on every pass. On non-city terrain the first
					// candidate always goes, while on a port or city only the first candidate with
					// attacks left goes. At most one unit moves per call.
					Terrain t = intel.getTerrain(target);
					if (!t.isPortOrCity())
					{
						// For non-city terrain the unit steps one cell in the direction of the
						// target.
						Direction dir = unit.getLocation().directionTo(target);
						queue.moveInDirection(cu, dir);
						ok = true;
						// The unloaded unit continues surveying on its own
						cu.setOrders(new ArmySurveyOrders(intel, cu));
						break;
					}
					else if (cu.getAttacksLeft() > 0)
					{
						// For a port or city the unit is ordered straight onto the target, which
						// this branch allows only when it has an attack left.
						queue.moveTo(cu, target);
						ok = true;
						break;
					}
				}
			}
		}

		return ok;
	}

	/**
	 * Check if should flee, keeping in mind the threat.
	 */
	private boolean flee(UnitOrders queue, List<UnitIntel> threats)
	{
		boolean ok = false;

		// Threats. Go to the safest place in the naval movement range
		UnitBlockEvaluator evaluator = new UnitBlockEvaluator(intel, threats, Terrain.SEA, unit.getLocation());
		// Chooses among locations within the transport's remaining moves, using the player's
		// random source and an evaluator built from the threats on sea terrain, with 10 passed as
		// the last argument.
		Location safe = OrderPathHelper.bestRandomNeighbor(unit.getLocation(), unit.getMovesLeft(), intel.getRandom(), evaluator, 10);

		if (safe != null)
		{
			getLogger().debug("Trying to flee to %s", safe);

			PlannedPath pp = OrderPathHelper.planSectorPathForUnit(getIntel(), getUnit(), safe, true, true);

			if (pp == null)
				getLogger().debug("No path, not fleeing.");
			else
			{
				Path p = pp.toPath(unit.getMovesLeft());

				getLogger().debug("Fleeing using path %s", p);
				queue.followPath(unit, p);
				ok = true;
			}
		}

		return ok;
	}

	/**
	 * Get cargo with more moves left
	 */
	private List<Unit> getCargoWithMovesLeft()
	{
		return OrderPathHelper.filter(unit.getCargo(), new UnitsWithMovesLeft());
	}

	/**
	 * The place to undertake survey
	 */
	private Location findSurveyLocation()
	{
		PlayerIntel intel = getIntel();

		// Null when no neighbor qualifies; deployCargo and hasMovesLeft both depend on this.
		Location target = OrderPathHelper.findBestNeighbor(intel, getUnit().getLocation(), new ExpansionEvaluator(intel, true));

		return target;
	}

	@Override
	public void onUnitUnloaded(int cargo, int sourceTransport)
	{
		Unit myUnit = getUnit();
		// Clears these orders only when this transport was the source of the unload and its last
		// cargo unit has left.
		if (sourceTransport == myUnit.getId() && myUnit.getCargo().isEmpty())
			myUnit.clearOrders();
	}

	@Override
	public boolean hasMovesLeft()
	{
		// expansion only has moves left if the unit has moves left, or cargo
		// has move left AND find survey location is possible
		boolean hasMovesLeft = true;

		// Example: a transport with 0 moves, one army with moves left and a qualifying neighbor
		// returns true; without that neighbor it returns false.
		if (getUnit().getMovesLeft() <= 0)
			if (unit.getCargo().isEmpty())
				hasMovesLeft = false;
			else if (getCargoWithMovesLeft().isEmpty())
				hasMovesLeft = false;
			else if (findSurveyLocation() == null)
				hasMovesLeft = false;
		return hasMovesLeft;
	}

	@Override
	public String toString()
	{
		// Prints as survey true or survey false.
		return "survey " + attackContested;
	}
}
