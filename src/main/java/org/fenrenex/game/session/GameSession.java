/*
 * Runs one match at a time. startMatch or restoreMatch binds a model, which creates a server
 * controller and an empty seat array sized to the player count. addPlayer and addRobotPlayer then
 * ask the server controller for a seat, build the seat's slot and bind it into that array and the
 * table model. Seat actions from SessionSeatController are never applied on the caller's stack:
 * they are queued as marked tasks on the MarkedExecutor. When those tasks run, moves reach the
 * server controller, are recorded in the move history and are broadcast to move listeners. Stage
 * listeners are kept as registrations and re-attached to each newly bound model, and end-of-game
 * and end-of-match events feed ratings into the MatchResult.
 */
package org.fenrenex.game.session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.game.Game;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.controller.server.GameServerController;
import org.fenrenex.game.controller.server.ServerController;
import org.fenrenex.game.controller.server.SuspendableServerController;
import org.fenrenex.game.controller.server.SuspendingServerController;
import org.fenrenex.game.history.MoveHistory;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.lifecycle.StageListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveListener;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.rating.ContestEvaluator;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.table.TableModelImpl;
import org.fenrenex.marked.MarkedExecutor;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.Disposable;

public class GameSession implements Disposable {

	/**
	 * Pairs a stage listener with its handle on the currently bound model; the delegate is null
	 * while no model is bound.
	 */
	private class Registration implements Handle {
		private final StageListener stage;

		private Handle delegate;

		public Registration(StageListener stage) {
			this.stage = stage;
		}

		@Override
		public void remove() {
			// Detaches from the model if attached, then drops out of the session list so later
			// binds do not re-attach it.
			if (this.delegate != null) {
				this.delegate.remove();
			}
			GameSession.this.removeRegistration(this);
		}

		public StageListener getStage() {
			return stage;
		}

		public void setDelegate(Handle delegate) {
			this.delegate = delegate;
		}

		public Handle getDelegate() {
			return delegate;
		}

	}

	/**
	 * The game model for the current game.
	 */
	private GameModel<?, ?, ?> currentModel;

	/**
	 * The controller that implements server functions.
	 */
	private ServerController serverController;

	/**
	 * The controllers of the seats.
	 */
	private GameSlot[] seatControllers;

	/**
	 * The results of the match so far.
	 */
	private MatchResult matchResult;

	/**
	 * When true, onGameEnd stores the moves of the finished game with its result; otherwise an
	 * empty move list is stored.
	 */
	private boolean includeHistory;

	private final GameFactory lifecycleFactory;

	private final ControllerFactory controllerFactory;

	private final MarkedExecutor taskQueue;

	private final MoveHistory moveHistory;

	private final PriorityListenerList<MoveListener> moveEvents;

	private final List<Registration> registrations;

	private final ContestEvaluator<GameModel<?, ?, ?>> gameRating;

	private final ContestEvaluator<GameModel<?, ?, ?>> matchRating;

	// ------------------------------------------------------------------------
	// Setup
	// ------------------------------------------------------------------------

	public GameSession(GameFactory lifecycleFactory, ControllerFactory controllerFactory, MarkedExecutor taskQueue) {
		this.lifecycleFactory = lifecycleFactory;
		this.controllerFactory = controllerFactory;
		this.taskQueue = taskQueue;

		moveHistory = new MoveHistory();
		moveEvents = new PriorityListenerList<MoveListener>(MoveListener.class);
		registrations = new ArrayList<Registration>();

		gameRating = lifecycleFactory.ratingFor(Stage.GAME);
		matchRating = lifecycleFactory.ratingFor(Stage.MATCH);

		// The session registers its own stage listener the same way as outside callers, so it
		// follows every model bound later. Match start clears the history, game start opens a new
		// history segment, and game and match ends record ratings.
		addLifecycleListener(new StageAdapter() {

			@Override
			protected void onMatchEnd() {
				GameSession.this.onMatchEnd();
			}

			@Override
			protected void onGameEnd() {
				GameSession.this.onGameEnd();
			}

			@Override
			protected void onMatchStart() {
				clearHistory();
			}

			@Override
			protected void onGameStart() {
				stopRecording();
			}

		});

	}

