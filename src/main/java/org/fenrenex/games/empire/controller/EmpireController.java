/*
 * Connects one local seat's controller, its view and the shared Empire model. The constructor
 * registers stage, lifecycle and event listeners, gives the view a Commands object, and keeps each
 * registration in subscriptions so that dispose can remove them. Every move, whether it comes from
 * the view or is generated here, goes through applyMove, which checks it with MoveValidator before
 * passing it to the local controller. Whenever the seat's activity starts, advanceTurn runs one
 * queued move; failing that, it loads one idle unit into a carrier waiting in an own city, and
 * failing that, it tells the view the turn has ended.
 */
package org.fenrenex.games.empire.controller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.fenrenex.event.EventListeners;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.GameSlot;
import org.fenrenex.game.controller.local.LocalController;
import org.fenrenex.game.controller.local.PlayerSetup;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.lifecycle.StderrStageLogger;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.games.empire.MoveValidator;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.event.EmpireEventListener;
import org.fenrenex.games.empire.event.NullEventVisitor;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.move.AttackCity;
import org.fenrenex.games.empire.move.AttackUnit;
import org.fenrenex.games.empire.move.ChangeProductQueue;
import org.fenrenex.games.empire.move.DestroyUnit;
import org.fenrenex.games.empire.move.EndTurn;
import org.fenrenex.games.empire.move.LoadUnit;
import org.fenrenex.games.empire.orders.MoveOrders;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.orders.Orders;
import org.fenrenex.games.empire.orders.SleepOrders;
import org.fenrenex.games.empire.player.PlayerAssets;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitType;

public class EmpireController extends NullEventVisitor implements GameSlot  {

	private final LocalController controllerContext;

	private final PlayerSetup playerListener;

	private final MoveValidator validator;
	
	/**
	 * Holds each listener registration made by this controller, so dispose can remove them all at
	 * once.
	 */
	private final EventListeners subscriptions;
	
	/**
	 * Moves waiting to be run by executeQueued, one per activity start.
	 */
	private final Queue<Move> pendingMoves;
	
	/**
	 * Own units recorded by the onCityRemoved and onUnitProduced event handlers.
	 */
	private final Queue<Unit> pendingUnits;
	
	public EmpireController(LocalController controllerContext) {
		this.controllerContext = controllerContext;
		
		EmpireModel model = getModel();
		// Anonymous PlayerSetup that forwards seat changes straight to the view.
		this.playerListener = new PlayerSetup(controllerContext) {
			
			@Override
			public void setPlayer(int seat, PlayerInfo player) {
				getView().onPlayerChanged(seat, player);
			}
		};

		this.validator = new MoveValidator(getModel());
		this.subscriptions = new EventListeners();
		
		// Listeners and commands are registered before init, so the view already holds its
		// Commands when init refreshes it.
		registerStageListener(controllerContext);
		registerLifecycle(controllerContext);
		registerCommands(controllerContext);

		init();
		
		// Model events for this seat are dispatched to this class's visitor methods, such as
		// onUnitProduced.
		model.queryEvent(controllerContext.getSeatIndex(), new EmpireEventListener() {
			
			@Override
			public void onEvent(EmpireEvent event) {
				event.accept(EmpireController.this);
			}
		});
		
		subscriptions.add(model.getPublicModel().addStageListener(new StderrStageLogger("Empire Lifecycle")));
		
		pendingMoves = new LinkedList<Move>();
		pendingUnits = new LinkedList<Unit>();
	}
	
	@Override
	public LocalController getController() {
		return controllerContext;
	}
	
	public EmpireView getView() {
		// The local controller's handler must be an EmpireView; any other handler fails this cast.
		return (EmpireView) controllerContext.getHandler();
	}
	
	EmpireModel getModel() {
		return (EmpireModel) controllerContext.getModel();
	}

	/**
	 * Register a lifecycle listener that advances the turn and reports failed moves.
	 */
	private void registerLifecycle(LocalController controllerContext) {
		subscriptions.add(controllerContext.addLifecycleListener(new LifecycleListener() {

			@Override
			public void activityStarted() {
				advanceTurn();
			}

			/**
			 * Check whether the move was done well
			 */
			@Override
			public void moveMade(PlayerMove move) {
				if (!move.isSuccessful()) System.err.println("Warning, move failed: " + move);					
			}

			@Override
			public void seatStopped() {
				// A stopped seat is treated as an error and aborts with a runtime exception.
				throw new RuntimeException("play suspended?");
			}
		}));
	}
	
	/**
	 * Returns true only if the context is active and the validator accepts the move; a move
	 * rejected at either step is never passed to context.applyMove and only logs a message.
	 */
	boolean applyMove(LocalController context, Move move) {
		if (context.isActive()) {
			// Move.apply calls back into the validator, acting as MoveExecutor, for this
			// controller's seat, using the validator method that matches the move kind.
			MoveResult status = move.apply(context.getSeatIndex(), validator);
			if (status.isSuccess()) {
				context.applyMove(move);
				return true;
			}
			System.err.println("move failed: " + status);
		} else {
			System.err.println("move not allowed by context");
		}
		
		return false;
	}


