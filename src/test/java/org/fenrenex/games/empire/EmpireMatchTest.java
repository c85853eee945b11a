/*
 * Runs Empire sessions end to end. Two robots play ten days on a map of size 30. The robot's
 * target list is checked for putting transports first. A match is started for every offered size
 * and difficulty to check the generated world. The first and last tests read the live model and
 * world after draining the session's tasks, while the target test works on an EmmaModel alone.
 */
package org.fenrenex.games.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.option.ChoiceSetting;
import org.fenrenex.game.option.Named;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.move.PathMove;
import org.fenrenex.games.empire.robot.emma.EmmaModel;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.World;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.games.empire.world.WorldMap;
import org.junit.Test;

public class EmpireMatchTest {

	@Test
	public void twoRobotsPlayTenDaysOnTheSmallestMap() throws Exception {
		EmpireSessions s = new EmpireSessions().set(0, 30).start(false);
		EmpireModel model = s.model();
		// At most 20000 tasks run, and only while fewer than 10 rounds are done, so a stalled
		// match stops and fails the next assert instead of running forever.
		s.drain(20000, () -> model.getStageCounter().getRoundCount() < 10);

		assertEquals(10, model.getStageCounter().getRoundCount());
		assertEquals(Stage.MOVE, model.getStage());
		for (int seat = 0; seat < 2; seat++) {
			// one stat per finished day; each robot has built armies, moved them and taken a city
			assertEquals(10, model.getStats(seat, 0).size());
			assertTrue(model.countCities(seat) > 1);
			final int owner = seat;
			assertTrue(s.session.getMoveHistory().get(0).stream().anyMatch(
					m -> m.getSeat() == owner && m.getMove() instanceof PathMove && m.isSuccessful()));
		}
	}

	@Test
	public void theRobotTakesTransportsBeforeOtherTargets() {
		UnitType[] types = EmpireVariant.TEST.createConfiguration().getUnitTypeArray();
		EmmaModel targets = new EmmaModel(new WorldInfo(5, 5));
		UnitIntel army = new UnitIntel(types[0], 1, 0), otherArmy = new UnitIntel(types[0], 2, 0);
		UnitIntel transport = new UnitIntel(types[2], 3, 0);
		targets.addTarget(army);
		targets.addTarget(otherArmy);
		targets.addTarget(transport);
		// The first advanceTarget picks the transport, although it was added last.
		targets.advanceTarget();
		assertEquals(transport, targets.getTarget());
		// then the others in the order seen
		targets.advanceTarget();
		assertEquals(army, targets.getTarget());
		// a transport seen while an army is the target takes its place; that army comes next
		UnitIntel secondTransport = new UnitIntel(types[2], 4, 0);
		targets.addTarget(secondTransport);
		assertEquals(secondTransport, targets.getTarget());
		targets.advanceTarget();
		assertEquals(army, targets.getTarget());
	}

	@Test
	public void everyOfferedVariantStartsOnAGeneratedWorld() throws Exception {
		// Settings 0, 1 and 2 are read as size, difficulty and view mode, matching the casts
		// below.
		List<Named> settings = new EmpireSessions().optionSet.getSettings();
		List<?> viewModes = ((ChoiceSetting<?>) settings.get(2)).choices();
		int matches = 0;
		for (Object size : ((ChoiceSetting<?>) settings.get(0)).choices())
			for (Object difficulty : ((ChoiceSetting<?>) settings.get(1)).choices()) {
				// View modes are handed out in turn across all runs. With three modes, runs 0, 1
				// and 2 get modes 0, 1 and 2, and run 3 starts over at mode 0.
				Object viewMode = viewModes.get(matches++ % viewModes.size());
				EmpireSessions s = new EmpireSessions().set(0, size).set(1, difficulty).set(2, viewMode).start(true);
				s.drain();
				assertEquals(EmpireVariant.of((EmpireDifficulty) difficulty, (Integer) size), s.model().getVariant());
				assertEquals(Stage.MOVE, s.model().getStage());
				World world = s.model().getWorld();
				WorldMap map = world.getMap();
				int sectors = world.getWorldInfo().getSize(), sea = 0, known = 0;
				for (int i = 0; i < sectors; i++) {
					sea += map.getTerrain(i) == Terrain.SEA ? 1 : 0;
					known += s.model().getWorldIntel(0).isKnown(i) ? 1 : 0;
				}
				// the ocean takes most of the map, ports lie on it, the revealed map is all known
				assertTrue(sea > sectors / 2);
				// Seat 0 knows every sector exactly when the view mode is REVEAL.
				assertEquals(viewMode == ViewMode.REVEAL, known == sectors);
				int ports = 0;
				for (City city : world.getCities()) {
					if (!city.isPort())
						continue;
					ports++;
					boolean coastal = false;
					for (Direction d : Direction.values())
						coastal |= map.getTerrain(city.getLocation().neighbor(d)) == Terrain.SEA;
					assertTrue(coastal);
				}
				assertTrue(ports > 0);
				// each seat starts with one city of its own, building armies
				for (int seat = 0; seat < 2; seat++) {
					final int owner = seat;
					List<City> own = world.getCities().stream().filter(c -> c.getOwner() == owner)
							.collect(Collectors.toList());
					assertEquals(1, own.size());
					assertEquals("army", own.get(0).getCurrentProduct().getName());
				}
			}
		// One run per size and difficulty pair; 18 is the number of such pairs the settings are
		// expected to offer.
		assertEquals(18, matches);
	}
}
