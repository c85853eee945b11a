/*
 * Drives an Empire match by turning the framework's lifecycle hooks and player moves into calls on
 * an EmpireEngine, which changes the world and reports per-player events back to the model through
 * listeners. The constructor wires the model's world, per-player intel and random generators into
 * the engine. onMatchStart then loads either a generated map with start cities or the fixed
 * tutorial layout. Turns cycle from player 0 to the last player, each round end records statistics
 * and advances the engine turn, and the match ends when a city attack passes the victory test or
 * the round count exceeds TURN_LIMIT.
 */
package org.fenrenex.games.empire;

import java.util.List;

import org.fenrenex.game.AbstractGame;
import org.fenrenex.game.GameMoves;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.event.EmpireEventListener;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.geometry.Rectangle;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.move.MoveExecutor;
import org.fenrenex.games.empire.player.island.Island;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.World;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.games.empire.world.WorldIntel;
import org.fenrenex.games.empire.world.WorldMap;
import org.fenrenex.games.empire.world.a.GeneratorSettings;
import org.fenrenex.games.empire.world.a.RandomWorldGenerator;
import org.fenrenex.games.empire.world.a.WorldGenerator;
import org.fenrenex.util.RandomGenerator;

/**
 * Game controller.
 * 
 *
 */
public class EmpireRules extends AbstractGame<EmpireModel> implements MoveExecutor {

	/** To apply a limit to the number of turns. */
	public static int TURN_LIMIT = Integer.MAX_VALUE;

	private final EmpireVariant variant;

	private final EmpireConfiguration configuration;

	private final WorldInfo worldInfo;

	private final World world;

	private final EmpireEngine engine;

	/**
	 * Validates moves and resolves unit type names; getHandler hands it to the framework as the
	 * move handler.
	 */
	private final MoveValidator unitTypes;

	/**
	 * Order matters: each player's intel is collected and seeded with that player's private random
	 * generator before the engine is built around the intel array, and listeners can be attached
	 * only once the engine exists.
	 */
	public EmpireRules(EmpireModel model) {
		super(model);

		EmpireOptions options = (EmpireOptions) model.getOptions();
		this.variant = model.getVariant();
		this.configuration = variant.createConfiguration();
		this.worldInfo = options.getWorldInfo();
		int playerCount = variant.getPlayerCount();
		WorldIntel[] worldIntel = new WorldIntel[playerCount];
		for (int i = 0; i < playerCount; i++) {
			worldIntel[i] = model.getWorldIntel(i);
			model.seedIntel(i, model.getPrivateModel(i).getRandomGenerator());
		}
		this.world = model.getWorld();
		this.engine = new EmpireEngine(configuration, model.getWorld(), worldIntel, model.getSpottedSubs(), model.getRandomGenerator());
		// Starting the engine turn at the model's round count keeps the assertion in onMoveStart
		// true when the model already has rounds counted.
		engine.setTurn(model.getStageCounter().getRoundCount());

		for (int i = 0; i < playerCount; i++) {
			attachListener(i);
		}

		this.unitTypes = new MoveValidator(model);
	}

	/**
	 * Attaches a listener to the engine that forwards the events of the given
	 * player to the model.
	 * 
	 * @param playerId the player whose events are forwarded
	 */
	private void attachListener(int playerId) {
		// Every event the engine emits for playerId is applied to the model under that same
		// player, so the model's copy of that player's view follows engine changes.
		engine.getEventQueue(playerId, new EmpireEventListener() {

			@Override
			public void onEvent(EmpireEvent event) {
				getModel().applyEvent(playerId, event);
			}

		});
	}

	@Override
	public GameMoves getHandler() {
		return unitTypes;
	}

	@Override
	protected void onMatchStart() {

		EmpireModel model = getModel();

		RandomGenerator randomGenerator = model.getRandomGenerator();
		GeneratorSettings settings = new GeneratorSettings();

		WorldGenerator generator = new RandomWorldGenerator(worldInfo, settings, randomGenerator);

		EmpireOptions options = (EmpireOptions) model.getOptions();

		// Tutorial games use the fixed map and scripted setup; all other variants generate a
		// random map from the model's random generator and place start cities.
		if (options.getVariant() == EmpireVariant.TUTORIAL) {
			setupTutorial(options);
		} else {
			WorldMap initialWorldMap = generator.generate();
			initialWorldMap.generate();
			engine.loadWorldMap(initialWorldMap);
			engine.placeStartCities();
		}

		// View mode affects only player 0: REVEAL discovers the whole map for it, and OMNISCIENT
		// refreshes its view at the start.
		ViewMode viewMode = options.getViewMode();
		if (viewMode == ViewMode.REVEAL) {
			engine.discoverWholeMap(0);
		} else if (viewMode == ViewMode.OMNISCIENT) {
			engine.refreshPlayerView(0);
		}
	}

