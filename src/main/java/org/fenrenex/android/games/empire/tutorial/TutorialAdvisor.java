/*
 * Runs a tutorial for player 0 as a numbered state machine. UI callbacks, and game events unpacked
 * by a visitor, check the current state, queue narration through MessagePanel and move the state
 * forward. The steps run from filling the first city's queue (0 to 1), through building and moving
 * armies (2 to 6), capturing a port and queueing a transport (7 to 9), and sending a fighter out
 * (10 to 11), to loading an army and shipping it to a second island (12 to 16), and finally
 * attacking the enemy (17). Flags for enemy sightings, fighter fuel and the found island run
 * beside the state without changing it.
 */
package org.fenrenex.android.games.empire.tutorial;

import java.util.List;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.empire.R;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.event.EventVisitor;
import org.fenrenex.games.empire.event.NullEventVisitor;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.Terrain;

public class TutorialAdvisor extends MessagePanel {

    private final PlayerIntel playerIntel;
    /**
     * The current tutorial step. Every assignment below sets a higher value than the state it is
     * made in, so the tutorial only moves forward.
     */
    private int state = 0;

    /**
     * The enemy sighting messages are shown only the first time. enemyCityLocation keeps the
     * location of the first city update reported for owner 1.
     */
    private boolean enemyUnitSeen;
    private boolean enemyCitySeen;
    private Location enemyCityLocation;
    /**
     * isTutorialDone needs both flags. cityCaptured is set by onEnemyAttacked. cityReached is set
     * when, outside state 7, a city update at enemyCityLocation reports an owner other than 1.
     */
    private boolean cityCaptured;
    private boolean cityReached;
    /**
     * fighterSent makes the fuel explanation a one-off. fuelWarned lets onTurnEnded react once
     * after it.
     */
    private boolean fighterSent;
    private boolean fuelWarned;
    private boolean islandFound;

    private final EmpireModel model;

    /**
     * The second island in the intel's list. It is stored when a loaded transport moves in state
     * 13 and compared in state 16 to check that the army has landed there.
     */
    private Island secondIsland;

    public TutorialAdvisor(FenreNexActivity activity) {
        super(activity);
        this.model = (EmpireModel) activity.getGameApplication().getGameModel();
        // The tutorial follows player 0's intel only.
        this.playerIntel = model.getPlayerIntel(0);
    }

    /**
     * The welcome gets a 1500 ms lead, and each later message waits 500 ms.
     */
    @Override
    public void onStart() {
        addMessage(resources.getString(R.string.tut_welcome), 1500);
        addMessage(resources.getString(R.string.tut_first_city), 500);
    }

    /**
     * Opening a city gives hints in states 0 and 4 without changing the state. In state 8 it asks
     * for a transport and moves to state 9.
     */
    @Override
    public void onCityOpened(City city) {
        if (state == 0) {
            addPause();
            addMessage(resources.getString(R.string.tut_current_production_army), 500);
            addMessage(resources.getString(R.string.tut_add_fighter_to_queue), 500);
        } else if (state == 4) {
            addPause();
            addMessage(resources.getString(R.string.tut_second_army_add), 500);
            addMessage(resources.getString(R.string.tut_second_army_need), 500);
        } else if (state == 8) {
            addPause();
            addMessage(resources.getString(R.string.tut_add_transport), 500);
            state = 9;
        }
    }

