/*
 * Computer player for a two-seat Empire game that answers each chooseMove call with one move. It
 * tries a fixed chain of planners (production, city capture, retreat to port, focused unit attack,
 * search for unseen enemies), and only when all of them return null does it walk the active units,
 * give them orders and run them. Game events reach the visitor overrides through the listener
 * registered in the constructor; those handlers refresh the per-seat EmmaModel state (targets,
 * attackers, city fighters, squares seen this turn) that the planners read later. dispose must be
 * called to unregister those listeners.
 */
package org.fenrenex.games.empire.robot.emma;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.fenrenex.event.EventListeners;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.robot.RobotStrategy;
import org.fenrenex.games.empire.EmpireOptions;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.event.EmpireEventListener;
import org.fenrenex.games.empire.event.NullEventVisitor;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.model.EmpireLocalModel;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.move.AttackCity;
import org.fenrenex.games.empire.move.AttackUnit;
import org.fenrenex.games.empire.move.EndTurn;
import org.fenrenex.games.empire.move.PathMove;
import org.fenrenex.games.empire.move.UnitMoveOrder;
import org.fenrenex.games.empire.move.UnloadUnit;
import org.fenrenex.games.empire.orders.MoveOrders;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.orders.Orders;
import org.fenrenex.games.empire.orders.SleepOrders;
import org.fenrenex.games.empire.player.PlayerAssets;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.player.island.IslandCollection;
import org.fenrenex.games.empire.robot.RobotIslandInfo;
import org.fenrenex.games.empire.robot.UnitComparator;
import org.fenrenex.games.empire.robot.orders.ArmySurveyOrders;
import org.fenrenex.games.empire.robot.orders.AttackOrders;
import org.fenrenex.games.empire.robot.orders.FighterCarrierPatrol;
import org.fenrenex.games.empire.robot.orders.FighterSurveyOrders;
import org.fenrenex.games.empire.robot.orders.FighterToCarrierOrders;
import org.fenrenex.games.empire.robot.orders.FillTransportOrders;
import org.fenrenex.games.empire.robot.orders.GuardShipOrders;
import org.fenrenex.games.empire.robot.orders.TransportSurveyOrders;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.util.GameLog;
import org.fenrenex.games.empire.util.Logger;
import org.fenrenex.games.empire.util.evaluators.CityValueEvaluator;
import org.fenrenex.games.empire.util.predicates.CanCarryUnit;
import org.fenrenex.games.empire.util.predicates.HasOrdersOfClass;
import org.fenrenex.games.empire.util.predicates.IsAtLeastDistance;
import org.fenrenex.games.empire.util.predicates.IsCarrierFighter;
import org.fenrenex.games.empire.util.predicates.IsOwnedBy;
import org.fenrenex.games.empire.util.predicates.IsOwnedBySeat;
import org.fenrenex.games.empire.util.predicates.IsPort;
import org.fenrenex.games.empire.util.predicates.IsPortIntel;
import org.fenrenex.games.empire.util.predicates.UnitInfoOwnedBySeat;
import org.fenrenex.games.empire.world.EnemyTracker;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldBitmap;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.util.Scorer;
import org.fenrenex.util.predicate.And;
import org.fenrenex.util.predicate.Success;

public class EmmaRobot extends NullEventVisitor implements RobotStrategy {
    /**
     * Created lazily by getLogger; being transient, it is null again after deserialization and is
     * rebuilt on first use.
     */
    private transient Logger log;

    private final EmpireModel model;

    private final int playerNumber;

    private final PlayerIntel playerIntel;

    /**
     * Keeps a robot state for every island; kept current by the island listener and by the
     * per-turn analyzeAllIslands call.
     */
    private final IslandStateAnalyzer islandPlanner;

    private final ProductionPlanner productionPlanner;

    private final PlayerAssets assets;

    private final IslandCollection islands;

    /**
     * Holds every listener this robot registers so that dispose can remove them all at once.
     */
    private final EventListeners eventHandler;

    /**
     * Builds the helpers for one seat and hooks them to the model's events. The EmmaModel is
     * stored in the seat's local model and created only when none is there yet, so a robot rebuilt
     * for the same seat reuses the earlier planning state. The ProductionPlanner is given that
     * same EmmaModel instance.
     */
    public EmmaRobot(EmpireModel model, int playerNumber) {
        this.model = model;
        this.playerNumber = playerNumber;
        this.playerIntel = model.getPlayerIntel(playerNumber);

        this.islandPlanner = new IslandStateAnalyzer(playerIntel);
        EmpireOptions options = (EmpireOptions) model.getOptions();

        EmpireLocalModel localModel = (EmpireLocalModel) model.getLocalModel(playerNumber);
        if (localModel.getClientModel() == null) {
            localModel.setClientModel(new EmmaModel(playerIntel.getWorldInfo()));
        }

        this.productionPlanner = new ProductionPlanner(playerIntel, options, (EmmaModel) localModel.getClientModel());
        this.assets = model.getAssets(playerNumber);
        this.islands = assets.getIslands();

        // A robot built during a game, as the hint's is for a human seat, takes up the islands found
        // so far.
        for (Island island : islands.getIslands())
            if (island.getInfo() == null)
                islandPlanner.islandCreated(island);

        // Registration goes last because the listeners call back into fields set above.
        this.eventHandler = new EventListeners();
        eventHandler.add(islands.registerListener(islandPlanner));
        eventHandler.add(model.queryEvent(playerNumber, new EmpireEventListener() {
            @Override
            public void onEvent(EmpireEvent event) {
                // Double dispatch: the event calls the matching on... method of this robot, and
                // unhandled kinds fall back to NullEventVisitor.
                event.accept(EmmaRobot.this);
            }
        }));
    }

    private Logger getLogger() {
        if (log == null) {
            log = new Logger(GameLog.getInstance(), "ROBOT", playerNumber, LogLevel.WARN);
        }

        return log;
    }

