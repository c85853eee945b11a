/*
 * Builds the whole dialog in the constructor from the unit's state at that moment. Afterwards only
 * the orders text and the clear button change, when orders are cleared. Clicks arrive through
 * onClick and onUnitClick. Most of them dismiss the dialog and either hand another unit to the
 * UnitSelector or open a CityDialog. The constructor registers the unit with the application's
 * message panel and onStop deregisters it, so the two calls must stay paired. Destroying goes
 * through a confirmation alert and the EmpireView.Commands callback rather than acting on the unit
 * here.
 */
package org.fenrenex.android.games.empire.unit;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.empire.EmpireApplication;
import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.games.empire.UnitSelector;
import org.fenrenex.android.games.empire.citydialog.CityDialog;
import org.fenrenex.android.games.empire.citydialog.CityOrderListener;
import org.fenrenex.android.games.empire.tutorial.MessagePanel;
import org.fenrenex.android.games.empire.util.EmpireProgressBar;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.games.empire.controller.EmpireView;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.orders.BoardOrders;
import org.fenrenex.games.empire.orders.MoveOrders;
import org.fenrenex.games.empire.orders.Orders;
import org.fenrenex.games.empire.orders.PatrolOrders;
import org.fenrenex.games.empire.orders.SleepOrders;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitType;

/**
 * Shows information about a unit and gives options for clearing its orders or
 * destroying it. If the unit has cargo the contents is shown as a list;
 * clicking on a cargo item selects that unit. If the unit is in a transport or
 * a city, a button for it is shown; clicking it selects the transport or opens
 * the city dialog.
 */