	/**
	 * Six rows of eleven characters copied into the top-left corner of an otherwise all-sea map;
	 * the coordinates used in setupTutorial point into this grid.
	 */
	private static final String[] TEST_WORLD = { ".***.......", "**X**..****", ".****P..**.", "...**..***.", ".......***P", "......***.*" };

	private WorldMap createTutorialMap(EmpireOptions options) {
		WorldInfo info = options.getWorldInfo();
		WorldMap result = new WorldMap(info);
		result.fill(Terrain.SEA);
		Island island = new Island(TEST_WORLD);
		// The rectangle from 0,0 with size 11 by 6 matches the row length and row count of
		// TEST_WORLD.
		result.copyArea(island.getMap(), new Rectangle(info, 0, 0, 11, 6));
		return result;
	}

	private WorldMap setupTutorial(EmpireOptions options) {
		WorldMap map = createTutorialMap(options);
		map.generate();
		engine.loadWorldMap(map);
		WorldInfo info = options.getWorldInfo();

		// the home city
		City city1 = world.getCityAt(new Location(info, 2, 1));
		// The city at (2,1) goes to player 0, with a production queue holding only the first
		// configured unit type.
		engine.setCityOwner(city1, 0);
		engine.setProductionQueue(city1, new UnitType[] { configuration.getUnitTypes().get(0) });

		// the enemy city
		City city2 = world.getCityAt(new Location(info, 10, 4));
		engine.setCityOwner(city2, 1);

		// place one enemy unit
		EmpireConfiguration e = options.getVariant().createConfiguration();
		UnitType type = e.getUnitTypeArray()[0];
		Unit enemy1 = new Unit(type, 10000, 1);
		// The enemy unit is owned by player 1, placed at (8,4) and tagged with World.MARKER
		// through its id.
		Location unitPlace = new Location(info, 8, 4);
		engine.placeUnit(enemy1, unitPlace);
		world.setUnitAnnotation(enemy1.getId(), World.MARKER);
		
		return map;
	}
	
	/**
	 * Records per-player statistics for the round just finished, then advances the engine turn;
	 * the counts are read before nextTurn changes the world.
	 */
	@Override
	protected void onRoundEnd() {
		EmpireModel model = getModel();
		int playerCount = model.getPlayerCount();

		// count the cities owned by each player
		int[] playerCityCount = new int[playerCount];
		for (City city : world.getCities()) {
			int playerId = city.getOwner();
			// Unowned cities carry owner -1 and are skipped; any other owner must be below
			// playerCount, or the array index fails.
			if (playerId != -1) {
				playerCityCount[playerId]++;
			}
		}

		for (int playerId = 0; playerId < playerCount; playerId++) {
			List<Unit> units = world.getPlayerUnits(playerId);
			int unitCount = units.size();

			WorldIntel worldIntel = model.getPlayerIntel(playerId).getWorldIntel();

			// stat slots: 0 units, 1 cities, 2 and 3 combat results, 4 onwards units per type
			model.addStat(playerId, 1, Integer.valueOf(playerCityCount[playerId]));
			model.addStat(playerId, 0, Integer.valueOf(unitCount));
			model.addStat(playerId, 2, Integer.valueOf(worldIntel.getCombatsLost()));
			model.addStat(playerId, 3, Integer.valueOf(worldIntel.getCombatsWon()));

			// One counter per configured unit type, indexed by type id; with three types the
			// counts land in stat slots 4, 5 and 6.
			int[] unitCounts = new int[configuration.getUnitTypeArray().length];
			for (Unit u : units) {
				unitCounts[u.getTypeId()]++;
			}

			for (int i = 0; i < unitCounts.length; i++) {
				model.addStat(playerId, i + 4, Integer.valueOf(unitCounts[i]));
			}

		}

		engine.nextTurn();

	}

	/**
	 * Checks whether the match is decided: the turn limit is passed, a player
	 * has no cities left, or one player holds most cities while all others hold
	 * only a few.
	 * 
	 * @return true if the match is over.
	 */
	private boolean checkVictory() {
		EmpireModel model = getModel();

		// Passing TURN_LIMIT decides the match outright; with the default Integer.MAX_VALUE the
		// round count can never exceed it.
		if (model.getStageCounter().getRoundCount() > TURN_LIMIT)
			return true;

		int playerCount = model.getPlayerCount();
		int[] playerCityCount = new int[playerCount];
		int cityTotal = 0;
		for (City city : world.getCities()) {
			cityTotal++;
			int playerId = city.getOwner();
			if (playerId != -1) {
				playerCityCount[playerId]++;
			}
		}

		// Integer division sets both thresholds: with 25 cities subsubmission is 2 and
		// resubmission is 15, so a two-player split of 16 to 2 gives one good and one bad player
		// and ends the match.
		int subsubmission = cityTotal / 10;
		int resubmission = cityTotal * 6 / 10;

		int good = 0;
		int bad = 0;
		for (int i = 0; i < playerCount; i++) {
			// A player with no cities decides the match at once, before the remaining players are
			// checked.
			if (playerCityCount[i] == 0)
				return true;
			if (playerCityCount[i] <= subsubmission)
				bad++;
			if (playerCityCount[i] >= resubmission)
				good++;
		}
		// Dominance needs exactly one player counted good and every other player counted bad.
		if (bad == playerCount - 1 && good == 1)
			return true;

		return false;
	}

