/*
 * Runs the rules of a turn-based, multi-player empire game on a shared World, with one WorldIntel
 * per player that holds what that player knows. Each change of state is reported as events, and
 * fireEvent sends each event only to the listener list of the player it is fired for. A move order
 * first passes checkMoveBlocked. Then a helper is chosen by where the unit stands (on the map, in
 * a city or on a transport) and where it goes, and the helper updates the visibility and sonar
 * matrices. Those updates discover sectors, spot units or turn them into ghosts, and detect city
 * captures. The per-player enemyDiscovered and cityDiscovered flags are set during these updates,
 * and abortIfBlocked reads them to stop a path early. A turn runs startTurn (clear ghosts, refresh
 * units, produce and repair), then orders, then endTurn (drop stale tracking, burn fuel on idle
 * units), and nextTurn advances the counter.
 */
package org.fenrenex.games.empire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.event.ActionFailed;
import org.fenrenex.games.empire.event.CityAttacked;
import org.fenrenex.games.empire.event.CityCaptured;
import org.fenrenex.games.empire.event.CityEntered;
import org.fenrenex.games.empire.event.CityLeft;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.event.EmpireEventListener;
import org.fenrenex.games.empire.event.FuelSpent;
import org.fenrenex.games.empire.event.GhostDisappeared;
import org.fenrenex.games.empire.event.MoveSpotted;
import org.fenrenex.games.empire.event.ProductQueueChange;
import org.fenrenex.games.empire.event.ProgressChanged;
import org.fenrenex.games.empire.event.SectorDiscovered;
import org.fenrenex.games.empire.event.TurnEnded;
import org.fenrenex.games.empire.event.TurnStarted;
import org.fenrenex.games.empire.event.UnitAppeared;
import org.fenrenex.games.empire.event.UnitAttacked;
import org.fenrenex.games.empire.event.UnitDestroyed;
import org.fenrenex.games.empire.event.UnitDisappeared;
import org.fenrenex.games.empire.event.UnitLoaded;
import org.fenrenex.games.empire.event.UnitMoved;
import org.fenrenex.games.empire.event.UnitProduced;
import org.fenrenex.games.empire.event.UnitPromoted;
import org.fenrenex.games.empire.event.UnitRepaired;
import org.fenrenex.games.empire.event.UnitUnloaded;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitCombatRule;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.unit.UnitWeight;
import org.fenrenex.games.empire.util.predicates.IsUnitVisiblePredicate;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.World;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.games.empire.world.WorldIntel;
import org.fenrenex.games.empire.world.WorldMap;
import org.fenrenex.games.empire.world.WorldMatrix;
import org.fenrenex.util.RandomGenerator;

/**
 * The UnitOrders overrides (followPath, attackUnit, moveInDirection, moveTo, setRemainingMoves)
 * are the order entry points, and each one delegates to the private move, load and combat helpers
 * below.
 */
public class EmpireEngine implements UnitOrders {

    /**
     * The current turn is passed to world.moveUnit and Unit.moveTo as the unit's last-move turn,
     * and endTurn compares that turn with this value to find units that stayed idle.
     */
    private int turn;

    /**
     * Percentage threshold for conquering a city: a roll of random.nextInt(100) above it makes the
     * attempt fail. The field is public and mutable, so the odds can change between attacks.
     */
    public int baseCityDefense = 50;

    /**
     * Holds the player whose turn startTurn began most recently.
     */
    private int currentPlayer;

    private final EmpireConfiguration configuration;

    private final int playerCount;

    private final World world;

    private final WorldIntel[] intels;

    private final RandomGenerator random;

    /**
     * Holds one set of unit ids per player, supplied by the caller and changed in place. It
     * records the submerged units each player has seen, which lets isUnitSpotted keep them visible
     * and stops spotEnemy from reporting them again.
     */
    private final Set<Integer>[] trackedUnitIds;

    /**
     * Holds one visibility test per player, built once from that player's visibility and sonar
     * matrices, so later matrix changes are seen through the same objects.
     */
    private final IsUnitVisiblePredicate[] visibilityPredicates;

    private final PriorityListenerList<EmpireEventListener>[] eventDispatchers;

    /**
     * Per-player flags, cleared before each path step and before a move off a transport.
     * addUnitIntel sets the first one when a new unit is spotted, and sector discovery sets the
     * second one when a city or port sector is found.
     */
    private final boolean[] enemyDiscovered;

    private final boolean[] cityDiscovered;

    /**
     * Holds the unit cap the configuration derives from the world's dimensions info. startTurn
     * stops city production from adding units once a player reaches it.
     */
    private final int unitLimit;

    /**
     * Holds each player's production weighting, taken from that player's intel productivity and
     * handed to City.produce every turn.
     */
    private final UnitWeight[] productionPolicies;

    public EmpireEngine(EmpireConfiguration configuration, World world, WorldIntel[] worldIntels, Set<Integer>[] trackedUnitIds,
                        RandomGenerator random) {
        // The player count comes from the length of the intel array, so trackedUnitIds and every
        // per-player array below must hold at least that many entries.
        this.configuration = configuration;
        this.playerCount = worldIntels.length;
        this.world = world;
        this.intels = worldIntels;
        this.trackedUnitIds = trackedUnitIds;
        this.random = random;

        visibilityPredicates = new IsUnitVisiblePredicate[playerCount];
        for (int n = 0; n < playerCount; n++) {
            visibilityPredicates[n] =
                new IsUnitVisiblePredicate(n, getVisibilityMatrix(n), getSightMatrix(n));
        }

        // A generic array cannot be created directly, so a raw array is filled with one typed
        // listener list per player.
        eventDispatchers = new PriorityListenerList[playerCount];
        for (int n = 0; n < playerCount; n++) {
            eventDispatchers[n] = new PriorityListenerList<EmpireEventListener>(EmpireEventListener.class);
        }

        enemyDiscovered = new boolean[playerCount];
        cityDiscovered = new boolean[playerCount];

        unitLimit = configuration.getMaxUnitCount(world.getWorldInfo());

        productionPolicies = new UnitWeight[playerCount];
        for (int n = 0; n < playerCount; n++) {
            productionPolicies[n] = worldIntels[n].getProductivity();
        }

    }

    public WorldMatrix getVisibilityMatrix(int playerId) {
        return world.getVisibilityMatrix(playerId);
    }