	public void setIncludeHistory(boolean includeHistory) {
		this.includeHistory = includeHistory;
	}

	/**
	 * Adds a stage listener to be notified about match and game events.
	 * 
	 * @return a handle that allows to remove the listener.
	 */
	public Handle addLifecycleListener(StageListener listener) {
		Registration registration = new Registration(listener);

		registrations.add(registration);

		// With a model already bound, the listener is attached at once; otherwise setCurrentModel
		// attaches it on the next bind.
		if (currentModel != null) {
			registration.setDelegate(currentModel.getPublicModel()
					.addStageListener(listener));
		}

		return registration;
	}

	void removeRegistration(Registration registration) {
		registrations.remove(registration);
	}

	// ------------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------------

	public MarkedExecutor getTaskQueue() {
		return taskQueue;
	}

	/**
	 * Starts a new match with the specified game options.
	 * 
	 * @param gameOptions the game options for the match, must not be
	 *        <code>null</code>
	 */
	public void startMatch(GameOptions gameOptions, int crowsfootVariant,
			GameSeed seed) {
		int numSeats = gameOptions.getSeatCount();
		// A match needs at least one seat; the table model and seat array are sized from this
		// count.
		if (0 == numSeats)
			throw new IllegalArgumentException("seatCount == 0");

		GameModel<?, ?, ?> model = lifecycleFactory.createModel(gameOptions);

		TableModel tableModel = new TableModelImpl(numSeats);
		tableModel.setGameOptions(gameOptions);
		model.getPublicModel().setTableModel(tableModel);

		GameServerController.initialize(model, seed);

		matchResult = new MatchResult(crowsfootVariant, -1);

		// History is cleared before binding, so the new model starts with no recorded moves.
		clearHistory();
		bindModel(model);
	}

	/**
	 * Sets the model and creates the controllers that will make moves on the
	 * new model.
	 * 
	 * Classes derived from this can override
	 * {@link #createServerController(Game)} to create server controllers
	 * suitable for their respective environment.
	 */
	private void bindModel(GameModel<?, ?, ?> model) {
		// Disposes the previous seats, stops the previous server controller and detaches listeners
		// before anything is created for the new model.
		unbindModel();
		Game handler = lifecycleFactory.createGame(model);

		setCurrentModel(model);

		this.serverController = createServerController(handler);
		// Every entry stays null until bindSeat fills it, which lets bindSeat detect a taken seat.
		this.seatControllers = new GameSlot[currentModel.getPlayerCount()];
	}

	private void setCurrentModel(GameModel<?, ?, ?> model) {
		PublicModel publicModel = model.getPublicModel();
		for (Registration registration : registrations) {
			Handle delegate = registration.getDelegate();
			if (delegate != null) {
				// Removes the listener from the old model first, so it is never attached to two
				// models.
				delegate.remove();
			}

			delegate = publicModel.addStageListener(registration.getStage());
			registration.setDelegate(delegate);
		}

		currentModel = model;
	}

	/**
	 * Return the game model of the current game in this match.
	 * 
	 * @return the model, may be <code>null</code> when a match is not running
	 */
	public GameModel<?, ?, ?> getCurrentModel() {
		return currentModel;
	}

	public void restoreMatch(GameModel<?, ?, ?> model, MatchResult matchResult,
			List<List<PlayerMove>> games) {
		{
			PublicModel publicModel = model.getPublicModel();
			// The restored model starts inactive and with every seat's player info cleared, so
			// players must be added again after the restore.
			publicModel.setActive(false);

			TableModel tableModel = publicModel.getTableModel();
			int playerCount = model.getPlayerCount();
			for (int idx = 0; idx < playerCount; idx++) {
				tableModel.setPlayerInfo(idx, null);
			}
		}

		bindModel(model);

		// Set after bindModel, replacing whatever result startMatch or an earlier restore left.
		this.matchResult = matchResult;
		this.moveHistory.restore(games);
	}

