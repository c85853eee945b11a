/*
 * Runs the main play screen for the player whose intel sits at index 0 of the model. It builds a
 * frame holding the map, a bottom-left panel of unit buttons, and a bottom-right day label with an
 * end-turn button. Taps and long presses from the map come back through the MapView listener and
 * are routed by the current mode. In regular mode the first tap plans and shows a path, and a
 * second tap on its end carries out the move, boarding or attack. In supply mode the tap picks the
 * destination of a city's supply line. Game events arrive through the EventVisitor callbacks and
 * update sprites, the day label and the selection, while refreshButtons keeps the panel in step
 * with the selection and the mode.
 */
package org.fenrenex.android.games.empire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Debug;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.ad.AdManager;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.empire.dialog.HistoryDialog;
import org.fenrenex.android.games.empire.citydialog.CityDialog;
import org.fenrenex.android.games.empire.citydialog.CityOrderListener;
import org.fenrenex.android.games.empire.map.MapView;
import org.fenrenex.android.games.empire.unit.LiveUnitView;
import org.fenrenex.android.games.empire.unit.UnitAction;
import org.fenrenex.android.games.empire.unit.UnitDialog;
import org.fenrenex.android.games.empire.util.SoundEffects;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.android.view.BaseGameView;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.games.empire.SeatRules;
import org.fenrenex.games.empire.controller.EmpireView;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.event.ActionFailed;
import org.fenrenex.games.empire.event.EventVisitor;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.planning.PlannedPath;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.orders.AbstractUnitOrders;
import org.fenrenex.games.empire.orders.BoardOrders;
import org.fenrenex.games.empire.orders.MoveOrders;
import org.fenrenex.games.empire.orders.OrderPathHelper;
import org.fenrenex.games.empire.orders.OrderStatus;
import org.fenrenex.games.empire.orders.PatrolOrders;
import org.fenrenex.games.empire.orders.SleepOrders;
import org.fenrenex.games.empire.orders.TransportBasedPatrolOrders;
import org.fenrenex.games.empire.player.PlayerIntel;
import org.fenrenex.games.empire.player.island.IslandCollection;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.marked.MarkedLifecycle;

