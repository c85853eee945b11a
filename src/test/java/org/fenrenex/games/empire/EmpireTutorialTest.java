/*
 * Plays the tutorial match through EmpireSessions and checks two things: a full win, and refused
 * moves. Each test first calls startTutorial, and every helper reads the live model through s, so
 * they all need that call first. Moves go in through the human view's Commands. Each is followed
 * by a drain, so the queued controller and robot tasks run before the assertions look at the
 * model.
 */
package org.fenrenex.games.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveFailed;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingRegistry;
import org.fenrenex.game.rating.RatingRule;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.move.AttackCity;
import org.fenrenex.games.empire.move.EndTurn;
import org.fenrenex.games.empire.move.PathMove;
import org.fenrenex.games.empire.move.UnloadUnit;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.rating.EmpireMatchResult;
import org.fenrenex.games.empire.rating.FastestWinRating;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.match.MatchResult;
import org.fenrenex.security.FeatureSet;
import org.fenrenex.security.PrincipalImpl;
import org.junit.Test;

/**
 * The tutorial map (own city 2,1; neutral port 5,2; enemy city 10,4 and its army 10000 at 8,4)
 * played by a human seat through the view's commands against the "@Tutorial" robot.
 */
public class EmpireTutorialTest {

	/**
	 * Set anew by startTutorial in each test; the helpers below dereference it.
	 */
	private EmpireSessions s;

	/**
	 * Seat 0's intel; waitFor reads its unit list again after each ended day.
	 */
	private PlayerIntel me;

	/**
	 * The variant must be set before start, because start hands these options to startMatch;
	 * start(true) seats the human at 0 and robots in the remaining seats.
	 */
	private void startTutorial() throws Exception {
		s = new EmpireSessions();
		s.options.setVariant(EmpireVariant.TUTORIAL);
		s.start(true).drain();
		me = s.model().getPlayerIntel(0);
	}

	/**
	 * Locations are built from the current world's info, so this needs a started model.
	 */
	private Location at(int x, int y) {
		return new Location(s.model().getWorld().getWorldInfo(), x, y);
	}

	/**
	 * endTurn must be accepted by the view; the drain then lets the robot seat and the controller
	 * act before the caller looks at units.
	 */
	private void endDay() {
		assertTrue(s.view.commands.endTurn());
		s.drain();
	}

	/**
	 * Checks own units before each of up to ten days and ends a day after each miss; a unit that
	 * appears after two ended days is found on the third check. It returns the first unit of that
	 * type in the list, which need not be a new one.
	 */
	private Unit waitFor(String type) {
		for (int day = 0; day < 10; day++, endDay())
			for (Unit unit : me.getOwnUnits())
				if (unit.getUnitType().getName().equals(type))
					return unit;
		// Reached only after ten checks without the type.
		throw new AssertionError("no " + type);
	}

	/**
	 * The command is submitted while the argument is evaluated, before this drain, so its effects
	 * are applied by the time the caller asserts; the flag is whether the view accepted it.
	 */
	private boolean command(boolean submitted) {
		s.drain();
		return submitted;
	}

	private Path path(Location from, int x, int y) {
		Path path = new Path();
		path.buildPath(from, at(x, y));
		return path;
	}

	/**
	 * The route starts from wherever the unit object says it stands now.
	 */
	private Move goTo(Unit unit, int x, int y) {
		return new PathMove(unit.getId(), path(unit.getLocation(), x, y));
	}