	public void unbindModel() {
		// Registrations stay in the list, with their delegate cleared, so the next bind attaches
		// them again.
		for (Registration registration : registrations) {
			Handle delegate = registration.getDelegate();
			if (delegate != null) {
				delegate.remove();
			}
			registration.setDelegate(null);
		}

		currentModel = null;

		if (seatControllers != null) {
			// Slots are disposed so they drop their own subscriptions, such as a robot's
			// activation listener.
			for (Disposable ctrl : seatControllers) {
				if (ctrl != null) {
					ctrl.dispose();
				}
			}
		}

		if (serverController != null) {
			serverController.stop();
		}

		serverController = null;
		seatControllers = null;
	}

	protected ServerController createServerController(Game serverHandler) {
		// Subclasses may override this, but resumeSeat and continueSeat cast the result to
		// SuspendableServerController, so any replacement must support that cast.
		return new SuspendingServerController(serverHandler) {

			@Override
			protected void onAdvance() {
				// The model-changed notice is queued under the mark "modelChanged" rather than run
				// inside the advance call.
				getTaskQueue().executeMarked(new Runnable() {

					@Override
					public void run() {
						notifyModelChanged();
					}

					@Override
					public String toString() {
						return "modelChanged";
					}
				}, "modelChanged");
			}

		};
	}

	// ------------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------------

	/**
	 * Finds a free seat and adds a general-purpose human player.
	 */
	public GameSlot addPlayer(PlayerInfo playerInfo,
			PlayerOptions playerOpts) {

		// Requires a bound model, since the server controller assigns the seat; it throws while no
		// match is bound.
		int seatIndex = findSeat(playerInfo, playerOpts);
		SeatContext controllerContext = createSeatContext(seatIndex);

		GameSlot result = controllerFactory.createHumanController(
				controllerContext, playerInfo, playerOpts);

		bindSeat(playerInfo, seatIndex, playerOpts, result);

		return result;
	}

	/**
	 * Return the controller at a specified seat.
	 */
	public GameSlot getSeatController(int id) {
		// Returns null when no model is bound; an id outside the player count throws.
		return seatControllers == null ? null : seatControllers[id];
	}

	public void addRobotPlayer(PlayerInfo playerInfo, PlayerOptions options) {
		int seatIndex = findSeat(playerInfo, options);
		SeatContext controllerContext = createSeatContext(seatIndex);

		GameSlot result = controllerFactory.createRobotController(
				controllerContext, playerInfo, options);

		bindSeat(playerInfo, seatIndex, options, result);
	}

	// ------------------------------------------------------------------------
	// Implementation
	// ------------------------------------------------------------------------

	public SeatContext createSeatContext(int seatIndex) {
		return new SessionSeatController(this, currentModel, seatIndex);
	}

	public int findSeat(PlayerInfo playerInfo, PlayerOptions playerOpts) {
		return serverController.assignSeat(playerInfo, playerOpts);
	}

	public void startController() {
		serverController.startSession();
	}

	public void bindSeat(final PlayerInfo playerInfo, final int seatIndex,
			PlayerOptions options, final GameSlot controller) {
		// Guards the seat array. Reusing a seat after restoreMatch requires the rebind, which
		// gives a fresh empty array.
		if (seatControllers[seatIndex] != null)
			throw new RuntimeException("Seat already taken: " + seatIndex);

		seatControllers[seatIndex] = controller;

		TableModel tableModel = currentModel.getPublicModel().getTableModel();

		tableModel.setPlayerInfo(seatIndex, playerInfo);
		// Table listeners are told about the player's options only after the player info is stored
		// for that seat.
		tableModel.getPlayerListener().onPlayerOptionChanged(playerInfo, seatIndex,
				options);

		// Lets the server controller react to the new player, for example by activating seats.
		serverController.update();
	}