	@Override
	protected void onTurnStart() {
		EmpireModel model = getModel();
		int currentPlayer = model.getCurrentPlayer();
		// The engine is told whose turn begins; onTurnEnd ends the turn for the same current
		// player.
		engine.startTurn(currentPlayer);
	}

	@Override
	protected void onTurnEnd() {
		EmpireModel model = getModel();

		int currentPlayer = model.getCurrentPlayer();
		engine.endTurn(currentPlayer);

		// if there are players left, we continue with another player or new round
		currentPlayer++;
		if (currentPlayer == model.getPlayerCount()) {
			if (model.getStageCounter().getRoundCount() > TURN_LIMIT)
				enterMatch();
			else
				enterRound();
		} else
			model.setCurrentPlayer(currentPlayer);
	}

	@Override
	protected void onRoundStart() {
		EmpireModel model = getModel();
		model.setCurrentPlayer(0);
	}

	@Override
	protected void onMatchEnd() {
		EmpireModel model = getModel();
		EmpireOptions options = (EmpireOptions) model.getOptions();
		// Player 0's view is refreshed when the match ends unless the game already ran in
		// OMNISCIENT mode.
		if (options.getViewMode() != ViewMode.OMNISCIENT) {
			engine.refreshPlayerView(0);
		}
	}

	@Override
	protected void onMoveStart() {
		EmpireModel model = getModel();
		// Checked only when assertions are enabled; it confirms the engine turn has stayed in step
		// with the model's round count.
		assert model.getStageCounter().getRoundCount() == engine.getTurn();
	}

	@Override
	public MoveResult movePath(int playerId, int unitId, Path path) {
		Unit unit = world.getUnit(unitId);
		engine.followPath(unit, path);
		return MoveResult.SUCCESS;
	}

	@Override
	public MoveResult attackUnit(int playerId, int unitId, int targetUnitId) {
		Unit source = world.getUnit(unitId);
		Unit target = world.getUnit(targetUnitId);

		engine.resolveCombat(source, target);

		return MoveResult.SUCCESS;
	}

	@Override
	public MoveResult attackCity(int playerId, int unitId, int tox, int toy) {
		Location to = new Location(world.getWorldInfo(), tox, toy);

		Unit unit = world.getUnit(unitId);

		engine.moveTo(unit, to);

		// Only a city attack runs the victory test, and the moving player is recorded as winner
		// before the match stage is entered.
		if (checkVictory()) {
			getModel().setWinner(playerId);
			enterMatch();
		}

		return MoveResult.SUCCESS;
	}

	@Override
	public MoveResult loadUnit(int playerId, int unitId, int loadUnitId) {
		Unit unit = world.getUnit(unitId);
		Unit load = world.getUnit(loadUnitId);

		engine.attackUnit(unit, load);

		return MoveResult.SUCCESS;
	}

	@Override
	public MoveResult unloadUnit(int playerId, int unitId, Direction direction) {
		Unit unit = world.getUnit(unitId);
		engine.moveInDirection(unit, direction);
		return MoveResult.SUCCESS;
	}

	@Override
	public MoveResult changeProductQueue(int playerId, int cityx, int cityy, String[] productQueue) {
		Location cityLocation = new Location(world.getWorldInfo(), cityx, cityy);
		City city = world.getCityAt(cityLocation);
		UnitType[] queue = new UnitType[productQueue.length];
		// Each name is resolved through the move validator, and the queue keeps the order of the
		// given names.
		for (int i = 0; i < productQueue.length; i++)
			queue[i] = unitTypes.findUnitType(productQueue[i]);

		engine.setProductionQueue(city, queue);

		return MoveResult.SUCCESS;
	}

	@Override
	public MoveResult endTurn(int playerId) {
		enterTurn();
		return MoveResult.SUCCESS;
	}

	@Override
	public MoveResult destroyUnit(int playerId, int unitId) {
		Unit unit = world.getUnit(unitId);
		// The unit is removed with SELF_DESTRUCT recorded as the cause.
		engine.destroyUnit(unit, DestructionCause.SELF_DESTRUCT);
		return MoveResult.SUCCESS;
	}

}