    /**
     * Read from the local model on every call rather than cached, so the robot and the production
     * planner always see the same stored instance.
     */
    public EmmaModel getEmmaModel() {
        return (EmmaModel) ((EmpireLocalModel) model.getLocalModel(playerNumber)).getClientModel();
    }

    @Override
    public void dispose() {
        eventHandler.removeAll();
    }

    /**
     * Returns exactly one move per call. The planners are tried in priority order and the first
     * non-null move wins; only then are units given and run through their orders one at a time.
     * When no active unit is left, the turn ends.
     */
    @Override
    public Move chooseMove() {
        Logger logger = getLogger();
        Move move = productionPlanner.planProduction();
        if (move != null) {
            logger.info("emma production move: " + move);
            return move;
        }

        move = planCityAttack();
        if (move != null) {
            return move;
        }

        move = planPortMove();
        if (move != null) {
            return move;
        }

        move = planTargetAttack();
        if (move != null) {
            return move;
        }

        move = planSearch();
        if (move != null) {
            return move;
        }

        // last and moveRepeatCount stop a unit whose fresh orders produce no move from being
        // picked forever. Trace: unit A gets new orders (count 1); they yield no move and leave A
        // active; A comes back, gets new orders again (count 2 > 1), and is marked DONE.
        Unit last = null;
        int moveRepeatCount = 0;
        while (true) {
            Unit next = playerIntel.getFirstActiveUnit();
            if (next == null) {
                logger.info("emma end turn");
                return new EndTurn();
            }

            // Damaged ships in a city stay there to repair
            if (needsRepair(next)) {
                // DONE takes the unit out of the active set, so getFirstActiveUnit moves on to the
                // next one.
                next.setOrderStatus(OrderStatus.DONE);
                continue;
            }

            Orders orders = next.getOrders();
            OrderStatus status = next.getOrderStatus();
            logger.info("next active unit: %s, status=%s, orders=%s", next, status, orders);

            // Orders that are still running or paused are kept, so a multi-turn plan goes on from
            // where it stopped.
            if (orders != null && (status == OrderStatus.OK || status == OrderStatus.PAUSED)) {
                // Good we can continue...
            } else {
                // We get new orders
                next.clearOrders();
                orders = chooseOrders(next);
                next.setOrders(orders);
                logger.info("assigning new orders to %s: %s", next, orders);

                if (last == next) {
                    moveRepeatCount++;
                    if (moveRepeatCount > 1) {
                        // Orders were reassigned to the same unit again, skip it for this turn
                        next.setOrderStatus(OrderStatus.DONE);
                        continue;
                    }
                } else {
                    moveRepeatCount = 1;
                    last = next;
                }
            }

            if (orders == null) {
                logger.warn("no orders for %s, skipping turn.", next);
                next.setOrders(new SleepOrders(playerIntel, next, 1));
            }

            UnitMoveOrder visitor = new UnitMoveOrder();
            // UnitMoveOrder collects at most one move while the orders run; the returned status is
            // stored whether or not a move came out.
            status = orders.execute(visitor);

            next.setOrderStatus(status);

            if (visitor.hasMove()) {
                move = visitor.takeMove();
                logger.info("emma order move: " + move);
                return move;
            }

            // Unit orders says it knows what to do, but then returns a null
            // move. So we mark the unit done for this round and try the next unit
            if (status == OrderStatus.PAUSED) {
                next.setOrderStatus(OrderStatus.DONE);
            }
        }
    }