    @Override
    public void onQueueChanged(City city, List<UnitType> queue) {
        System.err.println("state: " + state + ", queue: " + queue);
        // State 0 needs an army and a fighter anywhere in the queue. Their order and any
        // duplicates do not matter.
        if (state == 0) {
            boolean addedArmy = false;
            boolean addedFighter = false;
            for (UnitType type : queue) {
                if (type.getName().equals("army")) {
                    addedArmy = true;
                } else if (type.getName().equals("fighter")) {
                    addedFighter = true;
                }
            }
            if (addedArmy && addedFighter) {
                state = 1;
                addPause();
                addMessage(resources.getString(R.string.tut_well_done), 500);
                addMessage(resources.getString(R.string.tut_close_city), 500);
            }
        } else if (state == 4) {
            // State 4 looks only at the last entry. An empty queue is skipped before that entry is
            // read.
            if (!queue.isEmpty() && queue.get(queue.size() - 1).getName().equals("army")) {
                addPause();
                addMessage(resources.getString(R.string.tut_second_army_close_city), 500);
                state = 5;
            }
        } else if (state == 9) {
            // State 9 needs the queue to hold exactly one entry, a transport, so a transport plus
            // anything else does not advance.
            if (queue.size() == 1 && queue.get(0).getName().equals("transport")) {
                addPause();
                addMessage(resources.getString(R.string.tut_nice_work), 500);
                addMessage(resources.getString(R.string.tut_explain_transport), 500);
                // If the player already owns a fighter, the tutorial skips state 10 and goes
                // straight to state 11.
                if (hasUnitOfType("fighter")) {
                    startFighterExploring();
                } else {
                    addMessage(resources.getString(R.string.tut_forward_fighter), 500);
                    state = 10;
                }
            }
        }
    }