public class UnitDialog extends GameDialog implements View.OnClickListener,
		UnitList.UnitClickListener {

	/**
	 * Told of the unit in the constructor and again in onStop.
	 */
	private final MessagePanel unitTracker;

	private final Unit unit;
	
	private final Typeface typeface;
	
	/**
	 * Receives the destroy request by unit id, but only after the player confirms.
	 */
	private final EmpireView.Commands callback;

	private final TextView typeView;

	private final ImageView rankImage;

	private final TextView descriptionView;

	private final TextView rankText;

	private final ImageButton containerButton;

	private final EmpireProgressBar hitpointsBar;

	private final EmpireProgressBar movesBar;

	private final EmpireProgressBar fuelBar;

	private final EmpireProgressBar attacksBar;

	private final ImageButton clearOrdersButton;

	private final TextView ordersView;

	private final ImageButton closeButton;

	/**
	 * Receives the next unit to select, either a cargo unit or the transport, through addListener.
	 */
	private final UnitSelector listener;

	/**
	 * Kept only to pass on to a CityDialog opened from the container button.
	 */
	private final CityOrderListener gameState;

	private final EmpireModel model;

	private final ImageButton destroyButton;

	public UnitDialog(final FenreNexActivity activity,
			UnitSelector listener, Unit unit,
			final CityOrderListener gameState,
			final EmpireModel model,
			final EmpireView.Commands callback) {
		super(activity, android.R.style.Theme_Panel);

		final EmpireApplication application = (EmpireApplication) activity
				.getGameApplication();

		// Every text view and label in the dialog is given this application typeface.
		typeface = application.getTypeface();
		
		this.callback = callback;

		this.listener = listener;
		this.unit = unit;
		this.gameState = gameState;
		this.model = model;

		final UnitType unitType = unit.getUnitType();

		setContentView(R.layout.unit_dialog);

		final TextView titleText = (TextView) findViewById(R.id.unit_dialog_title);
		titleText.setTypeface(typeface);		

		containerButton = (ImageButton) findViewById(R.id.containerButton);

		destroyButton = (ImageButton) findViewById(R.id.destroyUnit);
		destroyButton.setOnClickListener(this);
		
		typeView = (TextView) findViewById(R.id.unitType);
		typeView.setTypeface(typeface);
		
		descriptionView = (TextView) findViewById(R.id.unitTypeDescription);
		descriptionView.setTypeface(typeface);
		
		rankImage = (ImageView) findViewById(R.id.unitRankImage);
		rankText = (TextView) findViewById(R.id.unitRankText);
		rankText.setTypeface(typeface);
		
		hitpointsBar = (EmpireProgressBar) findViewById(R.id.unitHitpoints);
		movesBar = (EmpireProgressBar) findViewById(R.id.unitMoves);
		fuelBar = (EmpireProgressBar) findViewById(R.id.unitFuel);
		attacksBar = (EmpireProgressBar) findViewById(R.id.unitAttacks);

		ordersView = (TextView) findViewById(R.id.unitOrders);
		ordersView.setTypeface(typeface);
		clearOrdersButton = (ImageButton) findViewById(R.id.clearOrders);
		clearOrdersButton.setOnClickListener(this);
		// Without orders the button is disabled here and is also hidden in the orders section
		// below.
		if (unit.getOrders() == null)
			clearOrdersButton.setEnabled(false);

		final ResourceHelper resourceHelper = new ResourceHelper(activity);

		// //////////////////////////////////////////
		// Container button (transport or city)
		//

		if (unit.getTransport() != null) {
			// The transport's icon is looked up by name, so a type named X needs a drawable icn_X.
			// If a unit has both a transport and a city, the transport is checked first and wins.
			containerButton.setImageDrawable(resourceHelper
					.getDrawable("icn_" + unit.getTransport().getUnitType().getName()));
			containerButton.setVisibility(View.VISIBLE);
			containerButton.setOnClickListener(this);
		} else if (unit.getCity() != null) {
			containerButton.setImageResource(R.drawable.icn_city);
			containerButton.setVisibility(View.VISIBLE);
			containerButton.setOnClickListener(this);
		}

		// //////////////////////////////////////////
		// name and type
		//
		final String typeKey = "unit_" + unitType.getName();
		// String keys follow the pattern unit_<name> for the title and unit_<name>_descr for the
		// description.
		typeView.setText(resourceHelper.getString(typeKey));

		descriptionView.setText(resourceHelper.getString(typeKey
				+ "_descr"));

		// //////////////////////////////////////////
		// rank icon and text
		//

		final int rank = unit.getLevel();
		// The text comes from unit_rank_<level>. The image is hidden for rank 0 and set only for
		// ranks 1 and 2.
		rankText.setText(resourceHelper.getString("unit_rank_" + rank));

		if (rank == 0) {
			rankImage.setVisibility(View.GONE);
		} else if (rank == 1) {
			rankImage.setImageResource(R.drawable.rank1);
		} else if (rank == 2) {
			rankImage.setImageResource(R.drawable.rank2);
		}

		// //////////////////////////////////////////
		// status
		//
		int hitpoints = unitType.getHitpoints();
		// Stats above 10 are split over two rows, rounding up. Example: 15 hitpoints gives a 2 by
		// 8 grid, and setProgress is given a maximum of 15.
		if (hitpoints > 10) {
			hitpointsBar.buildGrid(2, (hitpoints + 1) / 2);
		} else {
			hitpointsBar.buildGrid(1, hitpoints);
		}
		hitpointsBar.setProgress(unit.getHitpoints(), hitpoints);
		int movement = unitType.getMovement();
		// Moves follow the same two-row rule as hitpoints, measured against the type's full
		// movement.
		int moves = movement;
		if (moves > 10) {
			movesBar.buildGrid(2, (moves + 1) / 2);
		} else {
			movesBar.buildGrid(1, moves);
		}
		movesBar.setProgress(unit.getMovesLeft(), moves);

		int fuel = unitType.getFuel();
		if (fuel > 10) {
			fuelBar.buildGrid(2, (fuel + 1) / 2);
		} else {
			fuelBar.buildGrid(1, fuel);
		}
		fuelBar.setProgress(unit.getFuelLeft(), fuel);

		// The attacks grid is always 1 by 2, whatever the type's attack count.
		attacksBar.buildGrid(1, 2);
		attacksBar.setProgress(unit.getAttacksLeft(), unit.getUnitType()
				.getAttacks());

		// //////////////////////////////////////////
		// orders
		//
		ordersView.setText(describeOrders(unit.getOrders()));
		// An empty orders text is paired with a hidden clear button, not just a disabled one.
		if (unit.getOrders() == null)
			clearOrdersButton.setVisibility(View.INVISIBLE);

		// //////////////////////////////////////////
		// cargo
		//
		final UnitList cargoList = (UnitList) findViewById(R.id.cargoList);
		// The cargo tiles report clicks to onUnitClick with their index in unit.getCargo().
		cargoList
				.setUnits(application.getUnitBitmapCache(), unit.getCargo());
		cargoList.setListener(this);

		// //////////////////////////////////////////
		// close button
		//
		closeButton = (ImageButton) findViewById(R.id.g4a_closeButton);
		closeButton.setOnClickListener(this);

		// //////////////////////////////////////////
		// hide sections that do not apply
		//

		if (unitType.getFuel() <= 0) {
			findViewById(R.id.fuelContainer).setVisibility(View.GONE);
		}

		if (!unitType.canCarryUnits()) {
			findViewById(R.id.cargoContainer).setVisibility(View.GONE);
		}

		if (unitType.getAttacks() == 0) {
			findViewById(R.id.attackContainer).setVisibility(View.GONE);
		}

		// //////////////////////////////////////////
		// set font
		//
		setLabelTypeface(R.id.unitHitpointsLabel);
		setLabelTypeface(R.id.unitMovesLabel);
		setLabelTypeface(R.id.unitFuelLabel);
		setLabelTypeface(R.id.unitAttacksLabel);
		setLabelTypeface(R.id.unitOrdersLabel);
		setLabelTypeface(R.id.unitCargoLabel);

		// Must be paired with the onUnitDeselected call in onStop.
		unitTracker = application.getMessagePanel();
		unitTracker.onUnitSelected(unit);

	}

	private void setLabelTypeface(final int labelId) {
		final TextView text = (TextView) findViewById(labelId);
		text.setTypeface(typeface);
	}

	@Override
	public void onUnitClick(UnitList unitListView, int unitIndex) {
		// Dismissing runs onStop, so this unit is deselected from the message panel before the
		// cargo unit is handed on. The index matches the order of the list given to setUnits.
		dismiss();
		final Unit cargoUnit = unit.getCargo().get(unitIndex);
		listener.addListener(cargoUnit);
	}

	@Override
	public void onClick(View view) {
		if (view == containerButton) {
			// Uses the same precedence as the constructor: the transport first, then the city.
			if (unit.getTransport() != null) {
				dismiss();
				listener.addListener(unit.getTransport());
			} else if (unit.getCity() != null) {
				dismiss();
				final CityDialog cityDialog = new CityDialog(getActivity(),
						listener, gameState, model, unit.getCity());
				cityDialog.show();
			}
		} else if (view == clearOrdersButton) {
			// Only the text and the enabled state change here. The button stays visible but greyed
			// out.
			unit.clearOrders();
			clearOrdersButton.setEnabled(false);
			ordersView.setText("");
		} else if (view == closeButton) {
			dismiss();
		} else if (view == destroyButton) {
			// Two buttons: index 0 accepts and index 1 cancels, which matches the check in the
			// click listener.
			final GameAlertDialog dialog = new GameAlertDialog(getActivity(),
					2);
			dialog.setTitle(R.string.destroy_unit_alert_title);
			dialog.setMessageId(R.string.destroy_unit_alert_message);
			dialog.setButtonTextId(0,
					R.string.destroy_unit_alert_accept);
			dialog.setButtonTextId(1,
					R.string.g4a_cancelButton);
			dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// button 0 is the accept button
					if (which == 0)
						callback.destroyUnit(unit.getId());
				}
			});
			dialog.show();
			// This dialog closes at once. The alert stays up on its own, and the destroy is sent
			// only if the player accepts it.
			dismiss();
		}
	}

	/**
	 * Maps each orders class to a string resource. Null orders give an empty string. Move orders
	 * also get " to <target>, status=<order status>" appended after the formatted text.
	 */
	private String describeOrders(final Orders orders) {
		String result;
		if (orders == null) {
			result = "";
		}  else {

			Resources resources = getContext().getResources();
			if (orders instanceof SleepOrders) {
				result = resources.getString(R.string.orders_sleep);
			} else if (orders instanceof MoveOrders) {
				final MoveOrders moveOrders = (MoveOrders) orders;
				result = resources.getString(R.string.orders_move,
						moveOrders.getTo().toString())
						+ " to "
						+ moveOrders.getTo()
						+ ", status="
						+ unit.getOrderStatus();
			} else if  (orders instanceof PatrolOrders) {
				final PatrolOrders patrolOrders = (PatrolOrders) orders;
				result = resources.getString(R.string.orders_patrol,
						patrolOrders.getFrom(), patrolOrders.getTo());
			} else if  (orders instanceof BoardOrders) {
				result = resources.getString(R.string.orders_board);
			} else {
				result = resources.getString(R.string.orders_unknown);
			}
		}
		return result;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs whenever the dialog is dismissed, which balances the onUnitSelected call made in
		// the constructor.
		unitTracker.onUnitDeselected(unit);
	}

}