    /**
     * Any owned army next to a city picked by the filter, with a move and an attack left, attacks
     * it; the first match found is used. The filter is given -1 and the other seat of a two-seat
     * game, (playerNumber + 1) % 2.
     */
    private Move planCityAttack() {
        WorldInfo worldInfo = playerIntel.getWorldInfo();
        int w = worldInfo.getWidth();
        int h = worldInfo.getHeight();
        for (CityIntel intel : playerIntel.getCityIntels(new IsOwnedBy<CityIntel>(-1, (playerNumber + 1) % 2))) {
            Location loc = intel.getLocation();
            int ox = loc.getX();
            int oy = loc.getY();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    // Coordinates wrap on both axes: at x = 0 with dx = -1 on a 50-wide map, (0 -
                    // 1 + 50) % 50 = 49.
                    int nx = (ox + dx + w) % w;
                    int ny = (oy + dy + h) % h;
                    List<Unit> units = playerIntel.getOwnUnitsAtCoords(nx, ny);
                    if (!units.isEmpty()) {
                        for (Unit unit : units) {
                            // Damaged non-army units in a city are not used for attacks so that
                            // they keep repairing.
                            if (needsRepair(unit))
                                continue;
                            else if (unit.getUnitType().isArmy() && unit.getMovesLeft() > 0
                                    && unit.getAttacksLeft() > 0) {
                                return new AttackCity(unit.getId(), loc);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * True for a ship or aircraft sitting in a city below full hitpoints; armies never count, so
     * they are never held back for repair.
     */
    private boolean needsRepair(Unit unit) {
        return !unit.getUnitType().isArmy() && unit.getCity() != null && unit.getHitpoints() < unit.getUnitType().getHitpoints();
    }


    /**
     * Non-army units at or below one third of full strength plus one, and not at full health. With
     * 10 full hitpoints the limit is 10 / 3 + 1 = 4, so 4 or fewer remaining counts as low.
     */
    private boolean isLowHealth(Unit unit) {
        int hitpoints = unit.getUnitType().getHitpoints();
        int remaining = unit.getHitpoints();
        return !unit.getUnitType().isArmy() && remaining < hitpoints && remaining <= hitpoints / 3 + 1;
    }

    /**
     * Sends the first low-health unit that is outside any city and not carried, and that still has
     * moves and status OK, along a path toward a friendly repair point. Only one such move is made
     * per call; the loop stops at the first path found.
     */
    private Move planPortMove() {
        PathMove result = null;
        for (Unit next : playerIntel.getOwnUnits()) {
            if (next.getMovesLeft() <= 0 || next.getOrderStatus() != OrderStatus.OK)
                continue;

            if (isLowHealth(next) && next.getCity() == null && next.getTransport() == null) {
                Location source = next.getLocation();
                Location target;
                if (next.getUnitType().isArmy()) {
                    // Armies look for an owned city on their own island through the robot island
                    // info.
                    RobotIslandInfo info = (RobotIslandInfo) playerIntel.getIslands().getIslandAt(next.getLocation()).getInfo();
                    List<CityIntel> cities = info.getOwnedCities(playerIntel);
                    CityIntel targetCity = OrderPathHelper.findNearestMatching(cities, source, Success.instance);
                    target = targetCity != null ? targetCity.getLocation() : null;
                } else {
                    // Other units pick the nearest owned city that matches IsPort.
                    City city = OrderPathHelper.findNearestMatching(playerIntel.getCities(), source, new IsPort());
                    target = city != null ? city.getLocation() : null;
                }
                if (target != null) {
                    PlannedPath path = OrderPathHelper.planSectorPathForUnit(playerIntel, next, target, false, true);
                    if (path != null) {
                        // The planned path is cut to the moves left this turn, so the move covers
                        // one turn's leg only.
                        Path realPath = path.toPath(next.getMovesLeft());
                        result = new PathMove(next.getId(), realPath);
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Hands the unit to a selector by its type id (0 to 6). An unknown id or a null result becomes
     * a one-turn sleep, so this method never returns null.
     */
    private Orders chooseOrders(Unit unit) {
        Orders orders = null;
        switch (unit.getTypeId()) {
            case 0:
                orders = armyOrders(unit);
                break;
            case 1:
                orders = fighterOrders(unit);
                break;
            case 2:
                orders = transportOrders(unit);
                break;
            case 3:
                orders = escortOrders(unit);
                break;
            case 4:
                orders = patrolOrders(unit);
                break;
            case 5:
                orders = guardOrders(unit);
                break;
            case 6:
                orders = battleshipOrders(unit);
                break;
            default:
                break;
        }

        if (orders == null) {
            orders = new SleepOrders(playerIntel, unit, 1);
        }

        return orders;
    }

    /**
     * Loads when in a city with spare room and there are armies there it can carry. An empty
     * transport heads for the owned city on the island scored highest by CityValueEvaluator,
     * unless it is already there. A transport with cargo goes on a survey, and an empty one with
     * nothing else to do sleeps one turn.
     */
    private Orders transportOrders(Unit unit) {
        Orders orders;
        Location position = unit.getLocation();
        City source = unit.getCity();
        int cargo = unit.getCargo().size();
        if (source != null && cargo < unit.getUnitType().getLoadCapacity()) {
            // loading
            List<Unit> armies = OrderPathHelper.filter(source.getUnits(), new CanCarryUnit(unit));
            if (!armies.isEmpty()) {
                return new FillTransportOrders(playerIntel, unit, armies);
            }
        }

        if (cargo == 0) {
            Island bestIsland = OrderPathHelper.maxBy(islands.getIslands(),
                    new CityValueEvaluator(islandPlanner, position, playerIntel.getCurrentRound()));
            if (bestIsland != null) {
                City city = islandPlanner.findOwnedCity(bestIsland);
                if (city != null && source != city) {
                    return moveOrSleep(unit, city.getLocation(), false);
                }
            }
        }

        if (cargo > 0) {
            int island1Fear = 0;
            // With island1Fear at 0, cautious is true when the round is above a draw in 0..99: in
            // round 30 draws 0 to 29 qualify, a 30% chance; from round 100 on it is always true.
            boolean cautious = playerIntel.getCurrentRound() + island1Fear > playerIntel.getRandom().nextInt(100);
            orders = new TransportSurveyOrders(playerIntel, unit, position, cautious);
        } else {
            orders = new SleepOrders(playerIntel, unit, 1);
        }

        return orders;
    }

    /**
     * Picks, in order: attack an enemy army or fighter reported on this square; a survey if the
     * island needs one; a move to an owned city on the island that still wants armies; else a move
     * to the city the analyzer picks for the island, or an endless sleep when there is none.
     */
    private Orders armyOrders(Unit unit) {
        Orders orders;
        Location location = unit.getLocation();
        Island island = islands.getIslandAt(unit.getLocation());
        RobotIslandInfo islandInfo = islandPlanner.getRobotInfo(island);
        RobotIslandInfo.IslandState state = islandInfo.getState();

        // Attack any enemy army or fighter reported at this location
        for (UnitIntel intel : playerIntel.getUnitIntelsAt(location)) {
            UnitType unitType = intel.getUnitType();
            if (unitType.isArmy() || unitType.isFighter()) {
                orders = new AttackOrders(playerIntel, unit, intel.getId());
                return orders;
            }
        }

        // Send out a few units to recon contested islands
        if (state == RobotIslandInfo.IslandState.CONTESTED) {
            // Up to 10 armies per contested island survey at once; the count covers every unit on
            // the island with ArmySurveyOrders.
            int surveyMax = 10;

            int surveyCount = OrderPathHelper.filter(playerIntel.getUnitsOnIsland(island),
                    new HasOrdersOfClass(ArmySurveyOrders.class)).size();

            if (surveyCount < surveyMax) {
                orders = new ArmySurveyOrders(playerIntel, unit);
                return orders;
            }
        }

        List<Unit> unitsOnIsland = playerIntel.getUnitsOnIsland(island);

        if (state == RobotIslandInfo.IslandState.EXPANSION || state == RobotIslandInfo.IslandState.FREE || !islandInfo.getUnownedCities(playerIntel).isEmpty()) {
            List<Unit> surveyors = OrderPathHelper.filter(unitsOnIsland, new HasOrdersOfClass(ArmySurveyOrders.class));
            // Only one surveyor is kept on an island that is expanding, free or has unowned
            // cities; the second test lets the current surveyor keep the job.
            if (surveyors.isEmpty() || surveyors.size() == 1 && surveyors.contains(unit)) {
                orders = new ArmySurveyOrders(playerIntel, unit);
                return orders;
            }
        }

        List<CityIntel> cityInfos = islandInfo.selectCities(playerIntel.getWorldIntel(), new IsOwnedBy(playerNumber));
        List<City> cities = playerIntel.getCitiesAt(cityInfos);

        City current = unit.getCity();

        orders = null;
        // An army already in a city stays put unless that city holds fewer armies (type 0) than
        // its production priority level asks for.
        if (current == null || OrderPathHelper.countMatchingUnits(current.getUnits(), 0)
                < ProductionPlanner.getPriorityLevel(current, playerIntel.getCurrentRound())) {
            City targetSameIsland = selectCityWithRoom(cities, unitsOnIsland);
            if (targetSameIsland != null) {
                orders = moveOrSleep(unit, targetSameIsland.getLocation(), true);
            }
        }

        if (orders == null) {
            City targetCurrentIsland = islandPlanner.findOwnedCity(island);
            if (targetCurrentIsland != null) {
                orders = moveOrSleep(unit, targetCurrentIsland.getLocation(), true);
            } else {
                // With no owned city on the island the army sleeps for Integer.MAX_VALUE turns,
                // which in effect parks it until its orders are reset.
                orders = new SleepOrders(playerIntel, unit, Integer.MAX_VALUE);
            }
        }

        return orders;
    }

    /**
     * Returns the first city whose armies inside plus armies already ordered toward it fall short
     * of its priority level. Example: level 3, one army inside and one moving there gives 2 < 3,
     * so the city is chosen. The list order decides between several short cities.
     */
    private City selectCityWithRoom(List<City> targetCities, List<Unit> unitsOnIsland) {
        City result = null;
        List<Unit> movingToCity = OrderPathHelper.filter(unitsOnIsland, new HasOrdersOfClass(MoveOrders.class, 0));
        for (City city : targetCities) {
            int requested = ProductionPlanner.getPriorityLevel(city, playerIntel.getCurrentRound());
            int available = OrderPathHelper.countMatchingUnits(city.getUnits(), 0);
            for (Unit army : movingToCity) {
                // The cast holds because the filter above kept only units with MoveOrders.
                MoveOrders armyOrders = (MoveOrders) army.getOrders();
                if (armyOrders.getTo().equals(city.getLocation())) {
                    available++;
                }
            }

            if (available < requested) {
                result = city;
                break;
            }
        }
        return result;
    }

    /**
     * When the unit already stands on the target it sleeps instead: 10 turns if killMove is set,
     * else 1, so it is asked again later.
     */
    private Orders moveOrSleep(Unit unit, Location to, boolean killMove) {
        Orders orders;
        if (!to.equals(unit.getLocation())) {
            orders = new MoveOrders(playerIntel, unit, to, false);
        } else {
            int killTurns = killMove ? 10 : 1;
            orders = new SleepOrders(playerIntel, unit, killTurns);
        }
        return orders;
    }

    /**
     * Picks, in order: a city survey if no fighter (filter value 1) has survey orders yet; a place
     * on a carrier (filter value 5) carrying fewer than five fighters, trying carriers in list
     * order; guard duty over the nearest city that has no fighter recorded in EmmaModel. Returns
     * null when none applies, and chooseOrders then makes it sleep.
     */
    private Orders fighterOrders(Unit unit) {
        Orders orders = null;

        // First priority is survey missions
        EmmaModel emmaModel = getEmmaModel();
        List<Unit> allUnits = playerIntel.getOwnUnits();
        List<Unit> ownFighters = OrderPathHelper.filter(allUnits, new IsOwnedBySeat(1));

        if (OrderPathHelper.filter(ownFighters, new HasOrdersOfClass(FighterSurveyOrders.class)).isEmpty()) {
            Location candidate = FighterSurveyOrders.findNearestCity(playerIntel, unit, null);
            if (candidate != null) {
                orders = new FighterSurveyOrders(playerIntel, unit, candidate);
                return orders;
            }
        }

        // Join a carrier that has fewer than five fighters
        List<Unit> carriers = OrderPathHelper.filter(allUnits, new IsOwnedBySeat(5));
        if (!carriers.isEmpty()) {

            // find all fighters on carriers
            List<Unit> carrierFighters = OrderPathHelper
                    .filter(ownFighters, new IsCarrierFighter());

            for (Unit carrier : carriers) {
                List<Unit> specificCarrierFighters =
                        OrderPathHelper.filter(carrierFighters, new IsCarrierFighter(carrier));
                if (specificCarrierFighters.size() < 5) {
                    return new FighterToCarrierOrders(playerIntel, unit, carrier);
                }
            }
        }

        // find nearest city without fighter
        City city = OrderPathHelper.findNearestMatching(playerIntel.getCities(), unit.getLocation(), new CityWithoutFighter(emmaModel));
        if (city != null) {
            // The assignment is recorded right away so the next fighter asked in this turn skips
            // this city.
            emmaModel.assignCityFighter(city, unit);
            orders = new FighterGuardCity(playerIntel, unit, city);
            return orders;
        }

        return null;
    }

    /**
     * Escorts the nearest own unit matched by IsOwnedBySeat(2); null when there is none.
     */
    private Orders guardOrders(Unit unit) {
        Unit carrier = OrderPathHelper.findNearestMatching(playerIntel.getOwnUnits(), unit.getLocation(), new IsOwnedBySeat(2));
        Orders orders = null;
        if (carrier != null) {
            orders = new GuardShipOrders(playerIntel, unit, carrier);
        }
        return orders;
    }

    /**
     * Chooses among opponent or contested islands with enemy ports at least 2 squares away. A
     * lower last-cleared round always wins and equal rounds go to the closer island. Example: A
     * (round 5, distance 10) is replaced by B (round 5, distance 4), and C (round 3, distance 40)
     * then beats both. With no such island the ship falls back to guarding.
     */
    private Orders battleshipOrders(Unit unit) {
        // Pick the enemy or contested island with enemy ports that was cleared
        // longest ago, preferring the nearest one
        List<CityIntel> enemyPorts = null;
        Island bestIsland = null;
        int best = Integer.MAX_VALUE;
        int bestInfo = Integer.MAX_VALUE;
        for (Island island : playerIntel.getIslands().getIslands()) {
            RobotIslandInfo info = (RobotIslandInfo) island.getInfo();
            if (info.getState() == RobotIslandInfo.IslandState.OPPONENT || info.getState() == RobotIslandInfo.IslandState.CONTESTED) {
                int i2 = info.getLastCleared();
                if (i2 <= bestInfo) {
                    int distance = unit.getLocation().distance(island.getCenter());
                    if (i2 < bestInfo || distance < best) {
                        // The enemy we want to kill
                        int enemy = (unit.getOwner() + 1) % 2;

                        And<CityIntel> cityFilter = new And<CityIntel>(new IsPortIntel(), new IsOwnedBy<CityIntel>(enemy), new IsAtLeastDistance(unit.getLocation(), 2));
                        List<CityIntel> portCities = info.selectCities(playerIntel.getWorldIntel(), cityFilter);

                        if (!portCities.isEmpty()) {
                            enemyPorts = portCities;
                            bestInfo = i2;
                            best = distance;
                            bestIsland = island;
                        }
                    }
                }
            }
        }

        Orders orders;
        if (enemyPorts == null) {
            orders = guardOrders(unit);
        } else {

            // Let's update the last info
            RobotIslandInfo info = (RobotIslandInfo) bestIsland.getInfo();
            // Stamping the current round pushes this island back in the order, so the next
            // battleship asked usually picks another island.
            info.setLastCleared(playerIntel.getCurrentRound());

            List<Location> locations = OrderPathHelper.toLocations(enemyPorts);
            orders = new BattleshipAttackCities(playerIntel, unit, locations);
        }

        return orders;
    }

    /**
     * Hunts the nearest unseen tracked enemy matched by filter value 6, otherwise goes toward an
     * enemy or contested island, otherwise guards.
     */
    private Orders escortOrders(Unit unit) {

        Orders result = attackTrackedEnemy(unit, 6);
        if (result == null) {
            result = islandOrders(unit);
            if (result == null) {
                result = guardOrders(unit);
            }
        }

        return result;
    }

    /**
     * Like escortOrders but hunts filter value 3, and seat 1 also tries filter value 5; a hit
     * there is returned at once.
     */
    private Orders patrolOrders(Unit unit) {

        Orders result = attackTrackedEnemy(unit, 3);

        if (result == null && this.playerNumber == 1) {
            result = attackTrackedEnemy(unit, 5);
            if (result != null) {
                return result;
            }
        }

        if (result == null) {
            result = islandOrders(unit);
        }

        if (result == null) {
            result = guardOrders(unit);
        }

        return result;
    }

    /**
     * Moves toward the nearest unseen tracked enemy matched by the given filter value. When that
     * enemy's last known place is 2 or fewer squares away, null is returned so the caller tries
     * its next option.
     */
    private Orders attackTrackedEnemy(Unit unit, int type) {

        Orders result = null;

        EnemyTracker enemyTracker = model.getPrivateModel(playerNumber).getEnemyTracker();

        // Works on a copy so the tracker's own collection is not touched by the search.
        List<EnemyTracker.UnitInfo> armies = new ArrayList<EnemyTracker.UnitInfo>(enemyTracker.getInvisibleUnits());

        UnitInfoOwnedBySeat and = new UnitInfoOwnedBySeat(type);
        EnemyTracker.UnitInfo nearestEnemy = OrderPathHelper.findNearestMatching(armies, unit.getLocation(), and);
        if (nearestEnemy != null) {
            Location location = nearestEnemy.getLocation();
            if (unit.getLocation().distance(location) > 2) {
                result = new MoveOrders(playerIntel, unit, location, true);
                return result;
            }
        }

        return result;
    }

    /**
     * Probes up to 10 pseudo-random islands, seeded by unit id and round, and moves toward the
     * first enemy or contested one for which moveTowardIsland gives orders. Example with 5
     * islands, unit id 2, round 4: 2 * 17 + 12 = 46, times 31 is 1426, and 1426 % 5 = 1 picks
     * island 1.
     */
    private Orders islandOrders(Unit unit) {
        Orders result = null;

        IslandCollection islandCollection = playerIntel.getIslands();
        int count = islandCollection.getIslandCount();
        int offset = playerIntel.getCurrentRound() * 3;
        int value = unit.getId() * 17 + offset;

        // we try 10 times to avoid scanning the entire collection
        for (int i = 0; i < 10; i++) {
            // The value may overflow and turn negative; Math.abs on the remainder keeps the index
            // within 0..count-1.
            value *= 31;
            int position = Math.abs(value % count) % count;
            Island island = islandCollection.getIsland(position);
            RobotIslandInfo islandInfo = (RobotIslandInfo) island.getInfo();
            if (islandInfo.getState() == RobotIslandInfo.IslandState.CONTESTED || islandInfo.getState() == RobotIslandInfo.IslandState.OPPONENT) {
                result = moveTowardIsland(unit, island);
                if (result != null)
                    break;
            }
        }

        return result;
    }

    /**
     * Picks one of the eight directions from round and unit id, walks out from the island center
     * to the first sea or unknown square, and targets a square just offshore. Example: round 4, id
     * 2 gives 244 + 38 = 282, so dx = 282 % 3 - 1 = -1 and dy = 94 % 3 - 1 = 0.
     */
    private Orders moveTowardIsland(Unit unit, Island island) {
        Location location = island.getCenter();

        int random = Math.abs(playerIntel.getCurrentRound() * 61 + unit.getId() * 19);
        // Math.abs of Integer.MIN_VALUE stays negative; clamping to 0 keeps the modulo results in
        // -1..1.
        if (random < 0) {
            random = 0;
        }

        WorldInfo worldInfo = playerIntel.getWorldInfo();
        int w = worldInfo.getWidth();
        int h = worldInfo.getHeight();

        int ox = location.getX();
        int oy = location.getY();

        int dx = (random % 3) - 1;
        int dy = ((random / 3) % 3) - 1;
        // 0,0 would never leave the center, so a diagonal is built from the parities of round and
        // id instead; for example random = 4 gives 0,0 here.
        if (dx == 0 && dy == 0) {
            dx = (playerIntel.getCurrentRound() % 2 == 0) ? -1 : 1;
            dy = (unit.getId() % 2 == 0) ? -1 : 1;
        }

        // Walk away from the island center until we reach sea or unknown terrain
        Terrain terrain;
        do {
            ox = (ox + dx + w) % w;
            oy = (oy + dy + h) % h;
            terrain = playerIntel.getTerrainAt(ox, oy);
        } while (terrain != Terrain.SEA && terrain != Terrain.UNKNOWN);

        // Continue up to two more sea squares in the same direction
        int nx = ox;
        int ny = oy;
        int movesLeft = 0;
        // Trace: the first pass keeps the first sea square and steps nx past it; the second pass
        // moves the target onto nx if that square is sea too. The result is at most one square
        // past the first sea square, and an unknown first square is used as it is.
        while (movesLeft < 2 && playerIntel.getTerrainAt(nx, ny) == Terrain.SEA) {
            ox = nx;
            oy = ny;
            nx = (nx + dx + w) % w;
            ny = (ny + dy + h) % h;
            movesLeft++;
        }

        return new MoveOrders(playerIntel, unit, new Location(worldInfo, ox, oy), false);
    }

    /**
     * Works as the start-of-turn reset: reanalyzes islands, rebuilds the city-fighter map from the
     * orders units still hold, sets every unit's status back to OK, gives carried fighters without
     * orders a patrol with their carrier, and rebuilds the visibility and target lists.
     */
    @Override
    public void onUnitRemoved(int round) {

        Logger logger = getLogger();
        logger.info("emma turnStarted: %d", round);
        islandPlanner.analyzeAllIslands();

        // Clear all city fighters, we will have to rebuild
        EmmaModel emmaModel = getEmmaModel();
        // Cleared first so the loop below can re-record exactly the assignments that still have a
        // fighter with guard orders.
        emmaModel.clearCityFighters();

        // Reset the order status of all units
        for (Unit unit : playerIntel.getOwnUnits()) {
            unit.setOrderStatus(OrderStatus.OK);

            Orders orders = unit.getOrders();

            if (orders instanceof FighterGuardCity) {
                FighterGuardCity guard = (FighterGuardCity) orders;
                emmaModel.assignCityFighter(guard.getCity(), unit);
            }

            if (unit.getOrders() == null) {
                // Type 1 units with no orders that sit on another unit patrol with it.
                if (unit.getTypeId() == 1 && unit.getTransport() != null) {
                    Unit transport = unit.getTransport();
                    unit.setOrders(new FighterCarrierPatrol(playerIntel, unit, transport));
                }
            }
        }

        // Clear the visibility
        emmaModel.getVisibleThisTurn().loadFromMatrix(model.getWorld().getVisibilityMatrix(playerNumber), 0);

        // Clear and refresh the target queue
        emmaModel.clearTargets();
        // Every known unit intel is queued again as a target, so planTargetAttack starts the turn
        // from a full list.
        for (UnitIntel intel : playerIntel.getAllUnitIntels()) {
            emmaModel.addTarget(intel);
        }
    }

    /**
     * Queues the unit as an attack target and records its position as an enemy sighting for the
     * current round.
     */
    @Override
    public void onUnitDiscovered(UnitIntel intel) {

        EmmaModel emmaModel = getEmmaModel();

        emmaModel.addTarget(intel);
        emmaModel.recordEnemySighting(playerIntel.getCurrentRound(), intel.getLocation());
    }

    /**
     * Keeps working on the current target until no attacker can do more, then clears it and moves
     * on. The attacker list is chosen only when the target changes and lives in EmmaModel, so
     * later calls go on with the same list. Returns null when the targets run out.
     */
    private Move planTargetAttack() {
        Logger logger = getLogger();
        EmmaModel emmaModel = getEmmaModel();
        logger.info("findTargetAttack, target=%s, targets=%s: ", emmaModel.getTarget(), emmaModel.getTargets());
        Move move;

        UnitIntel currentTarget;
        while (emmaModel.hasTarget()) {
            currentTarget = emmaModel.getTarget();
            // A lost target is one this player no longer has intel for; skipping ahead drops every
            // lost target in a row.
            if (currentTarget == null || isTargetLost(currentTarget)) {
                // Target is dead, or invisible, find a new one.
                do {
                    emmaModel.advanceTarget();
                    currentTarget = emmaModel.getTarget();
                    if (currentTarget == null) {
                        logger.info("No more targets, giving up.");
                        return null;
                    }
                } while (isTargetLost(currentTarget));

                emmaModel.setAttackers(findAttackers(currentTarget));

                logger.info("No current target, trying next: %s, attackers=%s", emmaModel.getTarget(), emmaModel.getAttackers());
            } else {
                logger.info("Continue to attack current target: %s, attackers=%s", emmaModel.getTarget(), emmaModel.getAttackers());
            }

            // Check for subsequent attackers
            move = planAttack(currentTarget);
            if (move != null) {
                return move;
            }

            // No more attacks, give up
            emmaModel.clearTarget();
        }

        return null;
    }

    /**
     * Collects every own unit that passes canAttack, sorted by UnitComparator for the target, so
     * planAttack tries the best-placed attacker first.
     */
    private List<Unit> findAttackers(UnitIntel target) {
        Logger logger = getLogger();
        List<Unit> result = new ArrayList<Unit>();
        logger.info("Looking for potential attackers of %s", target);
        for (Unit attacker : playerIntel.getOwnUnits()) {
            if (canAttack(attacker, target)) {
                logger.info("  Found one: %s", attacker);
                result.add(attacker);
            }
        }

        Collections.sort(result, attackerComparator(target));

        return result;
    }

    /**
     * Checks, in order: not carried, an attack and a move left, a damage value against the target
     * type, enough moves (and fuel for air) to get adjacent, ships-only attackers only against
     * sea-only targets. Air attackers never hit armies, always may hit airborne or sea-only
     * targets, and never hit air-immune ones. Submerged targets need a sea-only or submerged
     * attacker.
     */
    protected boolean canAttack(Unit attacker, UnitIntel target) {
        boolean result = false;
        UnitType attackerType = attacker.getUnitType();
        UnitType targetType = target.getUnitType();
        if (attacker.getTransport() == null) {
            if (attacker.getAttacksLeft() > 0) {
                if (attacker.getMovesLeft() > 0) {
                    if (attackerType.getAttackDamage(targetType) != null) {
                        int distance = attacker.getLocation().distance(target.getLocation());
                        // Stopping next to the target is enough: a target 4 squares away needs 3
                        // moves, and 3 moves left passes.
                        distance = distance - 1; // We must move in range
                        if (attacker.getMovesLeft() >= distance) {
                            if (!attacker.isAir() || attacker.getFuelLeft() >= distance) {
                                if (!attackerType.attacksShipsOnly() || targetType.isSeaOnly()) {
                                    if (attackerType.isAir()) {
                                        if (targetType.isArmy()) {
                                            return false;
                                        } else if (targetType.isAirborne() || targetType.isSeaOnly()) {
                                            return true;
                                        } else if (targetType.isImmuneToAir()) {
                                            return false;
                                        }
                                    }

                                    result = !(targetType.isSubmerged() && !attackerType.isSeaOnly() && !attackerType.isSubmerged());
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    protected Comparator<Unit> attackerComparator(UnitIntel enemy) {
        return new UnitComparator(enemy);
    }

    /**
     * Walks the shared attacker list and returns the first move any attacker can make: an attack
     * when adjacent, else a path step toward the target. Attackers that are gone, used up or have
     * no path are removed from the EmmaModel list itself, so later calls skip them; the attacker
     * that moved stays for the next call.
     */
    public Move planAttack(UnitIntel target) {
        Move result = null;
        List<Unit> attackers = getEmmaModel().getAttackers();
        Logger logger = getLogger();
        Location targetLocation = target.getLocation();
        Iterator<Unit> iterator = attackers.iterator();

        while (iterator.hasNext()) {
            Unit attacker = iterator.next();
            if (!playerIntel.hasUnit(attacker)) {
                iterator.remove();
                continue;
            }

            logger.info("ATTACK: trying attacker %s", attacker);

            if (attacker.getLocation().isAdjacent(targetLocation)) {
                if (attacker.getAttacksLeft() <= 0 || attacker.getMovesLeft() <= 0) {
                    iterator.remove();
                    continue;
                } else {
                    logger.info("ATTACK: planning attack on target");
                    result = new AttackUnit(attacker.getId(), target.getId());
                    break;
                }
            } else {
                logger.info("ATTACK: not adjacent, trying to move to target: %s", targetLocation);
                if (attacker.getMovesLeft() == 0) {
                    logger.info("ATTACK: no more moves, trying next attacker");
                    iterator.remove();
                    continue;
                } else {
                    // The arguments differ from the retreat and search paths (true, false), and
                    // the result is cut to one turn's moves below.
                    PlannedPath path = OrderPathHelper.planSectorPathForUnit(playerIntel, attacker, target.getLocation(), true, false);
                    if (path == null) {
                        logger.info("ATTACK: no path, trying next attacker");
                        iterator.remove();
                        continue;
                    } else {
                        Path realPath = path.toPath(attacker.getMovesLeft());
                        assert realPath.size() > 0;
                        // A carried attacker gets an unload onto the first path square instead of
                        // a path move.
                        if (attacker.getTransport() != null) {
                            result = new UnloadUnit(attacker.getId(), realPath.getStep(0));
                        } else {
                            logger.info("ATTACK: planning move to target: %s", realPath);
                            result = new PathMove(attacker.getId(), realPath);
                        }
                        break;
                    }
                }

            }
        }

        return result;
    }

    /**
     * A target counts as lost once no intel for its id exists, whether it died or went out of
     * sight.
     */
    private boolean isTargetLost(UnitIntel target) {
        return playerIntel.getUnitIntel(target.getId()) == null;
    }

    /**
     * Frees the dead unit's claims: its city-guard slot, its orders and its place in the attacker
     * list. The dead unit is looked up through playerIntel; if none is found nothing changes.
     */
    @Override
    public void onUnitDestroyed(int unitId) {
        EmmaModel emmaModel = getEmmaModel();
        Unit unit = playerIntel.getDeadUnit(unitId);
        if (unit != null) {
            Orders orders = unit.getOrders();
            if (orders instanceof FighterGuardCity) {
                FighterGuardCity guard = (FighterGuardCity) orders;
                emmaModel.removeCityFighter(guard.getCity());
            }

            unit.clearOrders();
            emmaModel.removeAttacker(unit);
        }
    }

    /**
     * Tries each unseen tracked enemy in the tracker's order and returns the first search move
     * found.
     */
    private Move planSearch() {
        for (EnemyTracker.UnitInfo info : model.getPrivateModel(playerNumber).getEnemyTracker().getInvisibleUnits()) {
            Move move = planSearchMove(info);
            if (move != null)
                return move;
        }

        return null;
    }

    /**
     * Sends the first fitting unit toward a square near where the enemy was last seen. Units are
     * skipped when repairing, unable to attack that type, type 1 against a type 0 target, able to
     * carry units, carried, or with one move or less.
     */
    private Move planSearchMove(EnemyTracker.UnitInfo info) {
        Move result = null;
        Logger logger = getLogger();
        logger.info("prepareSearch: %s", info);

        Location lastSeen = info.intel.getLocation();
        int radius = info.maxDistance;

        for (Unit next : playerIntel.getOwnUnits()) {
            if (needsRepair(next))
                continue;
            else if (!next.getUnitType().canAttack(info.intel.getUnitType()))
                continue;
            if (next.getTypeId() == 1 && info.intel.getUnitType().getTypeId() == 0)
                continue;
            if (next.getUnitType().canCarryUnits())
                continue;
            if (next.getTransport() != null)
                continue;

            int movesLeft = next.getMovesLeft();
            if (movesLeft <= 1)
                continue;

            int distance = lastSeen.distance(next.getLocation());

            // The enemy may have moved up to radius squares, so the unit is in reach if distance
            // minus radius fits its moves: distance 8, radius 3 and 4 moves gives 5 > 4, so it is
            // skipped.
            if (distance - radius > movesLeft)
                continue;  // Too far away

            PlannedPath path = searchPath(info, next);
            if (path == null) {
                logger.info("prepareSearch no path for %d to %d", next.getId(), info.intel.getId());
                continue;
            }

            int maxMovesLeft = movesLeft;
            if (!next.getUnitType().isAir()) {
                // Ground and sea units search one step per move so the next call can look again
                // with fresh sight; air units use all their moves.
                maxMovesLeft = Math.min(movesLeft, 1);
            }

            Path realPath = path.toPath(maxMovesLeft);
            if (realPath.size() == 0) {
                throw new RuntimeException("path: " + realPath);
            }

            logger.info("prepareSearch search %d by %d: %s", info.intel.getId(), next.getId(), realPath);

            result = new PathMove(next.getId(), realPath);
            break;
        }

        return result;
    }

    /**
     * Picks a goal square near the last sighting and plans a path there. The scorer allows only
     * squares within limit that the unit can enter and that were not seen this turn, and prefers
     * nearer ones by scoring minus the distance; all others get Integer.MIN_VALUE. Returns null
     * when no square is found.
     */
    private PlannedPath searchPath(EnemyTracker.UnitInfo info, Unit unit) {
        PlannedPath result = null;
        final Location unitLocation = unit.getLocation();

        int movesLeft = unit.getMovesLeft();
        final UnitType unitType = unit.getUnitType();
        // Air units keep five moves unused in this range.
        final int limit = unit.isAir() ? movesLeft - 5 : movesLeft;
        final WorldBitmap visibleThisTurn = getEmmaModel().getVisibleThisTurn();
        Scorer<Location> scorer = new Scorer<Location>() {

            @Override
            public int score(Location candidate) {
                int result = Integer.MIN_VALUE;
                int distance = unitLocation.distance(candidate);
                if (distance <= limit) {
                    Terrain terrain = playerIntel.getTerrain(candidate);
                    if (unitType.canEnter(terrain)) {
                        // Prefer reachable squares that are not visible this turn
                        if (!visibleThisTurn.get(candidate.getSectorIndex())) {
                            result = -distance;
                        }
                    }
                }

                return result;
            }
        };

        int maxDistance = info.maxDistance;
        // The candidate search is bounded by the tracker's maxDistance, draws on the seat's own
        // random generator, and is passed 10 as its last argument.
        Location bestNeighbor = OrderPathHelper.bestRandomNeighbor(info.intel.getLocation(), maxDistance, model.getPrivateModel(playerNumber).getRandomGenerator(), scorer, 10);
        if (bestNeighbor != null) {
            result = OrderPathHelper.planSectorPathForUnit(playerIntel, unit, bestNeighbor, false, true);
        }

        return result;
    }

    /**
     * Marks every square within visual range of the unit's new place as seen this turn, wrapping
     * at the map edges; a range of 2 marks a 5 by 5 block of 25 squares. searchPath reads this
     * bitmap to avoid searching squares already looked at.
     */
    @Override
    public void onUnitMoved(int unitId, Direction direction, int moves) {
        super.onUnitMoved(unitId, direction, moves);
        Unit unit = playerIntel.getOwnUnit(unitId);

        Location location = unit.getLocation();
        WorldInfo worldInfo = location.getWorldInfo();
        int x = location.getX();
        int y = location.getY();
        int visualRange = unit.getUnitType().getVisualRange();

        WorldBitmap visibleThisTurn = getEmmaModel().getVisibleThisTurn();
        for (int dx = -visualRange; dx <= visualRange; dx++) {
            for (int dy = -visualRange; dy <= visualRange; dy++) {
                visibleThisTurn.setAt(worldInfo.wrapX(x, dx), worldInfo.wrapY(y, dy));
            }
        }
    }

    /**
     * Refreshes the EmmaModel sighting for the unit with the current round.
     */
    @Override
    public void onUnitFacing(int unitId, Direction direction) {
        EmmaModel emmaModel = getEmmaModel();
        UnitIntel unitIntel = playerIntel.getUnitIntel(unitId);
        emmaModel.updateSighting(playerIntel.getCurrentRound(), unitIntel);
    }

    /**
     * Every city not owned by this player, unowned ones included, counts as an enemy sighting at
     * its location.
     */
    @Override
    public void onCityUpdated(Location location, boolean explored, int owner) {
        if (owner != playerNumber) {
            getEmmaModel().recordEnemySighting(playerIntel.getCurrentRound(), location);
        }
    }
}
