/*
 * Drives the on-screen game for the seat-0 player by wiring unit selection and model events into
 * the board and a message panel. On each turn end it runs units' standing orders until one needs
 * the player. The constructor subscribes to selection changes and seat-0 model events, and it
 * picks a tutorial or no-op message panel from the options. setCommands must be called before a
 * turn runs, since runOrders and onAfterDismiss send through the stored commands. Turn processing
 * is queued on the executor by showTurnEnded.
 */
package org.fenrenex.android.games.empire;

import android.content.DialogInterface;

import org.fenrenex.android.GameContainer;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.empire.tutorial.MessagePanel;
import org.fenrenex.android.games.empire.tutorial.NullTutorialAdvisor;
import org.fenrenex.android.games.empire.tutorial.TutorialAdvisor;
import org.fenrenex.android.option.AppSettings;
import org.fenrenex.android.userinfo.MatchView;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.move.Move;
import org.fenrenex.games.empire.EmpireOptions;
import org.fenrenex.games.empire.EmpireVariant;
import org.fenrenex.games.empire.controller.EmpireView;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.event.EmpireEventListener;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.move.UnitMoveOrder;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.orders.Orders;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.marked.MarkedLifecycle;

public class EmpireGame extends GameContainer<EmpireBoard> implements EmpireView {

	private final EmpireVariant variant;

	private final PlayerIntel intel;

	private final UnitSelector selector;

	private final UnitMoveOrder moveBuilder;

	private EmpireView.Commands listener;

	private final MessagePanel notifier;

	public EmpireGame(FenreNexActivity activity, AppSettings options, MarkedLifecycle lifecycle, EmpireModel model) {
		// The selector is created for the board and then read back from it, so the game and the
		// board share one instance.
		super(activity, lifecycle, new EmpireBoard(activity, lifecycle, model, new UnitSelector()));
		variant = model.getVariant();
		intel = model.getPlayerIntel(0);
		selector = getGameView().getUnitSelector();
		// The callbacks read notifier when they fire, not when they are registered. A selection
		// forwards to onCargoSelected and a deselection to onUnitDisbanded.
		selector.subscribe(new UnitSelector.UnitSelectionListener() {

			@Override
			public void unitSelected(Unit unit) {
				notifier.onCargoSelected(unit);
			}

			@Override
			public void unitDeselected(Unit unit) {
				notifier.onUnitDisbanded(unit);
			}
		});
		// Every seat-0 event is applied to the board first, through the event's accept, and only
		// then passed to the message panel.
		model.queryEvent(0, new EmpireEventListener() {
			@Override
			public void onEvent(EmpireEvent event) {
				event.accept(getGameView());
				notifier.onEvent(event);
			}

		});

		moveBuilder = new UnitMoveOrder();

		EmpireOptions gameOptions = (EmpireOptions) model.getOptions();
		// Only the tutorial variant gets a visible panel added over the content. Other variants
		// get a NullTutorialAdvisor, so notifier is set either way before it is registered with
		// the application.
		if (gameOptions.getVariant() == EmpireVariant.TUTORIAL) {
			notifier = new TutorialAdvisor(activity);
			addContentView(notifier.getRoot());
		} else {
			notifier = new NullTutorialAdvisor(activity);
		}
		EmpireApplication application = (EmpireApplication) activity.getGameApplication();
		application.setMessagePanel(notifier);

	}

	@Override
	public void setCommands(Commands listener) {
		getGameView().setCommands(listener);
		this.listener = listener;
	}

	@Override
	public void onPlayerChanged(int seat, PlayerInfo info) {
		// Only seat 0 updates the status line; a null info shows "-".
		if (seat == 0) {
			getGameView().showStatus(info == null ? "-" : info.getName());
		}
	}

