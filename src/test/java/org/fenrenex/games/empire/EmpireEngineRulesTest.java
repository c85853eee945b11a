/*
 * Each test starts from a tutorial-variant model with a fixed seed and builds an engine over its
 * world and both seats' intel. The generated map is swapped for sea holding the strip MAP in its
 * top-left 7x2 corner. Helpers place units under fresh ids and call engine steps directly to check
 * combat and promotion, city capture, production up to the unit cap, fighter fuel, and boarding
 * and leaving transports.
 */
package org.fenrenex.games.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.controller.server.GameServerController;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Rectangle;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.World;
import org.fenrenex.games.empire.world.WorldIntel;
import org.fenrenex.games.empire.world.WorldMap;
import org.junit.Before;
import org.junit.Test;

/**
 * The engine's rules on a strip of land in a 30x30 sea: seat 0 holds the cities at (0,0) and
 * (2,0), (4,0) is neutral, seat 1 holds (6,0); row 1 is land, the sea starts at row 2.
 */
public class EmpireEngineRulesTest {

	/**
	 * Row 0 puts X at x = 0, 2, 4 and 6, where city(x) finds the four cities; row 1 is all *.
	 */
	private static final String[] MAP = { "X*X*X*X", "*******" };

	private World world;

	private EmpireEngine engine;

	@Before
	public void setUp() {
		EmpireOptions options = new EmpireOptions();
		options.setVariant(EmpireVariant.TUTORIAL);
		EmpireModel model = (EmpireModel) new EmpireFactory().createModel(options);
		GameServerController.initialize(model, new GameSeed(new long[] { 1, 2, 3 }));
		world = model.getWorld();
		engine = new EmpireEngine(new ClassicEmpire(), world,
				new WorldIntel[] { model.getWorldIntel(0), model.getWorldIntel(1) }, model.getSpottedSubs(),
				model.getRandomGenerator());
		WorldMap map = new WorldMap(world.getWorldInfo());
		map.fill(Terrain.SEA);
		map.copyArea(new Island(MAP).getMap(), new Rectangle(world.getWorldInfo(), 0, 0, 7, 2));
		engine.loadWorldMap(map);
		// Owners are set after loadWorldMap because city(x) looks the city up in the world's
		// loaded map.
		engine.setCityOwner(city(0), 0);
		engine.setCityOwner(city(2), 0);
		engine.setCityOwner(city(6), 1);
	}

	private Location at(int x, int y) {
		return new Location(world.getWorldInfo(), x, y);
	}

	private City city(int x) {
		return world.getCityAt(at(x, 0));
	}

	private Unit place(UnitType type, int owner, int x, int y) {
		// Taking the id one above the world's highest keeps each placed unit's id unique.
		Unit unit = new Unit(type, world.getMaxUnitId() + 1, owner);
		engine.placeUnit(unit, at(x, y));
		return unit;
	}

	/**
	 * Places an army of the given owner and tags it with World.MARKER; the combat test shows such
	 * a unit dealing no damage.
	 */
	private Unit marked(int owner, int x, int y) {
		Unit unit = place(ClassicEmpire.army, owner, x, y);
		world.setUnitAnnotation(unit.getId(), World.MARKER);
		return unit;
	}

	@Test
	public void combatKillsOneSideAndExperiencePromotes() {
		Unit army = place(ClassicEmpire.army, 0, 1, 1);
		for (int i = 0; i < 2; i++) {
			// Each enemy is a fresh marked army at (2,1), next to the army at (1,1).
			Unit enemy = marked(1, 2, 1);
			assertTrue(engine.resolveCombat(army, enemy));
			assertFalse(world.containsUnit(enemy));
			army.refresh();
		}
		// 2 XP per kill; the second kill passes the army's 2 hitpoints and promotes it
		assertEquals(1, army.getLevel());
		assertEquals(0, army.getXp());
		// a marked attacker deals no damage and dies; the defender gains its hitpoints as XP
		Unit attacker = marked(1, 2, 1);
		assertTrue(engine.resolveCombat(attacker, army));
		assertFalse(world.containsUnit(attacker));
		assertEquals(2, army.getHitpoints());
		assertEquals(2, army.getXp());
	}

	@Test
	public void emptyCitiesFallForSmallEmpiresAndResistLargerOnes() {
		engine.baseCityDefense = -1; // every capture roll fails
		Unit first = place(ClassicEmpire.army, 0, 4, 1);
		// The neutral city at (4,0) falls to seat 0 and starts building armies, so seat 0 now
		// holds three cities.
		engine.moveTo(first, at(4, 0));
		assertEquals(0, city(4).getOwner());
		assertEquals("army", city(4).getCurrentProduct().getName());

		Unit second = place(ClassicEmpire.army, 0, 6, 1);
		// With every roll failing, seat 1's city at (6,0) stays seat 1's, and neither attacking
		// army is left in the world.
		engine.moveTo(second, at(6, 0));
		assertEquals(1, city(6).getOwner());
		assertFalse(world.containsUnit(first));
		assertFalse(world.containsUnit(second));
	}

	@Test
	public void citiesProduceUntilTheUnitCap() {
		engine.setProductionQueue(city(0), new UnitType[] { ClassicEmpire.army });
		engine.setTurn(1);
		for (int day = 0; day < 4; day++)
			engine.startTurn(0);
		assertEquals(1, world.getPlayerUnits(0).size());
		// Fills seat 0 up to 100 units by hand; the four further days then add none and leave the
		// city's progress at 0.
		while (world.getPlayerUnits(0).size() < 100)
			place(ClassicEmpire.army, 0, 0, 0);
		for (int day = 0; day < 4; day++)
			engine.startTurn(0);
		assertEquals(100, world.getPlayerUnits(0).size());
		assertEquals(0f, city(0).getProgress(), 0f);
	}

	@Test
	public void idleFightersInTheOpenLoseFuelAtTurnEnd() {
		// (3,3) is open sea below the strip, while (0,0) is seat 0's city.
		Unit outside = place(ClassicEmpire.fighter, 0, 3, 3);
		Unit inCity = place(ClassicEmpire.fighter, 0, 0, 0);
		outside.setFuelLeft(1);
		inCity.setFuelLeft(1);
		engine.nextTurn();
		// After the turn ends, the fighter in the open with 1 fuel is gone, and the one in the
		// city still has 1.
		engine.endTurn(0);
		assertFalse(world.containsUnit(outside));
		assertEquals(1, inCity.getFuelLeft());
	}

	@Test
	public void armiesBoardTransportsAndUnloadOntoLand() {
		Unit transport = place(ClassicEmpire.transport, 0, 1, 2);
		Unit army = place(ClassicEmpire.army, 0, 1, 1);
		Unit fighter = place(ClassicEmpire.fighter, 0, 2, 1);
		// Attacking its own transport from the next square loads the army onto it and leaves the
		// army's square empty.
		assertTrue(engine.attackUnit(army, transport));
		assertSame(transport, army.getTransport());
		assertTrue(world.getUnitsAt(at(1, 1)).isEmpty());
		// a fighter is no cargo for a transport
		assertFalse(engine.attackUnit(fighter, transport));
		assertNull(fighter.getTransport());

		army.refresh();
		// From the transport at (1,2), NW leads to (0,1) on land, so the army steps off and the
		// cargo empties.
		assertTrue(engine.moveInDirection(army, Direction.NW));
		assertNull(army.getTransport());
		assertEquals(at(0, 1), army.getLocation());
		assertTrue(transport.getCargo().isEmpty());
	}
}