	/**
	 * The army reaches 4,2 and takes the neutral port, which is set to build a transport. The army
	 * boards it, is unloaded east of 6,3, destroys army 10000 and takes the enemy city. The match
	 * result and the tutorial ratings are then checked.
	 */
	@Test
	public void capturingTheEnemyCityWinsTheTutorial() throws Exception {
		startTutorial();
		// with no queued move left the controller shows the human's turn as ended
		assertEquals(1, s.view.turnsShownEnded);
		Unit army = waitFor("army");
		assertTrue(command(s.view.commands.doMove(goTo(army, 4, 2))));
		endDay();
		// the neutral port falls at once to a seat with fewer than three cities; no winner yet
		assertTrue(command(s.view.commands.attackCity(army.getId(), at(5, 2))));
		// Owner 0 is the human seat.
		assertEquals(0, s.model().getWorld().getCityAt(at(5, 2)).getOwner());
		// MOVE means play goes on; after the final capture the stage becomes MATCH.
		assertEquals(Stage.MOVE, s.model().getStage());
		assertTrue(command(s.view.commands.changeProductQueue(at(5, 2), new String[] { "transport" })));

		army = waitFor("army");
		assertTrue(command(s.view.commands.doMove(goTo(army, 4, 2))));
		endDay();
		assertTrue(command(s.view.commands.doMove(goTo(army, 5, 2))));
		// Ends days until the port's queue delivers the transport.
		Unit transport = waitFor("transport");
		// the controller boards the idle army onto the transport in the port
		assertEquals(transport, me.getOwnUnit(army.getId()).getTransport());
		assertTrue(command(s.view.commands.doMove(goTo(transport, 6, 3))));
		assertTrue(command(s.view.commands.doMove(new UnloadUnit(army.getId(), Direction.E))));

		// One attack removes the enemy army, and the attacker survives with 2 hit points.
		assertTrue(command(s.view.commands.attackUnit(army.getId(), 10000)));
		assertNull(s.model().getWorld().getUnit(10000));
		assertEquals(2, army.getHitpoints());
		endDay();
		assertTrue(command(s.view.commands.doMove(goTo(army, 9, 4))));
		endDay();
		assertTrue(command(s.view.commands.attackCity(army.getId(), at(10, 4))));

		assertEquals(Stage.MATCH, s.model().getStage());
		assertEquals(0, s.model().getWinner());
		MatchResult result = s.session.getMatchResult();
		EmpireMatchResult score = (EmpireMatchResult) result.getMatchResult();
		assertEquals("3", score.formatScore(0));
		assertEquals("0", score.formatScore(1));
		assertEquals(1, score.getCombatsWon());
		// Days counts the finishing day too, so it is one more than the completed rounds.
		assertEquals(s.model().getStageCounter().getRoundCount() + 1, score.getDays());
		assertEquals(1, result.getGameCount());

		// getRatings returns this same map, so the values the registry sets on these Rating
		// objects are read back from it below.
		Map<Long, Rating> ratings = new HashMap<>();
		// Only getRatings supplies data; rateTeams does nothing here.
		RatingRegistry registry = new RatingRegistry() {
			@Override
			public Map<Long, Integer> getRatingValues(long gameId, FeatureSet featureSet) {
				return null;
			}

			@Override
			public Map<Long, Rating> getRatings(long gameId, FeatureSet featureSet, boolean includeUnsupported) {
				return ratings;
			}

			@Override
			public int getRatingIndex(long gameId, FeatureSet featureSet) {
				return 0;
			}

			@Override
			protected void rateTeams(int nseats, long ratableId, Collection<Rating> rated) {
			}
		};
		// The order of this list is the order of the expected values below.
		List<RatingRule> rules = s.definition.getRatings(EmpireVariant.TUTORIAL, false);
		for (RatingRule rule : rules) {
			registry.registerRule(rule);
			Rating rating = new Rating();
			if (rule instanceof FastestWinRating)
				rating.setValue(-1L); // a player with no win yet
			ratings.put(rule.getDescriptor().getId(), rating);
		}
		assertEquals(4, registry.computeRatingsForMatch(EmpireVariant.TUTORIAL.getId(),
				new PrincipalImpl(1, "p", "p", new Date()), result, Collections.<MatchResult> emptyList()).size());
		// The third value scales with the length of the match; a win in 12 days gives 12,000,000.
		long[] expected = { 1000000L, 1000000L, score.getDays() * 1000000L, 100000000L };
		for (int i = 0; i < 4; i++)
			assertEquals(rules.get(i).getDescriptor().getName(), expected[i],
					ratings.get(rules.get(i).getDescriptor().getId()).getValue());
	}

	/**
	 * Three illegal moves, sent straight to the seat controllers, must each be recorded with a
	 * MoveFailed reason and leave the turn, the unit and the city unchanged.
	 */
	@Test
	public void refusedMovesAreRecordedWithTheirReasonAndNotApplied() throws Exception {
		startTutorial();
		Unit army = waitFor("army");
		Location home = army.getLocation();
		// not your turn: the robot seat's controller submits while seat 0 moves
		s.session.getSeatController(1).getController().applyMove(new EndTurn());
		// not your unit, and a city out of range, sent past the view's own check
		s.session.getSeatController(0).getController().applyMove(new PathMove(10000, path(at(8, 4), 7, 4)));
		// Draining after each submission resolves the moves one at a time, in the order sent.
		s.drain();
		s.session.getSeatController(0).getController().applyMove(new AttackCity(army.getId(), at(10, 4)));
		s.drain();

		// The last three entries are the three refused moves, oldest first.
		List<PlayerMove> moves = s.session.getMoveHistory().get(0);
		int n = moves.size();
		assertEquals(new MoveFailed("not the current player: 1"), moves.get(n - 3).getResult());
		assertEquals(new MoveFailed("unit does not exist: 10000"), moves.get(n - 2).getResult());
		assertEquals(new MoveFailed("cannot attack city: " + at(10, 4)), moves.get(n - 1).getResult());
		// The view's commands refuse the same attack as well.
		assertFalse(s.view.commands.attackCity(army.getId(), at(10, 4)));
		assertEquals(0, s.model().getCurrentPlayer());
		// home was read before the moves, so an applied refused move would show up here.
		assertEquals(home, s.model().getWorld().getUnit(army.getId()).getLocation());
		assertEquals(1, s.model().getWorld().getCityAt(at(10, 4)).getOwner());
	}
}