	@Override
	protected void onDialogOpening() {
		super.onDialogOpening();
		// In the tutorial the executor is paused while the one-button dialog is open, and its
		// button resumes the executor and goes back instead of showing a result.
		if (variant == EmpireVariant.TUTORIAL) {
			this.getExecutor().pause();
			GameAlertDialog dialog = new GameAlertDialog(getActivity(), 1);
			dialog.setTitle(R.string.end_tutorial_title);
			dialog.setMessageId(R.string.end_tutorial_message);
			dialog.setButtonTextId(0, R.string.g4a_acceptButton);
			dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getExecutor().resume();
					getActivity().onBackPressed();
				}

			});
			dialog.show();
		} else {
			getGameView().showGameResult();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		notifier.release();
	}

	@Override
	protected void onAfterDismiss() {
		listener.refresh();
	}

	@Override
	public void refreshDisplay() {
		getGameView().centerOnSelected();
		if (notifier != null) {
			notifier.onStart();
		}
	}

	@Override
	public void showTurnEnded() {
		// Order processing is queued on the executor rather than run in the caller.
		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				runOrders();
			}

		});
	}

	private void runOrders() {
		EmpireBoard view = getGameView();
		// While an animation runs, the board is only redrawn: no orders run and end-turn is not
		// enabled on this pass.
		if (MatchView.isAnimating()) {
			view.invalidate();
		} else {
			// keep the selected unit while it can still act, otherwise let the board pick one
			Unit oldUnit = selector.getSelected();
			Unit unit;
			if (oldUnit != null && intel.hasUnit(oldUnit) && oldUnit.getOrderStatus() != OrderStatus.DONE && oldUnit.getMovesLeft() != 0) {
				unit = oldUnit;
			} else {
				unit = view.nextCargoUnit();
				view.clearSelection();
			}
			// This second check catches a unit from nextCargoUnit that cannot act, for example one
			// with 0 moves left. Clearing oldUnit as well means any unit the loop picks later
			// counts as a switch.
			if (unit != null && (!intel.hasUnit(unit) || unit.getOrderStatus() == OrderStatus.DONE || unit.getMovesLeft() == 0)) {
				unit = null;
				oldUnit = null;
			}
			// execute standing orders until a unit needs input or a move has been sent
			if (unit == null || unit.getOrders() != null && unit.getOrderStatus() != OrderStatus.PAUSED) {
				while (true) {
					if (unit == null) {
						// With no current unit, the next one comes from intel's first active unit.
						// The loop ends once none is left or that unit has no orders.
						unit = intel.getFirstActiveUnit();
					}
					if (unit == null) {
						break;
					}
					Orders orders = unit.getOrders();
					if (orders == null)
						break;
					if (unit != null) {
						// Switching to a unit other than the one kept from before drops the
						// current selection before its orders run.
						if (unit != oldUnit) {
							selector.clearSelection();
						}
					}
					OrderStatus status = orders.execute(moveBuilder);
					unit.setOrderStatus(status);
					// COMPLETED and FAILED both finish the orders: the status is reset to OK and
					// the orders are dropped, so if intel returns the unit again the loop stops on
					// its null orders.
					if (status == OrderStatus.COMPLETED || status == OrderStatus.FAILED) {
						unit.setOrderStatus(OrderStatus.OK);
						unit.clearOrders();
					}
					// A paused unit keeps its orders and waits for input.
					if (status == OrderStatus.PAUSED && !moveBuilder.hasMove()) {
						break;
					}
					if (moveBuilder.hasMove()) {
						Move move = moveBuilder.takeMove();
						// A rejected move drops the unit's orders and ends the loop with that unit
						// selected. An accepted move returns at once, leaving selection and
						// end-turn untouched on this pass. With no move, the unit is released and
						// the next pass asks intel for another.
						if (!listener.doMove(move)) {
							unit.setOrders(null);
							break;
						} else {
							return;
						}
					} else {
						unit = null;
					}
				}
			}
			// A unit left at this point becomes the selection through addListener, which fires the
			// selection callbacks; otherwise the selection is cleared. End-turn is enabled on
			// every path that reaches here.
			if (unit == null) {
				selector.clearSelection();
			} else {
				selector.addListener(unit);
			}
			getGameView().enableEndTurn();
		}
	}

}