    public WorldMatrix getSightMatrix(int playerId) {
        return world.getSonarMatrix(playerId);
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public int getTurn() {
        return turn;
    }

    /**
     * Subscribes a listener to one player's events. The Handle returned by the listener list is
     * how the caller later refers to that subscription.
     */
    public Handle getEventQueue(int playerId, EmpireEventListener eventListener) {
        return eventDispatchers[playerId].subscribe(eventListener);
    }

    private void fireEvent(int playerId, EmpireEvent event) {
        // The proxy from the listener list delivers the event to the listeners subscribed for this
        // player.
        eventDispatchers[playerId].getProxy().onEvent(event);
    }

    public void loadWorldMap(WorldMap worldMap) {
        // After a new map is loaded every intel is cleared, so players start with no known sectors
        // and discovery events are fired again as units reveal the map.
        world.loadMap(worldMap);
        // make sure players know nothing of the world
        for (WorldIntel intel : intels)
            intel.clear();

    }

    /**
     * Gives each player one start city by sampling random cities and keeping the sample whose
     * nearest already-chosen start city is farthest away. The chosen city is removed from the
     * pool, so two players never share a start city.
     */
    public void placeStartCities() {
        // place the start cities
        List<City> availableCities = new ArrayList<City>(world.getCities());
        List<Location> startLocations = new ArrayList<Location>();
        final int count = availableCities.size();
        // The number of samples per player is fixed from the initial pool size. For example, 10
        // cities give 5 draws per player, and draws may repeat the same index.
        int maxPicks = count / 2;

        for (int player = 0; player < playerCount; player++) {
            City bestCity = null;
            int maxDistance = Integer.MIN_VALUE;
            int bestIndex = -1;
            for (int iteration = 0; iteration < maxPicks; iteration++) {
                int index = random.nextInt(availableCities.size());
                City newCity = availableCities.get(index);
                // For the first player startLocations is empty, so distance stays at
                // Integer.MAX_VALUE and beats MIN_VALUE. The first player therefore takes the
                // first city drawn.
                int distance = Integer.MAX_VALUE;
                for (Location location : startLocations) {
                    int d = location.distance(newCity.getLocation());
                    distance = Math.min(distance, d);
                }
                if (distance > maxDistance) {
                    maxDistance = distance;
                    bestCity = newCity;
                    bestIndex = index;
                }
            }
            // bestIndex stays -1 only when maxPicks is 0, which happens when the world has fewer
            // than two cities. remove(-1) then throws IndexOutOfBoundsException.
            availableCities.remove(bestIndex);
            setCityOwner(bestCity, player);
            // New owners start by producing the first configured unit type, which is the same
            // default that conquerCity uses.
            setProductionQueue(bestCity, new UnitType[] { configuration.getUnitTypes().get(0) });
            startLocations.add(bestCity.getLocation());
        }
    }

    public void nextTurn() {
        turn++;
    }

    /**
     * Prepares the given player's turn. Ghosts kept by the other players are dropped, this
     * player's units are refreshed, and from turn 1 onward owned cities produce units and repair
     * units of this player stationed inside them.
     */
    public void startTurn(int player) {
        this.currentPlayer = player;

        // remove ghosts
        for (int n = 0; n < playerCount; n++) {
            if (n == player)
                continue;
            // Iterates a copy because removeGhost changes the ghost list.
            for (UnitIntel ghost : new ArrayList<UnitIntel>(intels[n].getGhosts())) {
                int id = ghost.getId();
                intels[n].removeGhost(id);
                fireEvent(n, new GhostDisappeared(id));
            }
        }

        // refresh units
        for (Unit unit : world.getPlayerUnits(player))
            unit.refresh();

        // refresh cities
        if (turn > 0) {
            // The unit count is read once before the city loop, so units produced in this loop do
            // not change the limit flag passed to later cities.
            int unitCount = world.getPlayerUnits(player).size();
            for (City city : world.getCities()) {
                if (city.getOwner() != player)
                    continue;
                // City.produce returns the finished type, or null when nothing is completed this
                // turn. ProgressChanged is fired in both cases.
                UnitType type = city.produce(turn, productionPolicies[player], unitCount < unitLimit);
                fireEvent(player, new ProgressChanged(city.getLocation(), city.getProgress()));
                if (type != null) {
                    Unit unit = createUnit(type, city.getOwner());
                    deployUnit(city, unit);
                }
                // Units of other players may sit in a city's unit list, and only this player's own
                // units are repaired.
                for (Unit unit : city.getUnits()) {
                    if (unit.getOwner() != player)
                        continue;
                    repairUnit(unit);
                }
            }
        }

        fireEvent(player, new TurnStarted(turn));
    }

    /**
     * Heals one hitpoint per call, up to the unit type's maximum. A unit at 7 of 10 goes to 8, and
     * a unit already at 10 stays unchanged and fires no event.
     */
    private void repairUnit(Unit unit) {
        int hitpoints = unit.getHitpoints();
        int maxHitpoints = unit.getUnitType().getHitpoints();
        if (hitpoints < maxHitpoints) {
            hitpoints++;
            unit.setHitpoints(hitpoints);
            fireEvent(unit.getOwner(), new UnitRepaired(unit.getId(), hitpoints));
        }
    }

    /**
     * Puts a new unit inside the city instead of on the map, so it gets no sector and no
     * visibility of its own until it leaves the city.
     */
    private void deployUnit(City city, Unit unit) {
        unit.setCity(city);
        city.addUnit(unit);
        fireEvent(unit.getOwner(), new UnitProduced(city.getLocation(), unit.getUnitType(), unit.getId()));
    }

    /**
     * Finishes the player's turn. Tracked ids with no remaining intel are dropped, then fuel is
     * burned for units that did not move this turn and are neither in a city nor on a transport.
     */
    public void endTurn(int player) {
        // stop tracking units that are no longer in the player's intel
        List<Integer> updatedTracked = new ArrayList<Integer>();
        for (int id : getTrackedUnits(player)) {
            if (intels[player].getUnitById(id) == null)
                updatedTracked.add(id);
        }
        for (Integer id : updatedTracked)
            removeTrackedUnit(player, id);

        // deplete fuel for all inactive units
        List<Unit> units = new ArrayList<Unit>(world.getPlayerUnits(player));
        for (Unit unit : units) {
            if (unit.getLastMove() < turn && unit.getCity() == null && unit.getTransport() == null) {
                int fuelLoss = unit.getUnitType().getFuelLossOnInactivity();
                if (fuelLoss > 0) {
                    // Fuel is clamped at zero, but the event reports the full loss: with 3 fuel
                    // and a loss of 5, fuel becomes 0 and FuelSpent still carries 5.
                    unit.setFuelLeft(Math.max(0, unit.getFuelLeft() - fuelLoss));
                    fireEvent(player, new FuelSpent(unit.getId(), fuelLoss));
                    checkFuelDepletion(unit);
                }
            }
        }

        fireEvent(player, new TurnEnded());
    }

    public void setProductionQueue(City city, UnitType[] plan) {
        city.setProductQueue(Arrays.asList(plan));
        fireEvent(city.getOwner(), new ProductQueueChange(city.getLocation(), plan));
    }

    @Override
    public boolean followPath(Unit unit, Path path) {
        boolean unitAlive = false;
        int player = unit.getOwner();
        boolean blocked = false;
        for (int n = 0; n < path.size() && !blocked; n++) {
            // The flags are cleared before every step, so only discoveries made by this step can
            // stop the path.
            enemyDiscovered[player] = false;
            cityDiscovered[player] = false;
            if (!moveUnit(unit, path.getStep(n)))
                break;
            blocked |= abortIfBlocked(unit);
        }
        if (!blocked)
            unitAlive = true;
        return unitAlive;
    }

    /**
     * Reports the first stop reason that applies, checked in the order destroyed, enemy found,
     * city found. It returns true if any of them applies.
     */
    private boolean abortIfBlocked(Unit unit) {
        boolean result = true;
        int player = unit.getOwner();
        if (world.getUnit(unit.getId()) == null)
            fireEvent(player, new ActionFailed(unit.getId(), ActionFailed.Reason.DESTROYED));
        else if (enemyDiscovered[player])
            fireEvent(player, new ActionFailed(unit.getId(), ActionFailed.Reason.ENEMY_DISCOVERED));
        else if (cityDiscovered[player])
            fireEvent(player, new ActionFailed(unit.getId(), ActionFailed.Reason.CITY_DISCOVERED));
        else
            result = false;

        return result;
    }

    /**
     * Moves one sector in the given direction. A unit on a transport is refused outright.
     * Otherwise the helper is chosen by whether the unit is in a city and whether the target
     * sector holds a city, and fuel depletion is checked after the attempt, even when the attempt
     * failed.
     */
    public boolean moveUnit(Unit unit, Direction direction) {
        Location dest = unit.getLocation().neighbor(direction);
        Terrain destTerrain = world.getMap().getTerrain(dest);

        boolean moved;

        // A loaded unit cannot move through this method, and it gets no ActionFailed event.
        // Leaving a transport goes through moveInDirection.
        if (unit.getTransport() != null) {
            moved = false;
        } else {
            City destCity = null;
            if (destTerrain.isPortOrCity()) {
                destCity = world.getCityAt(dest);
            }

            if (unit.getCity() == null) {
                if (destCity == null)
                    moved = tryMove(unit, direction);
                else
                    moved = sailIntoCity(unit, direction, destCity);
            } else {
                if (destCity == null)
                    moved = departCity(unit, direction);
                else
                    moved = moveOutAndEnterCity(unit, direction, destCity);
            }

            // This can destroy a unit that is out of fuel or refuel one that is now in a city.
            // Callers must therefore re-read the unit from the world instead of assuming it still
            // exists.
            checkFuelDepletion(unit);
        }

        return moved;
    }

    @Override
    public boolean attackUnit(Unit unit, Unit enemy) {
        boolean moved = false;
        Location from = unit.getLocation();
        Location to = enemy.getLocation();
        if (!from.equals(to)) {
            Direction direction = from.directionTo(to);

            if (unit.getTransport() != null)
                moved = unloadAndLoad(unit, direction, enemy);
            else if (unit.getCity() != null)
                moved = leaveAndLoad(unit, direction, enemy);
            else
                moved = moveAndLoad(unit, direction, enemy);
        } else {
            // A unit in a city can share the target's location because the target is also counted
            // at the city location. Leaving and loading here costs no moves and fires no move
            // event.
            if (unit.getCity() != null) {
                leaveCity(unit);
                loadOnto(unit, enemy);
                moved = true;
            } else if (unit.getTransport() != null && unit.getTransport() != enemy) {
                unloadFromTransport(unit);
                loadOnto(unit, enemy);
                moved = true;
            }
        }
        return moved;
    }

    @Override
    public boolean moveInDirection(Unit unit, Direction direction) {
        Location unitLocation = unit.getLocation();
        boolean moved;
        if (direction != null) {
            Location targetLocation = unitLocation.neighbor(direction);
            City targetCity = world.getCityAt(targetLocation);

            if (targetCity == null)
                moved = moveFromTransport(unit, direction);
            else
                moved = unloadIntoCity(unit, direction, targetCity);
        } else {
            // A null direction requires the unit to be on a transport, because getTransport() is
            // dereferenced without a check.
            City city = unit.getTransport().getCity();
            if (city != null) {
                unloadFromTransport(unit);
                enterCity(unit, city);
                moved = true;
            } else
                moved = false;
        }
        return moved;
    }

    @Override
    public void moveTo(Unit unit, Location target) {
        Unit oldTransport = unit.getTransport();
        if (oldTransport != null) {
            unloadFromTransport(unit);
            addUnitToMap(unit);
        }

        City city = world.getCityAt(target);
        int cityOwner = city.getOwner();
        // A city with no owner has owner -1, so no one is credited with spotting the attacker.
        if (cityOwner >= 0)
            spotEnemy(cityOwner, unit);

        int player = unit.getOwner();
        List<Unit> defenderList = city.getUnits();
        if (defenderList.isEmpty()) {
            // An empty city falls only to unit types that can take cities. Any other unit just
            // records a failed attack and loses nothing.
            if (unit.getUnitType().isTakeCity()) {
                unit.setAttacksLeft(unit.getAttacksLeft() - 1);
                // conquer city
                int defenseLevel = baseCityDefense;
                if (world.getCityCount(player) < 3)
                    defenseLevel = 100;
                if (world.getCityCount(player) >= 3 && random.nextInt(100) > defenseLevel) {
                    recordCityAttack(unit, city, false, true);
                    destroyUnit(unit, DestructionCause.CITY_FAILED);
                } else {
                    conquerCity(unit, city);
                }
            } else
                recordCityAttack(unit, city, false, false);
        } else {
            // attack the defending unit
            Unit bestDefender = null;
            // A defender qualifies if the attacker has damage against its type or has any city
            // attack damage at all. In the second case every defender qualifies, and the strongest
            // by compareStrength is chosen.
            for (Unit defender : defenderList) {
                if (unit.getUnitType().getAttackDamage(defender.getUnitType()) != null
                    || unit.getUnitType().getCityAttackDamage() != null) {
                    if (bestDefender == null || defender.compareStrength(bestDefender) > 0) {
                        bestDefender = defender;
                    }
                }
            }
            // A failed attack is recorded only when no defender can be hit or resolveCombat
            // refuses the fight. A fought combat reports itself through UnitAttacked.
            if (bestDefender == null)
                recordCityAttack(unit, city, false, false);
            else if (!resolveCombat(unit, bestDefender))
                recordCityAttack(unit, city, false, false);
        }

        // containsUnit fails if the attacker died, and in that case there is nothing to reload.
        if (world.containsUnit(unit) && oldTransport != null) {
            removeUnitFromMap(unit);
            loadOnto(unit, oldTransport);
        }
    }

    /**
     * Builds one CityAttacked event and sends it to the attacker's owner and to the city's owner,
     * skipping an owner of -1.
     */
    private void recordCityAttack(Unit unit, City city, boolean success, boolean allUnitKnown) {
        UnitIntel idRecord = createUnitIntel(unit);
        CityAttacked unitAttacked =
            new CityAttacked(idRecord, city.getLocation(), success, allUnitKnown);
        int player = unit.getOwner();
        if (player != -1)
            fireEvent(player, unitAttacked);

        player = city.getOwner();
        if (player != -1)
            fireEvent(player, unitAttacked);
    }

    @Override
    public void setRemainingMoves(Unit unit, int defenderId) {
        resolveCombat(unit, world.getUnit(defenderId));
    }

    /**
     * Fights to the death in alternating rounds: the attacker strikes, and the defender strikes
     * back if it has a damage rule and the distance lies within its attack range. Hitpoints,
     * moves, combat stats and experience are updated, and the outcome goes to both owners and to
     * every player who can see either unit. The method returns false only when the attacker has no
     * damage rule at all.
     */
    public boolean resolveCombat(Unit attacker, Unit defender) {
        int defenderOwner = defender.getOwner();
        int attackerOwner = attacker.getOwner();

        spotEnemy(defenderOwner, attacker);

        UnitType attackerType = attacker.getUnitType();
        UnitType defenderType = defender.getUnitType();

        UnitCombatRule damageToDefender = attackerType.getAttackDamage(defenderType);
        // Without a rule against this defender type, the attacker falls back to its city attack
        // rule. If both rules are missing the combat is refused before anything changes.
        if (damageToDefender == null) {
            damageToDefender = attackerType.getCityAttackDamage();
            if (damageToDefender == null)
                return false;
        }

        UnitCombatRule damageToAttacker = defenderType.getDefenseDamage(attackerType);
        // A defender without a defense rule against the attacker uses its city defense rule, but
        // only while it sits in a city. Otherwise it cannot strike back.
        if (damageToAttacker == null && defender.getCity() != null)
            damageToAttacker = defenderType.getCityDefenseDamage();

        int attackerHP = attacker.getHitpoints();
        int defenderHP = defender.getHitpoints();

        Object attackerAnnotation = world.getUnitAnnotation(attacker.getId());
        Object defenderAnnotation = world.getUnitAnnotation(defender.getId());

        boolean attackerWinner;
        while (true) {
            // A defender annotated with World.MARKER loses all its hitpoints in the first round.
            // An attacker annotated with it deals no damage, so only the defender's return strikes
            // can end the loop.
            int loss = (defenderAnnotation == World.MARKER ? defenderHP
                : (attackerAnnotation == World.MARKER ? 0 : damageToDefender.resolve(attacker, defender, random)));
            defenderHP -= loss;
            if (defenderHP <= 0) {
                attackerWinner = true;
                defenderHP = 0;
                break;
            }

            // Without a return-strike rule, the loop repeats the attacker's strike until the
            // defender falls.
            if (damageToAttacker == null)
                continue;

            int distance = attacker.getLocation().distance(defender.getLocation());
            // Example: a defender with range 1 to 1 strikes back only at distance 1, so an
            // attacker at distance 2 takes no damage.
            if (distance < defenderType.getMinAttackRange() || distance > defenderType.getMaxAttackRange())
                continue;

            int attackLoss = damageToAttacker.resolve(defender, attacker, random);
            attackerHP -= attackLoss;
            if (attackerHP <= 0) {
                attackerWinner = false;
                attackerHP = 0;
                break;
            }
        }
        // Losses are measured from the hitpoints held before the fight, so they equal the total
        // damage dealt, capped at each unit's starting hitpoints.
        int defenderLoss = defender.getHitpoints() - defenderHP;
        int attackerLoss = attacker.getHitpoints() - attackerHP;
        defender.setHitpoints(defenderHP);
        attacker.setHitpoints(attackerHP);

        // Each combat costs the attacker one move, whether it wins or loses.
        attacker.setMovesLeft(attacker.getMovesLeft() - 1);

        UnitIntel attackedIntel = createUnitIntel(defender);
        UnitIntel attackerIntel = createUnitIntel(attacker);
        UnitAttacked unitAttacked =
            new UnitAttacked(attackerIntel, attackedIntel, defenderLoss, attackerLoss, attackerWinner);

        // An owner gets the event even while they cannot see the other unit, and any third player
        // gets it if it can see either combatant.
        for (int player = 0; player < playerCount; player++)
            if (player == attackerOwner || player == defenderOwner || isUnitSpotted(player, attacker)
                || isUnitSpotted(player, defender))
                fireEvent(player, unitAttacked);

        // Only a winning attacker spends an attack. The loser is destroyed, which also counts a
        // lost combat for its owner, and the winner gains experience equal to the hitpoints the
        // loser lost.
        if (attackerWinner) {
            attacker.setAttacksLeft(attacker.getAttacksLeft() - 1);
            destroyUnit(defender, DestructionCause.DEFENSE);
            intels[attackerOwner].setCombatsWon(intels[attackerOwner].getCombatsWon() + 1);
            addExperience(attacker, defenderLoss);
        } else {
            destroyUnit(attacker, DestructionCause.ATTACK);
            intels[defenderOwner].setCombatsWon(intels[defenderOwner].getCombatsWon() + 1);
            addExperience(defender, attackerLoss);
        }

        return true;
    }

    /**
     * Adds experience for units below level 2. Promotion happens when the total exceeds the type's
     * maximum hitpoints, and the excess is discarded: with max 10, xp 6 and a loss of 5, the total
     * 11 promotes the unit and xp becomes 0.
     */
    private void addExperience(Unit unit, int lossOfHP) {
        int level = unit.getLevel();
        if (level < 2) {
            int xp = unit.getXp() + lossOfHP;
            if (xp > unit.getUnitType().getHitpoints()) {
                unit.setXp(0);
                level++;
                unit.setLevel(level);
                UnitPromoted promotion = new UnitPromoted(unit.getId(), level);
                fireEvent(unit.getOwner(), promotion);
            } else
                unit.setXp(xp);
        }
    }

    /**
     * A unit counts as seen if the player's visibility test passes. A submerged unit the player
     * already tracks also stays seen while its sector has positive visibility for that player.
     */
    private boolean isUnitSpotted(int player, Unit unit) {
        boolean result = false;
        if (!visibilityPredicates[player].test(unit)) {
            UnitType unitType = unit.getUnitType();
            if (unitType.isSubmerged() && isTrackedUnit(player, unit.getId()))
                if (getVisibilityMatrix(player).getValue(unit.getLocation()) > 0)
                    result = true;
        } else
            result = true;
        return result;
    }

    /**
     * The new id is one above the world's highest id. initUnit then registers the unit, so the
     * next call yields a fresh id.
     */
    private Unit createUnit(UnitType type, int owner) {
        Unit unit = new Unit(type, world.getMaxUnitId() + 1, owner);
        initUnit(unit);
        return unit;
    }

    private void initUnit(Unit unit) {
        world.addUnit(unit);
        unit.refresh();
        unit.refuel();
    }

    /**
     * Adds a pre-built unit to the game. Inside a city it is deployed there, which requires the
     * player to own the city. Elsewhere it is announced, positioned on the map and shown to other
     * players who can see it.
     */
    void placeUnit(Unit unit, Location location) {
        initUnit(unit);
        City city = world.getCityAt(location);
        if (city == null) {
            fireEvent(unit.getOwner(), new UnitProduced(location, unit.getUnitType(), unit.getId()));
            unit.moveTo(location, turn);
            addUnitToMap(unit);
        } else {
            assert city.getOwner() == unit.getOwner();
            deployUnit(city, unit);
        }
    }

    /**
     * Puts the unit into its sector, spreads its visual and sonar range, and lets each other
     * player spot it. The location must already be set before the call.
     */
    private void addUnitToMap(Unit unit) {
        int id = unit.getOwner();
        UnitType type = unit.getUnitType();
        Location location = unit.getLocation();

        world.placeUnit(unit);

        int visualRange = type.getVisualRange();
        if (visualRange > 0)
            addVisibilityAt(location, id, visualRange);

        int sonarRange = type.getSonarRange();
        if (sonarRange > 0)
            addSightAt(location, id, sonarRange);

        for (int player = 0; player < playerCount; player++)
            if (player != id)
                spotUnit(player, unit);
    }

    /**
     * Takes the unit out of its sector and withdraws its ranges. Other players lose their intel of
     * it outright rather than keeping a ghost.
     */
    private void removeUnitFromMap(Unit unit) {
        int player = unit.getOwner();
        Location oldLocation = unit.getLocation();
        world.removeUnitFromSector(unit);
        UnitType type = unit.getUnitType();

        removeVisibilityAt(oldLocation, player, type.getVisualRange());
        removeSightAt(oldLocation, player, type.getSonarRange());

        for (int n = 0; n < playerCount; n++) {
            if (n != player) {
                UnitIntel foundUnit = intels[n].getUnitAt(oldLocation, unit.getId());
                if (foundUnit != null)
                    removeIntel(n, foundUnit, false);
            }
        }

    }

    /**
     * Removes a unit from the game. Cargo goes first: at sea it dies with the transport, and in a
     * city it is unloaded into that city. The destruction is then reported to the owner and to
     * every player holding intel of the unit, before the unit is detached from its transport,
     * sector and world.
     */
    public void destroyUnit(Unit unit, DestructionCause cause) {
        if (!unit.getCargo().isEmpty()) {
            if (unit.getCity() == null) {
                // A copy of the cargo list is iterated because each recursive destroyUnit call
                // unloads that unit from this transport.
                for (Unit loadedUnit : new ArrayList<Unit>(unit.getCargo()))
                    destroyUnit(loadedUnit, cause);
            } else {
                for (Unit loadedUnit : new ArrayList<Unit>(unit.getCargo())) {
                    unloadFromTransport(loadedUnit);
                    enterCity(loadedUnit, unit.getCity());
                }
            }
        }

        int player = unit.getOwner();

        // Only combat deaths count as lost combats. Fuel and city-assault deaths do not.
        switch (cause) {
        case ATTACK:
        case DEFENSE:
            intels[player].setCombatsLost(intels[player].getCombatsLost() + 1);
            break;
        default:
            break;
        }

        UnitDestroyed unitDestroyed = new UnitDestroyed(unit.getId());
        fireEvent(player, unitDestroyed);

        for (int n = 0; n < playerCount; n++) {
            if (n != player) {
                UnitIntel existingUnit = intels[n].getUnitById(unit.getId());
                if (existingUnit != null) {
                    intels[n].removeUnit(existingUnit);

                    fireEvent(n, unitDestroyed);
                }
            }
        }

        // This runs after the cargo handling, so a destroyed cargo unit is unloaded from its
        // transport before the transport itself is removed.
        if (unit.getTransport() != null)
            unit.getTransport().unloadCargo(unit);

        if (world.isUnitInSector(unit))
            removeUnitFromMap(unit);

        world.removeUnit(unit);

    }

    private boolean tryMove(Unit unit, Direction direction) {
        boolean success = true;
        if (checkMoveBlocked(unit, direction))
            success = false;
        else
            doMove(unit, direction, -1);

        return success;
    }

    /**
     * Moves a unit on the map to the neighbouring sector, charging moves and fuel. It shifts the
     * unit's ranges and updates each other player's view of the move. A moveCost of -1 means the
     * cost is taken from the destination terrain.
     */
    private void doMove(Unit unit, Direction direction, int moveCost) {
        Location dest = unit.getLocation().neighbor(direction);
        Terrain destTerrain = world.getMap().getTerrain(dest);

        int player = unit.getOwner();
        UnitType type = unit.getUnitType();

        if (moveCost == -1)
            moveCost = type.movementCost(destTerrain);

        Location oldLocation = unit.getLocation();
        // The world position changes before the ranges, so visibility checks made below already
        // see the unit at its destination.
        world.moveUnit(unit, dest, turn);

        unit.setMovesLeft(unit.getMovesLeft() - moveCost);

        consumeFuel(unit, type, moveCost);

        fireEvent(player, new UnitMoved(unit.getId(), direction, moveCost));

        type = unit.getUnitType();

        int visualRange = type.getVisualRange();
        // The range at the destination is added before the range at the origin is removed. Units
        // seen from the new position are spotted before units at the old edge lose their intel.
        addVisibilityAt(dest, player, visualRange);
        removeVisibilityAt(oldLocation, player, visualRange);

        int sonarRange = type.getSonarRange();
        addSightAt(dest, player, sonarRange);
        removeSightAt(oldLocation, player, sonarRange);

        for (int n = 0; n < playerCount; n++) {
            if (n != player) {
                UnitIntel foundUnit = intels[n].getUnitAt(oldLocation, unit.getId());
                // An observer who did not see the unit before but sees it now first gets intel at
                // the old location, then the move, so the unit appears to arrive from its origin.
                if (foundUnit == null) {
                    if (isUnitSpotted(n, unit)) {
                        addUnitIntel(n, unit, oldLocation);
                        recordMove(n, unit.getId(), direction, dest);
                    }
                } else {
                    recordMove(n, unit.getId(), direction, dest);
                    // An observer who can no longer see the unit after the move keeps it as a
                    // ghost at its last known sector.
                    if (!isUnitSpotted(n, unit))
                        removeIntel(n, foundUnit, true);
                }
            }
        }
    }

    /**
     * Charges moves and fuel and fires UnitMoved for moves that never use a map sector, such as
     * city to city or transport to city. No ranges change and no other player is told. A moveCost
     * of 0 makes the move free, and -1 takes the cost from the terrain.
     */
    private void updateAfterMove(Unit unit, Location oldLocation, Direction direction, int moveCost) {
        UnitType type = unit.getUnitType();
        Location dest = oldLocation.neighbor(direction);
        Terrain destTerrain = world.getMap().getTerrain(dest);

        if (moveCost == -1)
            moveCost = type.movementCost(destTerrain);

        unit.setMovesLeft(unit.getMovesLeft() - moveCost);

        consumeFuel(unit, type, moveCost);

        fireEvent(unit.getOwner(), new UnitMoved(unit.getId(), direction, moveCost));
    }

    /**
     * Moves a unit on the map next to the transport and boards it. The move is charged at city
     * terrain cost whatever the real terrain is, and the unit is then taken off the map and
     * loaded.
     */
    private boolean moveAndLoad(Unit unit, Direction direction, Unit transport) {
        boolean result;
        if (!canLoad(unit, transport))
            result = false;
        else {
            doMove(unit, direction, unit.getUnitType().movementCost(Terrain.CITY));

            removeUnitFromMap(unit);

            loadOnto(unit, transport);

            result = true;
        }
        return result;
    }

    /**
     * Places the unit at the city's location without putting it in a map sector. Callers add it to
     * the map if it is to stay outside.
     */
    private void leaveCity(Unit unit) {
        City city = unit.getCity();
        city.removeUnit(unit);
        unit.setCity(null);
        unit.moveTo(city.getLocation(), turn);
        fireEvent(unit.getOwner(), new CityLeft(unit.getId()));
    }

    /**
     * Entering a city clears the unit's map location and refuels it. The unit must already be off
     * the map, because the world sector is not touched here.
     */
    private void enterCity(Unit unit, City city) {
        city.addUnit(unit);
        unit.setCity(city);
        unit.clearLocation();
        unit.refuel();
        fireEvent(unit.getOwner(), new CityEntered(unit.getId()));
    }

    /**
     * A unit leaves its city and boards the adjacent transport as a free move. It never appears on
     * the map, so other players see nothing.
     */
    private boolean leaveAndLoad(Unit unit, Direction direction, Unit transport) {
        boolean result = false;
        if (!canLoad(unit, transport))
            result = false;
        else {
            Location initLocation = unit.getLocation();
            leaveCity(unit);
            updateAfterMove(unit, initLocation, direction, 0);
            loadOnto(unit, transport);
            result = true;
        }
        return result;
    }

    /**
     * The unit takes the transport's location but is not put into a map sector. Callers decide
     * whether to add it there.
     */
    private void unloadFromTransport(Unit unit) {
        Unit transport = unit.getTransport();
        transport.unloadCargo(unit);
        unit.setTransport(null);
        unit.moveTo(transport.getLocation(), turn);
        fireEvent(unit.getOwner(), new UnitUnloaded(unit.getId(), transport.getId()));
    }

    /**
     * The transport's type must accept the unit's type before the capacity of this particular
     * transport is checked. Each failure fires its own ActionFailed reason.
     */
    private boolean canLoad(Unit unit, Unit transport) {
        boolean result = false;

        int player = unit.getOwner();

        if (!transport.getUnitType().canCarry(unit.getUnitType()))
            fireEvent(player, new ActionFailed(unit.getId(), ActionFailed.Reason.CANNOT_LOAD));
        else if (!transport.canCarry(unit))
            fireEvent(player, new ActionFailed(unit.getId(), ActionFailed.Reason.TRANSPORT_FULL));
        else
            result = true;
        return result;
    }

    /**
     * Transfers a unit from one transport to an adjacent one as a free move without placing it on
     * the map.
     */
    private boolean unloadAndLoad(Unit unit, Direction direction, Unit transport) {
        boolean result = false;
        if (!canLoad(unit, transport))
            result = false;
        else {
            Location initLocation = unit.getLocation();
            unloadFromTransport(unit);
            updateAfterMove(unit, initLocation, direction, 0);
            loadOnto(unit, transport);
            result = true;
        }
        return result;
    }

    private void loadOnto(Unit unit, Unit transport) {
        transport.loadCargo(unit);
        unit.setTransport(transport);
        unit.clearLocation();
        unit.refuel();
        fireEvent(unit.getOwner(), new UnitLoaded(unit.getId(), transport.getId()));
    }

    /**
     * Moves a unit on the map into an adjacent owned city at port terrain cost. Vision is updated
     * as for a normal move, and the unit is then taken off the map and placed in the city.
     */
    private boolean sailIntoCity(Unit unit, Direction direction, City city) {
        boolean success = true;

        if (checkMoveBlocked(unit, direction))
            success = false;
        else {
            // checkMoveBlocked already refuses unfriendly cities, so the owner check here holds
            // whenever the move gets this far.
            assert unit.getOwner() == city.getOwner();

            Location unitLocation = unit.getLocation();
            Location cityLocation = city.getLocation();
            assert unitLocation.distance(cityLocation) == 1;

            doMove(unit, direction, unit.getUnitType().movementCost(Terrain.PORT));

            removeUnitFromMap(unit);
            enterCity(unit, city);
        }
        return success;
    }

    /**
     * Leaves the city onto an ordinary sector. The unit is first put on the map at the city's
     * location so that doMove can shift its ranges from there.
     */
    private boolean departCity(Unit unit, Direction direction) {
        City city = unit.getCity();
        assert city != null;

        boolean success = true;

        if (checkMoveBlocked(unit, direction))
            success = false;
        else {
            leaveCity(unit);
            addUnitToMap(unit);
            doMove(unit, direction, -1);
        }
        return success;
    }

    /**
     * Moves from one city directly into an adjacent city. The terrain cost is charged, but the
     * unit never occupies a map sector.
     */
    private boolean moveOutAndEnterCity(Unit unit, Direction direction, City city) {
        boolean result;
        if (checkMoveBlocked(unit, direction))
            result = false;
        else {
            Location initLocation = unit.getLocation();
            leaveCity(unit);
            updateAfterMove(unit, initLocation, direction, -1);
            enterCity(unit, city);
            result = true;
        }
        return result;
    }

    /**
     * Lands a unit from its transport onto a neighbouring sector. The discovery flags are cleared
     * first, so abortIfBlocked can report an enemy or city found by this landing, though its
     * result does not change the returned true.
     */
    private boolean moveFromTransport(Unit unit, Direction direction) {
        boolean result = false;
        if (!checkMoveBlocked(unit, direction)) {
            int player = unit.getOwner();
            enemyDiscovered[player] = false;
            cityDiscovered[player] = false;
            unloadFromTransport(unit);
            addUnitToMap(unit);
            doMove(unit, direction, -1);
            abortIfBlocked(unit);
            result = true;
        }
        return result;
    }

    /**
     * Unloads straight into an adjacent city, charging that city's terrain cost. The unit never
     * enters a map sector.
     */
    private boolean unloadIntoCity(Unit unit, Direction direction, City city) {
        boolean result;
        if (checkMoveBlocked(unit, direction))
            result = false;
        else {
            Location location = unit.getLocation();
            unloadFromTransport(unit);
            updateAfterMove(unit, location, direction, -1);
            enterCity(unit, city);
            result = true;
        }
        return result;
    }

    /** Checks the movement cost for the unit */
    private boolean checkMoveCost(Unit unit, Direction direction) {
        boolean blocked = true;
        Location location = unit.getLocation().neighbor(direction);
        int player = unit.getOwner();
        // check move cost, ignores enemies
        Terrain terrain = world.getMap().getTerrain(location);
        UnitType type = unit.getUnitType();
        int moveCost = type.movementCost(terrain);

        // A cost above the type's full movement can never be paid and is a terrain refusal. A cost
        // above what is left this turn is a moves refusal: with movement 3, cost 2 and 1 move
        // left, the reason is MOVES.
        if (moveCost > type.getMovement())
            fireEvent(player, new ActionFailed(unit.getId(), ActionFailed.Reason.TERRAIN));
        else if (moveCost > unit.getMovesLeft())
            fireEvent(player, new ActionFailed(unit.getId(), ActionFailed.Reason.MOVES));
        else
            blocked = false;
        return blocked;
    }

    /** Checks fuel for the unit */
    private boolean checkFuel(Unit unit, Direction direction) {
        boolean blocked;
        Location location = unit.getLocation().neighbor(direction);
        int player = unit.getOwner();
        // check fuel
        Terrain terrain = world.getMap().getTerrain(location);
        UnitType type = unit.getUnitType();
        int moveCost = type.movementCost(terrain);
        // Only fuelled types that survive running dry are stopped here. Example: with 1 fuel left
        // and a cost of 2 such a unit is refused, while a type destroyed on empty fuel may move
        // and is removed later by checkFuelDepletion.
        if (type.getFuel() > 0 && moveCost > unit.getFuelLeft() && !type.isDestroyOnOutOfFuel()) {
            fireEvent(player, new ActionFailed(unit.getId(), ActionFailed.Reason.FUEL));
            blocked = true;
        } else
            blocked = false;
        return blocked;
    }

    /**
     * Runs the move checks in a fixed order: terrain and moves, then city ownership, then fuel,
     * then enemies, then friendly stacking. Each refusal fires its own ActionFailed reason.
     */
    private boolean checkMoveBlocked(Unit unit, Direction direction) {
        boolean blocked;
        Location dest = unit.getLocation().neighbor(direction);
        int player = unit.getOwner();

        Terrain destTerrain = world.getMap().getTerrain(dest);

        if (checkMoveCost(unit, direction)) {
            blocked = true;
        } else if (destTerrain.isPortOrCity()) {
            Location cityLocation = dest;
            City destCity = world.getCityAt(cityLocation);
            if (destCity.getOwner() != player) {
                fireEvent(player, new ActionFailed(unit.getId(), ActionFailed.Reason.UNFRIENDLY_CITY));
                return true;
            } else {
                blocked = false;
            }
        } else if (checkFuel(unit, direction)) {
            blocked = true;
        } else if (hasEnemyUnits(dest, player)) {
            fireEvent(player, new ActionFailed(unit.getId(), ActionFailed.Reason.UNFRIENDLY_UNIT));
            return true;
        } else {
            List<Unit> units = world.getUnitsAt(dest);
            if (!units.isEmpty()) {
                // Enemies that are visible or already tracked are caught here through the first
                // unit in the sector, and the sector owner is taken from that unit.
                if (units.get(0).getOwner() != player) {
                    fireEvent(player, new ActionFailed(unit.getId(), ActionFailed.Reason.UNFRIENDLY_UNIT));
                    return true;
                } else if (!configuration.isAccessible(destTerrain)) {
                    fireEvent(player, new ActionFailed(unit.getId(), ActionFailed.Reason.FRIENDLY_UNIT));
                    return true;
                }

            }
            blocked = false;
        }
        return blocked;
    }

    private boolean hasEnemyUnits(Location dest, int player) {
        boolean enemyContact = false;
        for (Unit enemy : world.getUnitsAt(dest))
            enemyContact = (enemy.getOwner() != player ? spotEnemy(player, enemy) | enemyContact : enemyContact);
        return enemyContact;
    }

    /**
     * Reveals a submerged enemy the player is not yet tracking and returns true only in that case.
     * A credit player below 0, such as an unowned city's owner, is skipped.
     */
    private boolean spotEnemy(int creditPlayer, Unit enemy) {
        boolean result = false;
        if (creditPlayer >= 0 && enemy.getUnitType().isSubmerged() && !isTrackedUnit(creditPlayer, enemy.getId())) {
            addUnitIntel(creditPlayer, enemy, enemy.getLocation());
            result = true;
        }
        return result;
    }

    private void consumeFuel(Unit unit, UnitType type, int moveCost) {
        // A type with 0 fuel has no fuel limit. For other types the fuel is reduced by the move
        // cost and clamped at zero.
        if (type.getFuel() > 0)
            unit.setFuelLeft(Math.max(0, unit.getFuelLeft() - moveCost));

    }

    private void checkFuelDepletion(Unit unit) {
        // A unit in a city or on a transport is refilled every time this runs.
        if (unit.getCity() != null || unit.getTransport() != null) {
            unit.refuel();
        } else {
            if (unit.getUnitType().getFuel() > 0 && unit.getFuelLeft() <= 0) {
                UnitType type = unit.getUnitType();
                if (type.isDestroyOnOutOfFuel())
                    destroyUnit(unit, DestructionCause.FUEL);
            }
        }
    }

    /**
     * A successful assault consumes the attacking unit before the city changes hands. The new
     * owner is read from the unit object after it has left the world, and production is reset to
     * the default first unit type.
     */
    private void conquerCity(Unit unit, City city) {
        recordCityAttack(unit, city, true, true);
        destroyUnit(unit, DestructionCause.CITY_SUCCESS);
        setCityOwner(city, unit.getOwner());
        UnitType defaultType = configuration.getUnitTypes().get(0);
        setProductionQueue(city, new UnitType[] { defaultType });
    }

    /**
     * Changes a city's owner and clears its production queue. City counts and the one-sector view
     * around the city are adjusted, and an owner of -1 stands for no owner and is skipped.
     */
    void setCityOwner(City city, int newOwner) {
        Location location = city.getLocation();

        int oldOwner = city.getOwner();
        city.setOwner(newOwner);
        city.clearProductQueue();
        if (newOwner != -1) {
            addVisibilityAt(location, newOwner, 1);
            world.setCityCount(newOwner, world.getCityCount(newOwner) + 1);
        }

        // The old owner's view is removed only after the capture checks. The old owner still sees
        // the city sector, so it gets CityCaptured about its own loss.
        for (int n = 0; n < playerCount; n++)
            checkCityCapture(n, location);

        if (oldOwner != -1) {
            removeVisibilityAt(location, oldOwner, 1);
            world.setCityCount(oldOwner, world.getCityCount(oldOwner) - 1);
        }
    }

    /**
     * Raises the player's visibility around the location. Each location returned is then first
     * discovered and afterwards refreshed for units and captures.
     */
    private void addVisibilityAt(Location location, int player, int intensity) {
        WorldMatrix visibilityMatrix = getVisibilityMatrix(player);
        List<Location> modifiedLocations = visibilityMatrix.spreadValue(location, intensity, 1, 1);
        discoverLocations(player, modifiedLocations);
        updateLocations(player, modifiedLocations);
    }

    /**
     * Re-derives discovery and unit intel from the player's whole visibility matrix, using the
     * index set that addCrossing returns.
     */
    private void refreshSight(int player) {
        WorldMatrix visibilityMatrix = getVisibilityMatrix(player);
        BitSet indices = visibilityMatrix.addCrossing(1, 1);
        discoverLocationSet(player, indices);
        updateLocationSet(player, indices);
    }

    /**
     * Sonar only refreshes units and captures. Unlike visual range, it never discovers terrain.
     */
    private void addSightAt(Location location, int player, int intensity) {
        WorldMatrix sightMatrix = getSightMatrix(player);
        List<Location> visibleLocations = sightMatrix.spreadValue(location, intensity, 1, 1);
        updateLocations(player, visibleLocations);
    }

    /**
     * Lowers visibility around the location and re-checks intel held for the units in the
     * locations returned, which may turn them into ghosts.
     */
    private void removeVisibilityAt(Location location, int n, int intensity) {
        List<Location> removedVisibility = getVisibilityMatrix(n).spreadValue(location, intensity, -1, 0);
        spotUnitsInList(n, removedVisibility);
    }

    private void removeSightAt(Location location, int player, int intensity) {
        List<Location> removedSight = getSightMatrix(player).spreadValue(location, intensity, -1, 0);
        spotUnitsInList(player, removedSight);
    }

    private void discoverLocations(int player, List<Location> modifiedLocations) {
        for (Location location : modifiedLocations)
            discoverLocation(player, location);
    }

    private void discoverLocationSet(int player, BitSet indices) {
        // The extra index++ starts each search past the bit just handled, so every set bit is
        // visited once. The loop ends when nextSetBit returns -1.
        for (int index = indices.nextSetBit(0); index >= 0; index++, index = indices.nextSetBit(index)) {
            discoverIndex(player, index);
        }

    }

    private void discoverLocation(int player, Location location) {
        // Fires SectorDiscovered for each newly known sector of any terrain. Only city or port
        // terrain raises cityDiscovered.
        if (!intels[player].isKnown(location)) {
            Terrain terrain = world.getMap().getTerrain(location);
            intels[player].setTerrain(location.getSectorIndex(), terrain);
            SectorDiscovered sectorDiscovered = new SectorDiscovered(location, terrain);
            fireEvent(player, sectorDiscovered);
            if (terrain.isPortOrCity())
                cityDiscovered[player] = true;
        }
    }

    /**
     * Unlike discoverLocation, this fires SectorDiscovered only for city or port sectors. Other
     * terrain becomes known without an event.
     */
    private void discoverIndex(int player, int index) {
        if (!intels[player].isKnown(index)) {
            Terrain terrain = world.getMap().getTerrain(index);
            intels[player].setTerrain(index, terrain);
            if (terrain.isPortOrCity()) {
                Location location = new Location(intels[player].getWorldInfo(), index);
                SectorDiscovered sectorDiscovered = new SectorDiscovered(location, terrain);
                fireEvent(player, sectorDiscovered);
                cityDiscovered[player] = true;
            }
        }
    }

    /**
     * Every location is refreshed for units before any capture check runs.
     */
    private void updateLocations(int player, List<Location> modifiedLocations) {
        for (Location location : modifiedLocations)
            refreshLocation(player, location);

        for (Location location : modifiedLocations)
            checkCityCapture(player, location);
    }

    private void updateLocationSet(int player, BitSet indices) {
        for (int index = indices.nextSetBit(0); index >= 0; index++, index = indices.nextSetBit(index)) {
            refreshIndex(player, index);
        }
        for (int index = indices.nextSetBit(0); index >= 0; index++, index = indices.nextSetBit(index)) {
            checkCityCaptureIndex(player, index);
        }
    }

    /**
     * Adds intel for each unit the player can now see in the sector. It also drops every ghost the
     * player keeps there, whatever units were found.
     */
    private void refreshIndex(int player, int index) {
        List<Unit> unitsAt = world.getUnitsAtIndex(index);
        if (!unitsAt.isEmpty())
            for (Unit unit : unitsAt)
                if (isUnitSpotted(player, unit))
                    addUnitIntel(player, unit, unit.getLocation());

        {
            List<UnitIntel> ghostsInSector = intels[player].getGhostsInSector(index);
            if (!ghostsInSector.isEmpty()) {
                // A copy is iterated because removeGhost changes the sector's ghost list.
                for (UnitIntel ghost : new ArrayList<UnitIntel>(ghostsInSector)) {
                    intels[player].removeGhost(ghost.getId());
                    fireEvent(player, new GhostDisappeared(ghost.getId()));
                }
            }
        }
    }

    private void refreshLocation(int player, Location location) {
        refreshIndex(player, location.getSectorIndex());
    }

    /**
     * Builds a fresh intel record from a unit's type, id, owner and current location, and does not
     * link it to the unit.
     */
    static UnitIntel createUnitIntel(Unit transported) {
        UnitIntel intel = new UnitIntel(transported.getUnitType(), transported.getId(), transported.getOwner());
        intel.setLocation(transported.getLocation());
        return intel;
    }

    private void checkCityCapture(int player, Location location) {
        City city = world.getCityAt(location);
        // The capture is reported only while the player sees the city sector. The player's intel
        // must hold a CityIntel for every city location, because getCity's result is dereferenced
        // without a check.
        if (city != null && getVisibilityMatrix(player).getValue(location) > 0) {
            CityIntel cityIntel = intels[player].getCity(location);
            int newOwner = city.getOwner();
            if (newOwner != cityIntel.getOwner()) {
                cityIntel.setOwner(newOwner);
                fireEvent(player, new CityCaptured(location, city.isPort(), newOwner));
            }
        }
    }

    /**
     * This index-based version of checkCityCapture builds the Location only for sectors that hold
     * a city.
     */
    private void checkCityCaptureIndex(int player, int index) {
        City city = world.getCityAtIndex(index);
        if (city != null) {
            Location location = new Location(world.getWorldInfo(), index);
            if (getVisibilityMatrix(player).getValue(location) > 0) {
                CityIntel cityIntel = intels[player].getCity(location);
                int newOwner = city.getOwner();
                if (newOwner != cityIntel.getOwner()) {
                    cityIntel.setOwner(newOwner);
                    fireEvent(player, new CityCaptured(location, city.isPort(), newOwner));
                }
            }
        }
    }

    private void spotUnitsInList(int player, List<Location> removedVisibility) {
        for (Location location : removedVisibility)
            spotUnitsAt(player, location);
    }

    private void spotUnitsAt(int player, Location modified) {
        // drop intel of units at this location that the player can no longer see
        for (UnitIntel foundUnit : new ArrayList<UnitIntel>(intels[player].getUnitsAt(modified))) {
            checkIntelDisappearance(player, foundUnit);
        }
    }

    private void checkIntelDisappearance(int player, UnitIntel foundUnit) {
        Unit unit = world.getUnit(foundUnit.getId());
        // Intel must never outlive its unit in the world. A stale id throws AssertionError through
        // check.
        check(unit != null);
        if (!isUnitSpotted(player, unit))
            removeIntel(player, foundUnit, true);
    }

    /**
     * The ghost flag decides whether the player keeps the unit as a ghost at its last sector or
     * forgets it entirely, and the event carries the same flag.
     */
    private void removeIntel(int player, UnitIntel intel, boolean ghost) {
        int worldUnitId = intel.getId();
        intels[player].removeUnit(worldUnitId, ghost);
        fireEvent(player, new UnitDisappeared(worldUnitId, ghost));
    }

    private void spotUnit(int player, Unit unit) {
        if (isUnitSpotted(player, unit))
            addUnitIntel(player, unit, unit.getLocation());
    }

    /**
     * Only the first sighting of a unit creates intel. Later calls for a unit already known do
     * nothing and do not set enemyDiscovered again.
     */
    private void addUnitIntel(int player, Unit unit, Location initialLocation) {
        int id = unit.getId();
        if (intels[player].getUnitById(id) == null) {
            UnitIntel transportIntel = createUnitIntel(unit);
            transportIntel.setLocation(initialLocation);
            intels[player].putUnit(transportIntel);
            // Submerged units are tracked from their first sighting, so isUnitSpotted keeps
            // reporting them while their sector stays visible.
            if (unit.getUnitType().isSubmerged())
                addTrackedUnit(player, unit.getId());
            // The event carries a copy, so listeners do not share the record stored in the intel.
            UnitAppeared unitAppeared = new UnitAppeared(new UnitIntel(transportIntel));
            fireEvent(player, unitAppeared);
            enemyDiscovered[player] = true;
        }
    }

    private void recordMove(int player, int unitId, Direction direction, Location pos) {
        intels[player].moveUnit(unitId, pos);
        fireEvent(player, new MoveSpotted(unitId, direction));
    }

    private void addTrackedUnit(int player, int id) {
        trackedUnitIds[player].add(id);
    }

    private void removeTrackedUnit(int player, int id) {
        trackedUnitIds[player].remove(id);

    }

    private boolean isTrackedUnit(int player, int id) {
        return trackedUnitIds[player].contains(id);
    }

    /**
     * The view is read-only, but it still reflects later changes to the set.
     */
    private Collection<Integer> getTrackedUnits(int player) {
        return Collections.unmodifiableSet(trackedUnitIds[player]);
    }

    /**
     * Unlike the assert keyword, this throws whether or not assertions are enabled.
     */
    static void check(boolean assertion) {
        if (!assertion)
            throw new AssertionError();
    }

    /**
     * Marks the whole map known for the player and then rebuilds unit intel and city state from
     * the player's current visibility.
     */
    public void refreshPlayerView(int playerId) {
        discoverWholeMap(playerId);
        refreshSight(playerId);
    }

    /**
     * Walks every sector row by row. Each sector unknown so far becomes known and fires its own
     * SectorDiscovered event.
     */
    public void discoverWholeMap(int playerId) {
        WorldInfo worldInfo = world.getWorldInfo();
        int width = worldInfo.getWidth();
        int height = worldInfo.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Location location = new Location(worldInfo, x, y);
                discoverLocation(playerId, location);
            }
        }
    }

}