	/**
	 * This registers a command to the view so that the view can submit moves
	 * through this controller.
	 */
	private void registerCommands(LocalController context) {
		EmpireView.Commands commands = new EmpireView.Commands()
		{
			@Override
			public void refresh() {
				context.onMoveEnd();
			}
			
			@Override
			public boolean doMove(Move move) {
				return applyMove(context, move);
			}

			@Override
			public boolean changeProductQueue(Location loc, String[] queue) {
				return doMove(new ChangeProductQueue(loc, queue));
			}
			
			@Override
			public boolean attackUnit(int attacker, int defender) {
				return doMove(new AttackUnit(attacker, defender));
			}

			@Override
			public boolean attackCity(int attacker, Location city) {
				return doMove(new AttackCity(attacker, city));
			}

			@Override
			public boolean destroyUnit(int unitId) {
				return doMove(new DestroyUnit(unitId));
			}

			@Override
			public boolean endTurn() {
				return doMove(new EndTurn());
			}

			@Override
			public void skipTurn() {
				// Only asks the view to show the turn as ended; unlike endTurn, it submits no
				// EndTurn move.
				getView().showTurnEnded();
			}
			
		};
		getView().setCommands(commands);
	}
	
	/**
	 * Register as a stage listener. Listener updates the view and the unit orders as needed.
	 */
	private void registerStageListener(LocalController controllerContext) {
		subscriptions.add(controllerContext.addStageListener(new StageAdapter() {

			@Override
			protected void onGameStart() {
				refreshView();
			}

			@Override
			protected void onGameEnd() {
				showWaiting();
			}

			@Override
			protected void onTurnStart() {
				setRallyOrders();
			}
		}));
	}

	void refreshView() {
		getView().refreshDisplay();
	}
	
	void showWaiting() {
		getView().showDialog(false);
	}
	
	/**
	 * Sets orders for the own units at the start of a turn
	 * 
	 * <OL>
	 * <LI>Set the order status of all units OK</LI>
	 * <LI>For all units without orders, set rally point orders as defined by home city.</LI>
	 * </OL>
	 */
	void setRallyOrders() {
		PlayerIntel player = getModel().getPlayerIntel(controllerContext.getSeatIndex());
		for (Unit unit : player.getOwnUnits()) {
			// The status is reset for every own unit before the orders test, so units that keep
			// their existing orders still start the turn as OK.
			unit.setOrderStatus(OrderStatus.OK);

			// do not change existing orders! 
			if (unit.getOrders() != null) continue;
			
			City home = unit.getCity(); 
			if (home == null) continue;
			
			// The rally point is the home city's supply line for the unit's category; if that is
			// null, the unit is left without orders.
			Location rally = home.getSupplyLine(unit.getUnitType().getCategory());
			if (rally == null) continue;
			
			unit.setOrders(new MoveOrders(player, unit, rally, false));
		}
	}
	
	@Override
	public void dispose() {
		// Own listener registrations are removed first, then the player setup, the view and
		// finally the local controller are disposed.
		subscriptions.removeAll();
		playerListener.dispose();
		getView().dispose();
		controllerContext.dispose();
	}
	
	private void init() {
		EmpireModel model = getModel();
		EmpireView view = getView();

		// When joining a game already under way, the view is refreshed at once, and the dialog is
		// shown only during the GAME stage.
		if (model.getStage() != Stage.NONE) {
			refreshView();
			if (model.getStage() == Stage.GAME) {
				view.showDialog(true);
			}
		}
	}

	void advanceTurn() {
		// Exactly one of the three actions runs per call, in this order of priority.
		if (!pendingMoves.isEmpty()) executeQueued();
		else if (!loadWaitingUnit()) getView().showTurnEnded();
	}
	
	private boolean isIdle(Unit unit) {
		Orders orders = unit.getOrders();
		return orders == null || orders instanceof SleepOrders;
	}
	
	private boolean loadWaitingUnit() {
		// Only this controller's seat's cities are scanned.
		PlayerAssets assets = getModel().getAssets(controllerContext.getSeatIndex());
		List<Unit> loadUnits = new ArrayList<Unit>();
		for (City city : assets.getCities()) {
			for (Unit unit : city.getUnits()) {
				// A carrier qualifies only if its type can carry units and it has no orders or
				// only sleep orders.
				if (unit.getUnitType().canCarryUnits()) {
					if (unit.getOrders() == null || unit.getOrders() instanceof SleepOrders) {
						loadUnits.add(unit);
					}
				}
			}
		}
		
		// Each carrier's city is scanned for an idle unit it can carry. The first load that
		// applyMove accepts ends the search, so at most one unit is loaded per call, and the true
		// result tells advanceTurn not to end the turn.
		for (Unit carrier : loadUnits) {
			for (Unit cargo : carrier.getCity().getUnits()) {
				if (isIdle(cargo) && carrier.canCarry(cargo)) {
					if (applyMove(controllerContext, new LoadUnit(cargo.getId(), carrier.getId()))) {
						cargo.clearOrders();
						return true;
					}
				}
			}
		}
		return false;
	}

	private void executeQueued() {
		if (pendingMoves.isEmpty()) return;
		// While the context is inactive the move stays queued; once polled, it is removed whether
		// or not applyMove accepts it.
		if (!controllerContext.isActive()) return;
		
		Move move = pendingMoves.poll();
		
		applyMove(controllerContext, move);
	}

	@Override
	public void onCityRemoved(int id) {
		// The removed city's id is used as the unit id in this seat's own-unit lookup.
		Unit unit = getModel().getPlayerIntel(controllerContext.getSeatIndex()).getOwnUnit(id);
		pendingUnits.add(unit);
	}
	
	@Override
	public void onUnitProduced(Location loc, UnitType type, int id) {
		Unit unit = getModel().getPlayerIntel(controllerContext.getSeatIndex()).getOwnUnit(id);
		pendingUnits.add(unit);
		// Calls the NullEventVisitor handler after the unit has been recorded.
		super.onUnitProduced(loc, type, id);
	}
	


}