    /**
     * A linear scan of the player's own units, matching by type name.
     */
    private boolean hasUnitOfType(String type) {
        for (Unit unit : playerIntel.getOwnUnits()) {
            if (unit.getUnitType().getName().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first own unit whose type name matches, or null if none does.
     */
    private Unit findUnitOfType(String type) {
        for (Unit unit : playerIntel.getOwnUnits()) {
            if (unit.getUnitType().getName().equals(type)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * Closing the city in state 0 means the queue was not yet set, so the first-city prompt is
     * repeated. State 5 only adds movement hints.
     */
    @Override
    public void onCityClosed(City city) {
        if (state == 1) {
            addPause();
            addMessage(resources.getString(R.string.tut_forward_until_army), 500);
            state = 2;
        } else if (state == 0) {
            addPause();
            addMessage(resources.getString(R.string.tut_first_city), 500);
        } else if (state == 5) {
            addPause();
            addMessage(resources.getString(R.string.tut_move_army_intro), 500);
            addMessage(resources.getString(R.string.tut_move_army_set_marker), 500);
            addMessage(resources.getString(R.string.tut_move_army_move), 500);
        }
    }

    /**
     * Double dispatch: the event calls the matching eventListener method, which forwards to this
     * class.
     */
    @Override
    public void onEvent(EmpireEvent event) {
        event.accept(eventListener);
    }

    /**
     * Forwards the handled events to the advisor. onUnitSeen goes to onUnitCombat,
     * onUnitDiscovered to onEnemyUnitSeen, onUnitLoaded to onArmyLoaded, onCityRemoved to
     * onTurnEnded with its int argument, and onUnitAttacked to onEnemyAttacked without arguments.
     */
    private final EventVisitor eventListener = new NullEventVisitor() {

        @Override
        public void onUnitProduced(Location location, UnitType unitType, int waitTurns) {
            TutorialAdvisor.this.onUnitProduced(location, unitType, waitTurns);
        }

        @Override
        public void onResourceLevel(Location location, float level) {
            TutorialAdvisor.this.onResourceLevel(location, level);
        }

        @Override
        public void onUnitMoved(int id, Direction direction, int steps) {
            TutorialAdvisor.this.onUnitMoved(id, direction, steps);
        }

        @Override
        public void onTerrainSeen(Location location, Terrain terrain) {
            TutorialAdvisor.this.onTerrainSeen(location, terrain);
        }

        @Override
        public void onCityUpdated(Location location, boolean isOn, int owner) {
            TutorialAdvisor.this.onCityUpdated(location, isOn, owner);
        }

        @Override
        public void onUnitLoaded(int carrier, int cargo) {
            TutorialAdvisor.this.onArmyLoaded(carrier, cargo);
        }

        @Override
        public void onCityRemoved(int turn) {
            TutorialAdvisor.this.onTurnEnded(turn);
        }

        @Override
        public void onUnitSeen(UnitIntel unitIntel, Location location, boolean attackerDestroyed,
                boolean defenderDestroyed) {
            TutorialAdvisor.this.onUnitCombat(unitIntel, location, attackerDestroyed,
                    defenderDestroyed);
        }

        @Override
        public void onUnitDiscovered(UnitIntel unitIntel) {
            TutorialAdvisor.this.onEnemyUnitSeen(unitIntel);
        }

        @Override
        public void onUnitAttacked(UnitIntel attacker, UnitIntel defender, int attackerHealth,
                int defenderHealth, boolean immediate) {
            TutorialAdvisor.this.onEnemyAttacked();
        }
    };

    /**
     * Only resource levels above 0 at the player's center city count, and only in state 2 (army)
     * or state 10 (fighter).
     */
    protected void onResourceLevel(Location location, float level) {
        if (playerIntel.getCenter().equals(location)) {
            if (level > 0) {
                if (state == 2) {
                    checkUnitProgress(location, "army", level);
                } else if (state == 10) {
                    checkUnitProgress(location, "fighter", level);
                }
            }
        }
    }

    /**
     * Reports how much of the current product is left to build. For example, a build cost of 5 and
     * a level of 2.4 round to 2, giving 3. Nothing is shown when nothing is left or when the city
     * is building another type.
     */
    private void checkUnitProgress(Location location, String unitClass, float level) {
        City city = playerIntel.getCity(location);
        UnitType currentProduct = city.getCurrentProduct();
        if (currentProduct.getName().equals(unitClass)) {
            int left = currentProduct.getBuildCost() - Math.round(level);
            if (left > 0) {
                // Queued with no delay and no pause, so successive reports run together in one box
                // as a countdown such as " 3, 2,".
                addMessage(" " + left + ",", 0);
            }
        }
    }

    protected void onUnitProduced(Location location, UnitType unitType, int waitTurns) {
        String name = unitType.getName();
        // State 2 reacts only to an army. In state 10, a produced fighter sets state 11.
        if (state == 2) {
            if (name.equals("army")) {
                state = 3;
                addPause();
                addMessage(resources.getString(R.string.tut_first_army_done), 500);
                addMessage(resources.getString(R.string.tut_second_army_open_unit_dialog), 500);
            }
        } else {
            if (state == 10 && name.equals("fighter")) {
                startFighterExploring();
            } else if (state == 11) {
                if (name.equals("transport") || name.equals("army")) {
                    if (hasUnitOfType("army") && hasUnitOfType("transport")) {
                        Unit transport = findUnitOfType("transport");
                        // findUnitOfType cannot return null here, because
                        // hasUnitOfType("transport") was just true.
                        if (transport.getCity() != null) {
                            addPause();
                            addMessageResource(R.string.tut_move_transport_city);
                        } else {
                            checkTransportPosition();
                        }
                    } else {
                        if (name.equals("transport")) {
                            addPause();
                            addMessageResource(R.string.tut_transport_ready_no_army);
                        } else {
                            addPause();
                            addMessageResource(R.string.tut_army_ready_no_transport);
                        }
                    }
                }
            }
        }
    }

    /**
     * Measures adjacency against the first island in the intel's list. Callers reach this only
     * when a transport exists. Being adjacent moves the tutorial to state 12 and asks for loading.
     */
    private void checkTransportPosition() {
        Unit transport = findUnitOfType("transport");
        List<Island> islandList = playerIntel.getIslands().getIslands();
        Island island = islandList.get(0);
        if (!isNextToIsland(transport.getLocation(), island)) {
            addPause();
            addMessageResource(R.string.tut_move_transport_adjacent);
        } else {
            state = 12;
            addPause();
            addMessageResource(R.string.tut_load_army);
            addMessageResource(R.string.tut_load_multiple_days);
        }
    }

    private void startFighterExploring() {
        addPause();
        addMessage(resources.getString(R.string.tut_fighter_explore), 500);
        // Fighter exploring is state 11, reached from state 9 or from a fighter produced in state 10.
        state = 11;
    }

    /**
     * Unit moves drive states 5, 13 and 16. In any other state, a move only triggers the fighter
     * fuel check or, in state 11, the transport position check.
     */
    protected void onUnitMoved(int unitId, Direction direction, int steps) {
        System.err.println("unitMoved: " + unitId + ", direction: " + direction + ", moveCost: "
                + steps + ", state: " + state);
        Unit unit = playerIntel.getOwnUnit(unitId);
        // In state 5, any move by any unit advances the tutorial.
        if (state == 5) {
            addPause();
            addMessage(resources.getString(R.string.tut_excellent), 500);
            addMessage(resources.getString(R.string.tut_explore_first_island), 500);
            addMessage(resources.getString(R.string.tut_army_moves_2), 500);
            state = 6;
        } else if (state == 13) {
            if (unit.getUnitType().getName().equals("transport")) {
                if (!unit.getCargo().isEmpty()) {
                    List<Island> islandList = playerIntel.getIslands().getIslands();
                    Location location = unit.getLocation();
                    // At least two islands must be known before secondIsland can be taken.
                    if (islandList.size() >= 2) {
                        secondIsland = islandList.get(1);
                        if (isNextToIsland(location, secondIsland)) {
                            addPause();
                            addMessageResource(R.string.tut_unload_army);
                            addMessageResource(R.string.tut_open_transport_dialog);
                            state = 14;
                        }
                    }
                }
            }
        } else if (state == 16) {
            Island island = playerIntel.getIslands().getIslandAt(unit.getLocation());
            if (unit.getUnitType().getName().equals("army") && island == secondIsland) {
                addPause();
                addMessageResource(R.string.tut_explore_second_island);
                addMessageResource(R.string.tut_capture_enemy_city);
                state = 17;
            }
        } else {
            // The first time a fighter ends a move with less than 10 fuel, the fuel rule is
            // explained. fighterSent then keeps this from repeating.
            if (unit.getUnitType().getName().equals("fighter")) {
                if (!fighterSent && unit.getFuelLeft() < 10) {
                    explainFighterFuel(unit.getUnitType());
                }
            } else if (unit.getUnitType().getName().equals("transport")) {
                // The position is checked only once an army exists and the transport has left its
                // city.
                if (state == 11 && hasUnitOfType("army") && unit.getCity() == null) {
                    checkTransportPosition();
                }
            }
        }
    }

    /**
     * True as soon as any Direction neighbor is land of the island. The location itself is not
     * tested.
     */
    private boolean isNextToIsland(Location location, Island island) {
        boolean near = false;
        for (Direction direction : Direction.values()) {
            if (island.isLand(location.neighbor(direction))) {
                near = true;
                break;
            }
        }
        return near;
    }

    /**
     * The message is formatted with the type's full fuel. Resetting fuelWarned lets the next
     * onTurnEnded react once.
     */
    private void explainFighterFuel(UnitType unitType) {
        addPause();
        addMessage(resources.getString(R.string.tut_fighter_fuel, unitType.getFuel()), 500);
        fighterSent = true;
        fuelWarned = false;
    }

    /**
     * Runs once after the fuel explanation. It adds a pause, which clears the box, and in state 17
     * it repeats the exploring hint.
     */
    private void onTurnEnded(int turn) {
        if (fighterSent && !fuelWarned) {
            addPause();
            fuelWarned = true;
            if (state == 17) {
                addMessageResource(R.string.tut_explore_second_island);
            }
        }
    }

    protected void onTerrainSeen(Location location, Terrain terrain) {
        // Seeing a port in state 5 or 6 moves to state 7, so the tutorial can pass state 6 if a
        // port comes into view first.
        if (state == 6 || state == 5) {
            if (terrain == Terrain.PORT) {
                addPause();
                addMessageResource(R.string.tut_neutral_city);
                addMessageResource(R.string.tut_neutral_city_army);
                addMessageResource(R.string.tut_neutral_city_capture);
                addMessageResource(R.string.tut_neutral_city_moves);
                state = 7;
            }
        } else if (state == 11 && !islandFound) {
            // In state 11, the first city terrain seen announces the second island and suggests
            // the transport. islandFound stops repeats.
            if (terrain == Terrain.CITY) {
                addPause();
                addMessageResource(R.string.tut_2nd_island_discovered);
                addMessageResource(R.string.tut_use_transport);
                islandFound = true;
            }
        }
    }

    protected void onCityUpdated(Location location, boolean isOn, int owner) {
        // In state 7, any city update is taken as the port capture and moves to state 8.
        if (state == 7) {
            addPause();
            addMessage(resources.getString(R.string.tut_port_city_captured), 500);
            addMessage(resources.getString(R.string.tut_also_build_ships), 500);
            addMessage(resources.getString(R.string.tut_open_second_city), 500);
            state = 8;
        } else if (owner == 1) {
            if (!enemyCitySeen) {
                addPause();
                addMessageResource(R.string.tut_enemy_city_discovered);
                addMessageResource(R.string.tut_enemy_city_capture);
                enemyCitySeen = true;
                enemyCityLocation = location;
            }
        } else {
            if (location.equals(enemyCityLocation)) {
                cityReached = true;
            }
            isTutorialDone();
        }
    }

    protected void onArmyLoaded(int transportId, int armyId) {
        // The unit ids are not used. Any load in state 12 moves to state 13.
        if (state == 12) {
            state = 13;
            addPause();
            addMessage(resources.getString(R.string.tut_nicely_done), 500);
            addMessage(resources.getString(R.string.tut_move_to_second_island), 500);
        }
    }

    @Override
    public void onUnitSelected(Unit unit) {
        // In state 3, selecting any unit advances. In state 14, only a transport does.
        if (state == 3) {
            state = 4;
            addPause();
            addMessageResource(R.string.tut_second_army_open_city_dialog);
        } else if (state == 14) {
            if (unit.getUnitType().getName().equals("transport")) {
                addPause();
                addMessageResource(R.string.tut_select_cargo);
                state = 15;
            }
        }
    }

    @Override
    public void onUnitDeselected(Unit unit) {
    }

    @Override
    public void onCargoSelected(Unit unit) {
        // In state 15, selecting cargo moves to state 16, where the army's landing is awaited.
        if (state == 15) {
            state = 16;
            addPause();
            addMessage(resources.getString(R.string.tut_move_cargo_army), 500);
        }
    }

    @Override
    public void onUnitDisbanded(Unit unit) {

    }

    protected void onEnemyUnitSeen(UnitIntel unitIntel) {
        // Queued only on the first enemy sighting.
        if (!enemyUnitSeen) {
            addPause();
            addMessageResource(R.string.tut_enemy_unit_discovered);
            addMessageResource(R.string.tut_enemy_unit_destroy);
            enemyUnitSeen = true;
            isTutorialDone();
        }
    }

    protected void onEnemyAttacked() {
        // Every attack report before both flags are set marks cityCaptured and repeats the capture
        // hint. Once both are set, nothing is queued.
        if (!isTutorialDone()) {
            addPause();
            cityCaptured = true;
            addMessageResource(R.string.tut_well_done);
            addMessageResource(R.string.tut_capture_enemy_city);
        }
    }

    public void onUnitCombat(UnitIntel unitIntel, Location position, boolean attackerDestroyed, boolean defenderDestroyed) {
        // A fight that destroys neither side repeats the capture hint.
        if (!attackerDestroyed && !defenderDestroyed) {
            addPause();
            addMessageResource(R.string.tut_capture_enemy_city);
        }
    }

    /**
     * True once both cityCaptured and cityReached are set.
     */
    private boolean isTutorialDone() {
        return cityCaptured && cityReached;
    }
}