/**
 * Built only in code with its game collaborators, so the lint warning about missing standard view
 * constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
public class EmpireBoard extends BaseGameView implements View.OnClickListener,
		View.OnLongClickListener, CityOrderListener, UnitSelector.UnitSelectionListener,
		MapView.MapListener, EventVisitor {

	/**
	 * In REGULAR, taps select units, plan paths and execute them. In SUPPLY, a tap picks the
	 * destination city for supplyCity's line, and the patrol button turns into a cancel button.
	 */
	private enum Mode {
		REGULAR, SUPPLY
	}

	/**
	 * When true, resuming the game after the result message also stops Debug method tracing.
	 */
	boolean methodTracing = false;

	private final SoundEffects soundEffects;

	private final EmpireModel model;

	/**
	 * Intel for seat index 0, the local player; every city, unit and terrain lookup on this board
	 * goes through it.
	 */
	private final PlayerIntel playerIntel;

	/**
	 * Built from the variant's configuration; tryPlanPath uses it to check whether the selected
	 * unit may enter the target tile.
	 */
	private final SeatRules rules;

	private final UnitSelector unitSelector;

	private final MapView mapView;

	private final FrameLayout boardFrame;

	private final LinearLayout buttonPanel;

	private final LiveUnitView unitView;

	private final G4AButton delayButton;

	private final G4AButton skipButton;

	private final G4AButton sleepButton;

	private final G4AButton patrolButton;

	private final Button endTurnButton;

	private final TextView dayLabel;

	/**
	 * Must be set through setCommands before the user can act, because the click, tap and dialog
	 * handlers call it without a null check.
	 */
	private EmpireView.Commands commands;

	private Mode mode;

	/**
	 * Cleared when the user ticks the checkbox in the end-turn dialog; after that, idle units no
	 * longer trigger the confirmation.
	 */
	private boolean showEndTurnWarning;

	// the city where the last movement order ended
	private City lastCity;

	// the transport the user has selected
	private Unit transport;

	// the city for which a supply line is being made
	private City supplyCity;

	/**
	 * Read together with supplyCity, and only meaningful in SUPPLY mode. Type 0 requires the
	 * destination to be on the same island, type 1 requires the destination to be a port, and any
	 * other value skips both checks.
	 */
	private int supplyType;

	/**
	 * Set once the game-result message has run and the game is paused. The next end-turn press
	 * then resumes the game instead of ending a turn.
	 */
	private boolean endTurnPending;

	public EmpireBoard(FenreNexActivity activity, MarkedLifecycle rootNode,
			EmpireModel model, final UnitSelector unitSelector) {
		super(activity, rootNode);

		EmpireApplication app = (EmpireApplication) activity
				.getGameApplication();

		this.soundEffects = app.getSoundEffects();

		this.model = model;

		// Index 0 is the seat this board plays for; showGameResult and tryAttackCity compare
		// owners against the same value.
		this.playerIntel = model.getPlayerIntel(0);
		this.rules = new SeatRules(model.getVariant().createConfiguration(),
				playerIntel);

		this.unitSelector = unitSelector;

		// The map's own onDraw is extended so the board's animation manager paints on top of the
		// map after every map redraw.
		this.mapView = new MapView(activity, soundEffects, model,
				unitSelector, this) {
			@Override
			protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);

				EmpireBoard.this.getAnimationManager().draw(canvas);
			}
		};

		boardFrame = new FrameLayout(activity);
		boardFrame.addView(mapView, new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		buttonPanel = new LinearLayout(activity);
		buttonPanel.setOrientation(LinearLayout.VERTICAL);
		buttonPanel.setGravity(Gravity.CENTER_HORIZONTAL);

		unitView = new LiveUnitView(activity);
		unitView.init(app.getUnitBitmapCache());
		unitView.setOnClickListener(this);

		delayButton = new G4AButton(activity);
		delayButton.setText(R.string.delay);
		delayButton.setOnClickListener(this);

		skipButton = new G4AButton(activity);
		skipButton.setText(R.string.skip);
		skipButton.setOnClickListener(this);

		sleepButton = new G4AButton(activity);
		sleepButton.setText(R.string.sleep);
		sleepButton.setOnClickListener(this);

		patrolButton = new G4AButton(activity);
		patrolButton.setText(R.string.patrol);
		patrolButton.setOnClickListener(this);

		endTurnButton = new Button(activity);
		endTurnButton.setBackgroundResource(R.drawable.endturn);
		// Stays disabled until enableEndTurn or the game-result callback turns it on.
		endTurnButton.setEnabled(false);
		endTurnButton.setOnClickListener(this);
		endTurnButton.setOnLongClickListener(this);

		dayLabel = new TextView(activity);

		dayLabel.setTypeface(((EmpireApplication) activity
				.getGameApplication()).getTypeface());
		dayLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		dayLabel.setSingleLine(true);
		dayLabel.setTextColor(0xFFFFFACD);

		Resources resources = getResources();

		dayLabel.setShadowLayer(
				ResourceHelper.dipToPixels(resources, 4), 0, 0, 0xFF000000);
		dayLabel.setGravity(Gravity.CENTER_HORIZONTAL);

		// Round numbers are zero-based, and setDay shows them one-based.
		setDay(playerIntel.getCurrentRound());

		// The unit preview is a fixed 72 by 54 dip tile with a 4 dip gap above the buttons.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ResourceHelper.dipToPixels(resources, 72),
				ResourceHelper.dipToPixels(resources, 54));
		layoutParams.bottomMargin = ResourceHelper.dipToPixels(resources, 4);

		buttonPanel.addView(unitView, layoutParams);
		buttonPanel.addView(delayButton, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		buttonPanel.addView(skipButton, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		buttonPanel.addView(sleepButton, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		buttonPanel.addView(patrolButton, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Runs refreshButtons before mode is assigned at the end of the constructor. With mode
		// still null, it takes the non-REGULAR branch, and the panel is hidden right below.
		unitDeselected(null);

		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The unit panel floats over the bottom-left corner of the map and stays hidden until a
		// unit is selected.
		frameLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		buttonPanel.setLayoutParams(frameLayoutParams);
		buttonPanel.setVisibility(INVISIBLE);

		boardFrame.addView(buttonPanel);

		LinearLayout rightPanel = new LinearLayout(activity);
		rightPanel.setOrientation(LinearLayout.VERTICAL);
		rightPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		rightPanel.addView(dayLabel, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		rightPanel.addView(endTurnButton, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The day label and end-turn button stack in the bottom-right corner over the map.
		layoutParams2.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		boardFrame.addView(rightPanel, layoutParams2);

		addView(boardFrame);

		// From here on, the selector reports selection changes through unitSelected and
		// unitDeselected.
		unitSelector.subscribe(this);

		this.mode = Mode.REGULAR;
		this.showEndTurnWarning = true;
	}

	public void setCommands(EmpireView.Commands commands) {
		this.commands = commands;
	}

	public UnitSelector getUnitSelector() {
		return unitSelector;
	}

	public void showStatus(String status) {
	}

	/**
	 * Check if the user has selected a transport which can load a unit.
	 */
	public Unit nextCargoUnit() {
		if (transport != null) {
			for (Unit unit : transport.getCargo()) {
				if ((unit.getOrderStatus() == OrderStatus.OK || unit
						.getOrderStatus() == OrderStatus.DONE)
						&& unit.getMovesLeft() > 0) {
					// only do this once ...
					transport = null;
					return unit;
				}
			}
		}
		// this transport is no keeper anymore
		transport = null;

		return null;
	}

	/**
	 * Forgets the remembered transport and city so that later cargo or city lookups start fresh.
	 */
	public void clearSelection() {
		transport = null;
		lastCity = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		measureChild(boardFrame, widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places the frame at the view's own origin, spanning its whole width and height.
		boardFrame.layout(0, 0, r - l, b - t);
	}

	@Override
	protected void onDraw(Canvas canvas) {
	}

	@Override
	protected void redraw() {
		mapView.invalidate();
	}

	/**
	 * Winner 0 is the local seat. A victory message is drawn at one fifth of the view height, and
	 * a defeat message at one tenth.
	 */
	public void showGameResult() {
		Resources resources = getActivity().getResources();

		int y;
		String message;
		boolean win = (model.getWinner() == 0);
		if (win) {
			message = resources.getString(R.string.victory);
			y = getHeight() / 5;
		} else {
			message = resources.getString(R.string.defeat);
			y = getHeight() / 10;
		}

		// The callback pauses the game, arms endTurnPending and enables the end-turn button, so
		// the next press goes to the resume branch of onEndTurnClicked.
		showMessage(message, 0xFF00FFFF, y, 0xFF, new Runnable() {
			@Override
			public void run() {
				getGame().pause();

				endTurnPending = true;
				endTurnButton.setEnabled(true);

				Toast.makeText(getContext(), R.string.press_end,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Read once before the branches; the delay, skip, sleep and patrol buttons all act on this
		// unit and do nothing when it is null.
		Unit unit = unitSelector.getSelected();

		if (v == unitView) {
			// An empty unit view means tryPlanPath showed a destination city there, so a click
			// opens that city and scrolls the map to it.
			if (unitView.isEmpty()) {
				City city = unitView.getCity();
				showCityDialog(city);
				mapView.animateTo(city.getLocation());
			} else {
				Unit selected = unitView.getUnit();
				if (selected != null) {
					// The view can show a unit other than the selection, such as the carrier shown
					// by tryBoardTransport. Clicking it hands that unit to the selector, the same
					// call used to pick the strongest unit on a tapped tile. Clicking the selected
					// unit opens its dialog only when animateTo returns true.
					if (unit != selected) {
						this.unitSelector.addListener(selected);
					} else if (mapView.animateTo(selected.getLocation())) {
						showUnitDialog(selected);
					}
				}
			}

		} else if (v == endTurnButton) {
			onEndTurnClicked();

		} else if (v == delayButton) {
			if (unit != null) {
				// Reorders the unit in playerIntel, drops the selection and moves play on through
				// skipTurn.
				playerIntel.sendToBack(unit);
				unitSelector.clearSelection();
				commands.skipTurn();
			}

		} else if (v == skipButton) {
			if (unit != null) {
				// Marks the unit DONE without giving it orders, then advances.
				unit.setOrderStatus(OrderStatus.DONE);
				commands.skipTurn();
			}

		} else if (v == sleepButton) {
			if (unit != null) {
				// Gives the unit sleep orders and marks it DONE in the same click.
				unit.setOrders(new SleepOrders(playerIntel, unit));
				unit.setOrderStatus(OrderStatus.DONE);
				commands.skipTurn();
			}

		} else if (v == patrolButton) {
			// In SUPPLY mode this button reads cancel and just returns to REGULAR mode.
			if (mode == Mode.REGULAR) {
				if (unit != null)
					startPatrol();
			} else {
				returnToRegularMode();
			}
		}
	}

	/**
	 * supplyCity and supplyType are left as they are; they are read only while in SUPPLY mode.
	 */
	private void returnToRegularMode() {
		this.mode = Mode.REGULAR;

		refreshButtons();

		mapView.invalidate();
	}

	/**
	 * Has two roles. After a game result it resumes the paused game. Otherwise it saves the game,
	 * then either warns about idle units or ends the turn.
	 */
	private void onEndTurnClicked() {
		if (endTurnPending) {
			if (methodTracing) {
				Debug.stopMethodTracing();
			}
			endTurnPending = false;
			getGame().resume();

		} else {
			((GamePlayActivity) getActivity()).saveGame();

			// Counts units with no orders or with any status other than OK. For example, 5 active
			// units, 2 without orders and 1 marked DONE give 3, which opens the dialog if warnings
			// are still on.
			int idleCount = 0;
			for (Unit unit : playerIntel.getActiveUnits()) {
				if (unit.getOrders() == null
						|| unit.getOrderStatus() != OrderStatus.OK)
					++idleCount;
			}

			if (idleCount > 0 && showEndTurnWarning) {
				showEndTurnDialog(idleCount);
			} else {
				endTurn();
			}

			// The round count is read after the turn may already have ended. From round 9 on,
			// every non-resume press also triggers an interstitial, whether the dialog was shown
			// or the turn ended.
			int turn = model.getStageCounter().getRoundCount();
			if (turn >= 9) {
				FenreNexActivity activity = getActivity();
				AdManager adManager = activity.getGameApplication().getAdManager();
				adManager.displayInterstitial();
				adManager.showInterstitial(activity);
			}
		}
	}

	/**
	 * The button is disabled while the dialog is up. The dialog cannot be cancelled, so one of its
	 * two buttons must either end the turn or re-enable the button.
	 */
	private void showEndTurnDialog(int idleCount) {
		endTurnButton.setEnabled(false);

		GameAlertDialog dialog = new GameAlertDialog(getActivity(), 2);
		dialog.setTitle(R.string.end_turn_title);
		dialog.setMessage(getResources().getString(R.string.end_turn_message,
				idleCount));

		CheckBox checkBox = new CheckBox(getContext());
		checkBox.setText(R.string.end_turn_off);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The checkbox takes effect as soon as it changes, even if the user then cancels.
				showEndTurnWarning = !isChecked;
			}
		});
		dialog.addContent(checkBox);

		dialog.setButtonTextId(0, R.string.end_turn_end);
		dialog.setButtonTextId(1, R.string.g4a_cancelButton);

		dialog.setCancelable(false);

		dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Button 0 ends the turn. Button 1 re-enables the end-turn button and calls
				// skipTurn to move play on.
				if (which == 0) {
					endTurn();
				} else {
					endTurnButton.setEnabled(true);
					commands.skipTurn();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Leaves supply mode first. The selection is dropped and the button disabled only when
	 * commands.endTurn reports success; otherwise the button stays enabled for another try.
	 */
	private void endTurn() {
		if (mode != Mode.REGULAR) {
			mode = Mode.REGULAR;
			buttonPanel.setVisibility(INVISIBLE);
		}

		if (commands.endTurn()) {
			unitSelector.clearSelection();
			endTurnButton.setEnabled(false);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		boolean result = false;
		if (v == endTurnButton) {
			HistoryDialog historyDialog = new HistoryDialog(getActivity());
			historyDialog.show();
			result = true;
		}
		return result;
	}

	public void enableEndTurn() {
		endTurnButton.setEnabled(true);
		mapView.invalidate();
	}

	@Override
	public void onUnitRemoved(int turn) {
		setDay(turn);

		int limit = playerIntel.getConfig().getMaxUnitCount(playerIntel.getWorldInfo());
		if (playerIntel.getOwnUnits().size() >= limit) {
			String text = getResources().getString(R.string.population_limit_reached, limit);
			Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onTurnEnded() {
	}

	/**
	 * Round 0 is shown as day 1.
	 */
	private void setDay(int round) {
		dayLabel.setText(getResources().getString(R.string.day, round + 1));
	}

	@Override
	public void onUnitMoved(int id, Direction d, int cost) {
		Unit unit = playerIntel.getOwnUnit(id);
		Location dest = unit.getLocation();
		Location source = dest.neighbor(d.opposite());

		// in the model the unit has already moved ...
		mapView.moveUnit(unit.getId(), unit.getUnitType(), unit.getOwner(),
				source, dest);
		refreshButtons();

		// If the tile the unit left is one of the player's cities, that city becomes lastCity;
		// leaving a non-city tile keeps the earlier value.
		City city = playerIntel.getCity(source);
		if (city != null) {
			lastCity = city;
		}
	}

	@Override
	public void onUnitRepaired(int id, int after) {
	}

	@Override
	public void onUnitPromoted(int id, int level) {
	}

	@Override
	public void onResourceLevel(Location where, float level) {
	}

	@Override
	public void onActionFailed(int unitId, ActionFailed.Reason reason) {
		if (reason == ActionFailed.Reason.ENEMY_DISCOVERED
				|| reason == ActionFailed.Reason.UNFRIENDLY_CITY)
			Toast.makeText(getContext(), R.string.enemy_sighted,
					Toast.LENGTH_LONG).show();
	}

	@Override
	public void onTerrainSeen(Location location, Terrain terrain) {
	}

	@Override
	public void onUnitProduced(Location location, UnitType type, int turns) {
	}

	@Override
	public void onCityRemoved(int size) {
	}

	@Override
	public void onUnitRevealed(int unit) {
	}

	@Override
	public void onUnitLoaded(int id, int transport) {
		// the unit is no longer movable
		deselectUnitById(id);
	}

	/**
	 * Clears the selection if the unit with this id is the selected unit.
	 */
	private void deselectUnitById(int id) {
		Unit selected = unitSelector.getSelected();
		if (selected != null && selected.getId() == id) {
			unitSelector.clearSelection();
		}
	}

	@Override
	public void onUnitUnloaded(int id, int transport) {
		this.transport = playerIntel.getOwnUnit(transport);
	}

	@Override
	public void onUnitsSwapped(int id1, int id2) {
	}

	@Override
	public void onUnitSeen(UnitIntel unitIntel, Location location,
			boolean own, boolean spied) {
		// Only own or spied units get a sprite animation; other sightings are ignored here.
		if (own || spied)
			mapView.addUnitAnimation(unitIntel, location, own);
	}

	@Override
	public void onUnitsSeen(Location location, UnitType[] types) {
	}

	@Override
	public void onUnitAttacked(UnitIntel attacker, UnitIntel attacked,
			int resultAttacker, int resultAttacked, boolean defenderDestroyed) {
		mapView.addBattle(attacker, attacked, resultAttacker, resultAttacked,
				defenderDestroyed);

		// When the local seat attacked, lastCity becomes the city at the attacker's tile, or null
		// if there is none there.
		if (attacker.getOwner() == playerIntel.getMySeat()) {
			lastCity = playerIntel.getCity(attacker.getLocation());
		}
	}

	@Override
	public void onUnitDestroyed(int unit) {
		mapView.removeSpriteState(unit);
		deselectUnitById(unit);
	}

	@Override
	public void onUnitFacing(int unit, Direction d) {
		UnitIntel unitIntel = playerIntel.getUnitIntel(unit);

		if (unitIntel != null) {
			Location dest = unitIntel.getLocation();
			Location source = dest.neighbor(d.opposite());

			mapView.moveUnit(unit, unitIntel.getUnitType(),
					unitIntel.getOwner(), source, dest);
		}
	}

	@Override
	public void onUnitDiscovered(UnitIntel unitIntel) {
	}

	@Override
	public void onUnitDisappeared(int unit, boolean current) {
		mapView.resetSpriteState(unit, current);
	}

	@Override
	public void onPlayerEliminated(int seat) {
		mapView.discardSpriteState(seat);
	}

	@Override
	public void onCityUpdated(Location l, boolean productQueueEmpty, int round) {
		if (l.equals(playerIntel.getCenter()))
			centerOnSelected();

	}

	/**
	 * Centers on playerIntel's center, not on the selector's unit, and does nothing while no
	 * center is known.
	 */
	public void centerOnSelected() {
		Location center = playerIntel.getCenter();
		if (center != null) {
			mapView.centerOn(center);
		}
	}

	@Override
	public void unitSelected(Unit unit) {
		unitView.setUnit(unit);

		// clear the path from the last selection
		mapView.clearPath();

		refreshButtons();
	}

	@Override
	public void unitDeselected(Unit unit) {
		refreshButtons();
	}

	/**
	 * The panel shows only in REGULAR mode with a selection, or in SUPPLY mode. Patrol is enabled
	 * only when a planned path ends where canMoveTo allows. A fuel-consuming unit additionally
	 * needs a city or a transport; for example, a unit without either gets a disabled patrol
	 * button even with a valid path.
	 */
	private void refreshButtons() {
		Unit unit = unitSelector.getSelected();

		if (mode == Mode.REGULAR) {
			if (unit == null) {
				buttonPanel.setVisibility(INVISIBLE);

			} else {
				unitView.setVisibility(VISIBLE);

				buttonPanel.setVisibility(VISIBLE);
				delayButton.setVisibility(VISIBLE);
				skipButton.setVisibility(VISIBLE);
				sleepButton.setVisibility(VISIBLE);
				patrolButton.setVisibility(VISIBLE);
				patrolButton.setText(R.string.patrol);

				// only enable the patrol button, if it makes sense
				PlannedPath path = mapView.getPath();
				if (path != null && playerIntel.canMoveTo(unit, path.getEnd())) {
					// the patrol must have a home base
					if (unit.consumesFuel()) {
						patrolButton
								.setEnabled(unit.getCity() != null || unit.getTransport() != null);
					} else {
						patrolButton.setEnabled(true);
					}
				} else {
					patrolButton.setEnabled(false);
				}
			}
		} else {
			// all of them are not relevant, in supply mode
			unitView.setVisibility(INVISIBLE);
			delayButton.setVisibility(INVISIBLE);
			skipButton.setVisibility(INVISIBLE);
			sleepButton.setVisibility(INVISIBLE);
			patrolButton.setVisibility(VISIBLE);

			patrolButton.setEnabled(true);
			patrolButton.setText(R.string.g4a_cancelButton);

			buttonPanel.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onLongPress(Location location) {
		boolean vibrate = false;

		switch (mode) {
		case REGULAR:
			vibrate = handleRegularPress(location);
			break;

		case SUPPLY:
			vibrate = trySupplyLine(location);
			break;

		default:
			// Not reachable with the two current modes; it fails loudly if a new mode is added
			// without handling.
			throw new RuntimeException(String.valueOf(mode));
		}

		if (vibrate) {
			Vibrator vibrator = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
		}
	}

	/**
	 * A long press on the selected unit's own tile opens the city there. Any other long press
	 * behaves like a tap, including the button refresh that onTap does.
	 */
	private boolean handleRegularPress(Location location) {
		boolean vibrate;

		if (trySelectCityUnderneath(location)) {
			mapView.clearPath();
			// vibrate, if the city dialog pops up
			vibrate = true;
		} else {
			handleRegularTap(location);
			refreshButtons();
			vibrate = false;
		}

		return vibrate;

	}

	@Override
	public void onTap(Location location) {
		switch (mode) {
		case REGULAR:
			handleRegularTap(location);
			break;

		case SUPPLY:
			trySupplyLine(location);
			break;

		default:
			throw new RuntimeException(String.valueOf(mode));
		}

		refreshButtons();
	}

	/**
	 * Uses a two-tap flow. A tap on the selected unit's tile opens its dialog. A tap on the end of
	 * the shown path executes that path's action. Any other tap plans a new path or falls back to
	 * selecting a city or a unit.
	 */
	private void handleRegularTap(Location location) {
		Unit unit = unitSelector.getSelected();

		if (unit != null) {
			if (location.equals(unit.getLocation())) {
				// selected unit was tapped, show its dialog
				mapView.clearPath();
				showUnitDialog(unit);
				return;
			}

			PlannedPath actionPath = mapView.getPath();
			UnitAction pathAction = mapView.getPathAction();
			// The warning flag set by tryPlanPath travels with the move, so moveUnit can ask for
			// confirmation.
			boolean afflict = mapView.hasWarning();

			if (actionPath != null && pathAction != null
					&& location.equals(actionPath.getEnd())) {
				// Units with moves left are put ahead in the active order before acting. An action
				// other than the three below does nothing but return.
				if (unit.getMovesLeft() > 0) {
					// this unit has not moved yet, move it to active
					playerIntel.moveBeforeActive(unit);
				}

				switch (pathAction) {
				case MOVE: {
					moveUnit(location, afflict);
					break;
				}
				case BOARD:
					boardTransport(location);
					break;

				case ATTACK: {
					attackAt(location);
					break;
				}
				}
				return;
			}

		}

		mapView.clearPath();

		// until here, the new location was not a pathAction
		if (unit != null && (tryAttackCity(location) || tryAttackUnits(location) || tryBoardTransport(location) || tryPlanPath(location, UnitAction.MOVE, false, false))) {
			// unit path was set
		} else {
			// first check, if this click is on a city
			City city = playerIntel.getCity(location);
			// Without a selection, or when no path fits, an own city opens its dialog; otherwise
			// the strongest unit on the tile is selected.
			if (city != null) {
				showCityDialog(city);
				return;
			}
			List<Unit> units = playerIntel.getUnitsAt(location);
			if (!units.isEmpty()) {
				Unit strongest = Unit.strongest(units);
				unitSelector.addListener(strongest);
			}
		}
	}

	/**
	 * When the selected unit stands on a city at this location, then the city
	 * dialog is displayed.
	 * 
	 * @return True, if the city dialog was shown. Used to show a haptic
	 *         feedback
	 */
	private boolean trySelectCityUnderneath(Location location) {
		System.err.println("trySelectCityUnderneath: " + location);

		Unit unit = unitSelector.getSelected();
		if (unit != null && location.equals(unit.getLocation())) {
			City city = playerIntel.getCity(location);

			if (city != null) {
				showCityDialog(city);
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows a boarding path, if there is a carrier for the selected unit at
	 * this location.
	 */
	private boolean tryBoardTransport(Location location) {
		// An adjacent carrier gets a direct two-tile path, with 1 passed where tryPlanPath passes
		// the unit's moves left, and no warning. A distant carrier is planned with the target
		// appended and own units ignored, since the carrier itself occupies the tile. In both
		// cases the unit view shows the carrier.
		Unit unit = unitSelector.getSelected();

		if (unit != null) {
			Unit carrier = playerIntel.findCarrier(unit, location);
			if (carrier != null) {
				if (unit.getLocation().distance(carrier.getLocation()) == 1) {
					List<Location> list = new ArrayList<Location>();
					list.add(unit.getLocation());
					list.add(location);

					PlannedPath newPath = new PlannedPath(list, 2);

					mapView.showPath(newPath, UnitAction.BOARD, 1, false);
					unitView.setUnit(carrier);
					soundEffects.playSelect();
					return true;
				} else {
					if (tryPlanPath(location, UnitAction.BOARD, true, true)) {
						unitView.setUnit(carrier);
						return true;
					}
				}
			}
		}

		return false;
	}

	private void boardTransport(Location location) {
		soundEffects.playSelectAlt();

		Unit unit = unitSelector.getSelected();

		// The carrier is looked up again at execution time rather than kept from when the path was
		// planned.
		Unit carrier = playerIntel.findCarrier(unit, location);

		unit.setOrders(new BoardOrders(playerIntel, unit, carrier));

		mapView.clearPath();
		playerIntel.moveBeforeActive(unit);
		commands.skipTurn();
	}

	/**
	 * Ask, if the current unit can attack a city at this location.
	 * 
	 * @return True, if an attack may be a possibility
	 */
	private boolean tryAttackCity(Location location) {
		Unit unit = unitSelector.getSelected();

		if (unit != null) {
			CityIntel cityIntel = playerIntel.getCityIntel(location);
			return (cityIntel != null && (cityIntel.getOwner() != 0) && tryAttack(location));
		}

		return false;
	}

	/**
	 * Ask, if the current unit can attack a group of units at this location.
	 * 
	 * @return True, if an attack may be a possibility
	 */
	private boolean tryAttackUnits(Location location) {
		Unit unit = unitSelector.getSelected();

		// Any non-empty unit intel list on the tile is enough to try an attack path.
		return (unit != null && !playerIntel.getUnitIntels(location).isEmpty() && tryAttack(location));
	}

	/**
	 * An adjacent target gets a direct two-tile attack path. A farther one is planned with the
	 * attack flag, which appends the target tile, while still avoiding tiles with own units.
	 */
	private boolean tryAttack(Location location) {
		Unit unit = unitSelector.getSelected();

		if (unit != null) {
			if (unit.getLocation().distance(location) == 1) {
				List<Location> list = new ArrayList<Location>();
				list.add(unit.getLocation());
				list.add(location);

				PlannedPath newPath = new PlannedPath(list, 2);

				mapView.showPath(newPath, UnitAction.ATTACK, 1, false);
				unitView.setUnit(unit);
				soundEffects.playSelect();
			} else {
				return tryPlanPath(location, UnitAction.ATTACK, true, false);
			}

			return true;
		}

		return false;
	}

	/**
	 * A city at the target takes priority over units. Otherwise the strongest unit intel is
	 * attacked. Orders are cleared so the attack is sent as a direct command, and false means
	 * there was nothing to attack.
	 */
	private boolean attackAt(Location location) {
		boolean attacked = true;

		soundEffects.playSelectAlt();

		Unit unit = unitSelector.getSelected();

		CityIntel cityIntel = playerIntel.getCityIntel(location);
		if (cityIntel != null) {
			playerIntel.moveBeforeActive(unit);
			unit.clearOrders();
			commands.attackCity(unit.getId(), location);
			mapView.clearPath();
		} else {
			List<UnitIntel> targets = playerIntel.getUnitIntels(location);
			if (!targets.isEmpty()) {
				UnitIntel target = UnitIntel.strongest(targets);

				playerIntel.moveBeforeActive(unit);
				unit.clearOrders();

				commands.attackUnit(unit.getId(), target.getId());
				mapView.clearPath();
			} else {
				// nothing to do
				attacked = false;
			}
		}

		return attacked;

	}

	/**
	 * The target must be free of own units unless ignoreOwnUnits is set, but port or city terrain
	 * is accepted anyway; rules.canEnter must also allow it. Every caller has already checked that
	 * a unit is selected. Units with zero attacks plan around enemy units.
	 */
	private boolean tryPlanPath(Location location, UnitAction action, boolean attack, boolean ignoreOwnUnits) {
		Unit unit = unitSelector.getSelected();

		if ((unit != null && (ignoreOwnUnits || playerIntel.getOwnUnitsAt(location).isEmpty()) || playerIntel.getTerrain(location).isPortOrCity())
				&& rules.canEnter(unit, location)) {
			boolean avoidEnemyUnits = unit.getUnitType().getAttacks() == 0;

			PlannedPath newPath = OrderPathHelper.planSectorPathForUnit(
					playerIntel, unit, location, attack, avoidEnemyUnits);

			if (newPath != null) {
				if (attack) {
					newPath.addLocation(location);
				}
				// A path the unit cannot follow is shown as a warning, which handleRegularTap
				// later reads back through hasWarning.
				boolean afflict = playerIntel.cannotFollowPath(
						unit, newPath);
				mapView.showPath(newPath, action, unit.getMovesLeft(), afflict);
				City city = playerIntel.getCity(location);
				// The unit view shows the destination when it is an own city, which makes a click
				// on it open that city.
				if (city != null) {
					unitView.setCity(city);
				} else {
					unitView.setUnit(unit);
				}
				soundEffects.playSelect();
				return true;
			}
		}

		return false;
	}

	private boolean moveUnit(Location location, boolean afflict) {
		Unit unit = unitSelector.getSelected();

		// A path flagged as risky needs confirmation while the unit can still return to a city.
		// The dialog's accept calls back with afflict false so the check is not repeated.
		if (afflict && !playerIntel.cannotReturnToCity(unit)) {
			// this move could result in the death of the unit
			showSuicideDialog(location);

		} else {
			// Risk-free or confirmed moves become MoveOrders, and play advances; the method always
			// returns true.
			soundEffects.playSelectAlt();

			unit.setOrders(new MoveOrders(playerIntel, unit, location, false));
			mapView.clearPath();
			commands.skipTurn();
		}
		return true;
	}

	private void showSuicideDialog(final Location target) {
		GameAlertDialog dialog = new GameAlertDialog(getActivity(), 2);
		dialog.setTitle(R.string.suicide_title);
		dialog.setMessageId(R.string.suicide_message);
		dialog.setButtonTextId(0, R.string.g4a_acceptButton);
		dialog.setButtonTextId(1, R.string.g4a_cancelButton);

		dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling leaves the path on the map, so tapping its end again asks again.
				if (which == 0) {
					moveUnit(target, false);
				}
			}
		});

		dialog.show();
	}

	private void startPatrol() {
		// Relies on a shown path; the patrol button is enabled only when refreshButtons found one.
		Location location = mapView.getPath().getEnd();
		Unit unit = unitSelector.getSelected();

		if (unit != null && playerIntel.canMoveTo(unit, location)) {
			AbstractUnitOrders orders;
			// An air unit aboard a transport patrols by an offset from that transport. Every other
			// unit patrols between its current tile and the path end.
			if (unit.isAir() && unit.getTransport() != null) {
				Location delta = unit.getLocation().delta(location);
				orders = new TransportBasedPatrolOrders(playerIntel, unit,
						unit.getTransport(), delta);
			} else {
				orders = new PatrolOrders(playerIntel, unit, unit.getLocation(),
						location);
			}
			unit.setOrders(orders);
			commands.skipTurn();

		}
		// end path visualization
		mapView.clearPath();
		refreshButtons();
	}

	/**
	 * Checks run in order: a known city, owned by the player, different from the source, then the
	 * type rule. For example, type 1 aimed at an own inland city toasts supply_not_ports and stays
	 * in SUPPLY mode. A value of -1 means no error.
	 */
	private boolean trySupplyLine(Location location) {
		// it may be his own city
		City city = playerIntel.getCity(location);

		int message;

		if (playerIntel.getCityIntel(location) == null) {
			message = R.string.supply_must_end_in_city;
		} else if (city == null) {
			message = R.string.supply_not_your_city;
		} else if (location.equals(supplyCity.getLocation())) {
			message = R.string.supply_not_same_city;
		} else if (supplyType == 0) {
			IslandCollection islands = playerIntel.getIslands();
			if (islands.getIslandAt(location) != islands.getIslandAt(supplyCity
					.getLocation())) {
				message = R.string.supply_not_on_same_island;
			} else {
				message = -1;
			}
		} else if (supplyType == 1 && !city.isPort()) {
			message = R.string.supply_not_ports;
		} else {
			message = -1;
		}

		boolean ok = false;
		if (message == -1) {
			// Only an accepted target writes the line and returns to REGULAR mode; rejections keep
			// supply mode active for another tap.
			supplyCity.setSupplyLine(supplyType, location);

			mode = Mode.REGULAR;
			refreshButtons();
			mapView.invalidate();
			ok = true;
		} else {
			Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
		}

		return ok;
	}

	private void showCityDialog(City city) {
		new CityDialog(getActivity(), unitSelector, this, model, city).show();
	}

	private void showUnitDialog(Unit unit) {
		UnitDialog dialog = new UnitDialog(getActivity(), unitSelector, unit,
				this, model, commands);
		// After the dialog closes, unitSelected runs again for whatever is selected, so the unit
		// view, path and buttons match it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (unitSelector.getSelected() != null)
					unitSelected(unitSelector.getSelected());
			}
		});
		dialog.show();
	}

	@Override
	public void setProductionQueue(City city, List<UnitType> queue) {
		String[] names = new String[queue.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = queue.get(i).getName();
		}
		commands.changeProductQueue(city.getLocation(), names);
	}

	@Override
	public void removeSupplyLine(City city, int supply) {
		city.clearSupplyLine(supply);
		mapView.invalidate();
	}

	@Override
	public void addSupplyLine(City city, int supply) {
		if (supply == 1 && !city.isPort()) {
			Toast.makeText(getContext(), R.string.supply_not_ports,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getContext(), R.string.select_supply,
					Toast.LENGTH_SHORT).show();
			mode = Mode.SUPPLY;
			this.supplyCity = city;
			this.supplyType = supply;
			mapView.clearPath();
			refreshButtons();
			mapView.invalidate();
		}
	}

}