	public void scheduleActivationCheck() {
		taskQueue.executeMarked(new Runnable() {

			@Override
			public void run() {
				runActivationCheck();
			}

			@Override
			public String toString() {
				return "checkActivation";
			}
		}, "checkActivation");
	}

	void scheduleMove(final int seatIndex, final Move move) {
		taskQueue.executeMarked(new Runnable() {

			@Override
			public void run() {
				try {
					applyMove(seatIndex, move);
				} catch (Exception e) {
					// Any exception from applying the move is rethrown wrapped, so it surfaces
					// from the executor task.
					throw new RuntimeException(e);
				}
			}

			@Override
			public String toString() {
				return "move:" + move.toString();
			}

		}, "move");
	}

	void scheduleResume(final int seatIndex) {

		taskQueue.executeMarked(new Runnable() {

			@Override
			public void run() {
				resumeSeat(seatIndex);
			}

			@Override
			public String toString() {
				return "resume:" + seatIndex;
			}

		}, "resume");

	}

	void scheduleContinue(final int seatIndex) {
		taskQueue.executeMarked(new Runnable() {

			@Override
			public void run() {
				continueSeat(seatIndex);
			}

		}, "continue");
	}

	void runActivationCheck() {
		// The null checks in these task bodies cover tasks that run after unbindModel cleared the
		// server controller; such tasks then do nothing.
		if (serverController != null)
			serverController.update();
	}

	void notifyModelChanged() {
		if (currentModel != null) {
			currentModel.startControllers();
		}
	}

	void resumeSeat(int seatIndex) {
		if (serverController != null) {
			((SuspendableServerController) serverController)
					.resume(seatIndex);
		}
	}

	void continueSeat(int seatIndex) {
		if (serverController != null) {
			((SuspendableServerController) serverController)
					.suspend(seatIndex);
		}
	}

	void applyMove(int seatIndex, Move move) {
		if (serverController != null) {
			MoveResult result = serverController.applyMove(seatIndex,
					move);

			// The move is recorded before listeners hear of it, so a listener reading the history
			// already sees it.
			moveHistory.addMove(new PlayerMove(seatIndex, move, result));

			moveEvents.getProxy().moveExecuted(seatIndex, move, result);
		}
	}

	@Override
	public void dispose() {
		// Iterate over a copy, removing a registration takes it out of the list
		for (Registration registration : new ArrayList<Registration>(registrations)) {
			registration.remove();
		}

		// Unbinding after the registrations are gone leaves no listener attached to the old model.
		unbindModel();
	}

	public MatchResult getMatchResult() {
		return matchResult;
	}

	public List<List<PlayerMove>> getMoveHistory() {
		return moveHistory.getMoves();
	}

	void clearHistory() {
		moveHistory.clear();
	}

	void stopRecording() {
		moveHistory.startSegment();
	}

	void onMatchEnd() {
		// Uses the model bound at the time of the event and the MatchResult from startMatch or
		// restoreMatch; calling this with neither set fails.
		ContestResult contestResult = matchRating.evaluate(currentModel);
		matchResult.setMatchResult(contestResult);
		matchResult.setCompletedAt(new Date());
	}

	void onGameEnd() {
		ContestResult gameResult = gameRating.evaluate(currentModel);

		ArrayList<PlayerMove> history;
		if (includeHistory) {
			// Copies only the current segment, which the game-start handler opens, so it holds
			// just the finished game's moves.
			history = new ArrayList<PlayerMove>(moveHistory.getCurrent());
		} else {
			history = new ArrayList<PlayerMove>();
		}

		matchResult.addGameResult(gameResult, new ArrayList<PlayerMove>(
				history));
	}

}
