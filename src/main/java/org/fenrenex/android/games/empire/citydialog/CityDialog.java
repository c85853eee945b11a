/*
 * Shows one city's current product with its build progress, the rest of its production queue and
 * the units stationed there, and lets the player edit that queue. Every edit copies the city's
 * product queue, changes the copy and passes it to setQueue, which hands it to the order listener
 * and the message panel, so the dialog itself only reads the city. The queue display is redrawn by
 * refreshQueue when the visitor set up in onStart receives a units-seen event, and onStop releases
 * that subscription. The supply line and statistics buttons close this dialog before opening their
 * own, and picking a city unit closes it and hands the unit to the unit selector.
 */
package org.fenrenex.android.games.empire.citydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.empire.EmpireApplication;
import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.games.empire.UnitSelector;
import org.fenrenex.android.games.empire.tutorial.MessagePanel;
import org.fenrenex.android.games.empire.unit.BasicUnitView;
import org.fenrenex.android.games.empire.unit.UnitList;
import org.fenrenex.android.games.empire.util.EmpireProgressBar;
import org.fenrenex.android.games.empire.util.UnitBitmapCache;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.event.EventListeners;
import org.fenrenex.games.empire.EmpireOptions;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.event.EmpireEventListener;
import org.fenrenex.games.empire.event.EventVisitor;
import org.fenrenex.games.empire.event.NullEventVisitor;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitType;

public class CityDialog extends GameDialog implements View.OnClickListener,
		UnitList.UnitClickListener {

	private final City city;

	private final EmpireModel model;

	private final UnitBitmapCache imageCache;

	private final ResourceHelper strings;

	/**
	 * Holds the registrations made in onStart, kept so that onStop can remove them together.
	 */
	private final EventListeners subscription;

	private final ImageButton supplyLinesButton;

	private final ImageButton unitStatsButton;

	private final ImageButton closeButton;

	private final TextView titleLabel;

	private final TextView productLabel;

	/**
	 * Receives the unit the player picks from the city's unit list.
	 */
	private final UnitSelector unitSelector;

	private final TextView queueLabel;

	private final TextView unitListLabel;

	private final BasicUnitView productView;

	private final EmpireProgressBar productProgress;

	private final UnitList queueList;

	private final ImageButton addButton;

	private final UnitList unitList;

	/**
	 * The application-wide message panel, told when this city's dialog opens and closes and
	 * whenever a new queue is set.
	 */
	private final MessagePanel cityWatcher;

	/**
	 * Receives every queue edit made here, and SupplyLineDialog sends its supply line edits to it
	 * as well.
	 */
	private final CityOrderListener cityOrderListener;

	public CityDialog(FenreNexActivity context, UnitSelector unitSelector,
			CityOrderListener cityOrderListener, EmpireModel model, City city) {
		super(context, android.R.style.Theme_Panel);
		EmpireApplication app = (EmpireApplication) context
				.getGameApplication();
		Typeface typeface = app.getTypeface();
		this.imageCache = app.getUnitBitmapCache();
		this.unitSelector = unitSelector;
		this.cityOrderListener = cityOrderListener;
		this.model = model;
		this.city = city;
		this.strings = new ResourceHelper(context);

		Resources res = context.getResources();

		setContentView(R.layout.city_dialog);

		this.titleLabel = (TextView) findViewById(R.id.city_dialog_title);
		this.titleLabel.setText(res.getString(R.string.city_dialog_title));
		this.titleLabel.setTypeface(typeface);

		this.supplyLinesButton = (ImageButton) findViewById(R.id.supplyLines);
		this.supplyLinesButton.setOnClickListener(this);

		this.unitStatsButton = (ImageButton) findViewById(R.id.unitStats);
		this.unitStatsButton.setOnClickListener(this);

		this.closeButton = (ImageButton) findViewById(R.id.g4a_closeButton);
		this.closeButton.setOnClickListener(this);

		this.productLabel = (TextView) findViewById(R.id.productLabel);
		this.productLabel.setTypeface(typeface);
		this.productView = (BasicUnitView) findViewById(R.id.product);
		this.productView.init(app.getUnitBitmapCache());
		this.productView.setClickable(true);
		this.productView.setOnClickListener(this);

		this.productProgress = (EmpireProgressBar) findViewById(R.id.progress);
		this.productProgress.setDrawables(R.drawable.turn_enabled,
				R.drawable.turn_disabled);

		// The grid is sized once, from the build cost of the last entry in the variant's unit type
		// array, not from the current product's cost.
		UnitType[] unitTypes = ((EmpireOptions) model.getOptions())
				.getVariant().createConfiguration().getUnitTypeArray();
		this.productProgress.buildGrid(1,
				unitTypes[unitTypes.length - 1].getBuildCost());
		// Must run after productView, productProgress and productLabel are assigned above, since
		// it writes to all three.
		updateProduction();

		this.queueLabel = (TextView) findViewById(R.id.queueLabel);
		this.queueLabel.setTypeface(typeface);
		this.queueLabel.setText(R.string.queue_label);

		this.queueList = (UnitList) findViewById(R.id.queue);
		this.queueList.setListener(this);
		// This calls updateProduction again, so the product area and the queue list start from the
		// same queue state.
		refreshQueue();

		this.addButton = (ImageButton) findViewById(R.id.addButton);

		this.unitListLabel = (TextView) findViewById(R.id.unitListLabel);
		this.unitList = (UnitList) findViewById(R.id.unitList);

		// With no units in the city, the unit list is hidden and never gets a listener, so
		// onUnitClick can then only come from the queue list.
		if (city.getUnits().isEmpty()) {
			this.unitListLabel.setVisibility(View.GONE);
			this.unitList.setVisibility(View.GONE);
		} else {
			this.unitListLabel.setTypeface(typeface);
			this.unitListLabel.setText(R.string.units_in_city);
			this.unitList.setUnits(this.imageCache, city.getUnits());
			this.unitList.setListener(this);
		}

		this.addButton.setOnClickListener(this);

		// The enabled state is computed here, at construction, and recomputed on each queue change
		// while the dialog is started.
		updateAddButton();

		subscription = new EventListeners();
		
		cityWatcher = app.getMessagePanel();
		
		cityWatcher.onCityOpened(city);

	}

	/**
	 * With no product, the view is cleared and progress is set to 0 of 0. Otherwise progress is
	 * rounded to a whole number, so 3.5 against a cost of 8 shows as 4 of 8, and the unit name
	 * comes from the string resource named "unit_" plus the type's name.
	 */
	private void updateProduction() {
		UnitType currentProduct = city.getCurrentProduct();
		if (currentProduct == null) {
			productView.clear();
			productProgress.setProgress(0, 0);
			productLabel.setText(R.string.no_product);
		} else {
			String unitName = currentProduct.getName();
			int cost = currentProduct.getBuildCost();
			int progressValue = Math.round(city.getProgress());
			Context ctx = getContext();
			Resources res = ctx.getResources();

			this.productView.setUnitType(currentProduct);
			productProgress.setProgress(progressValue, cost);
			String label = res.getString(R.string.product_label, strings
					.getString("unit_" + unitName));
			productLabel.setText(label);
		}
	}

	/**
	 * Index i in the queue list is queue entry i + 1: a queue of [A, B, C] shows A in the product
	 * view and [B, C] in the list, and onUnitClick relies on this. Working on a copy leaves the
	 * city's own list untouched by the removal.
	 */
	private void refreshQueue() {
		updateProduction();
		List<UnitType> value = new ArrayList<UnitType>(city.getProductQueue());
		// the first entry is the current product, shown separately
		if (!value.isEmpty()) {
			value.remove(0);
		}
		this.queueList.setUnitTypes(imageCache, value);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only onUnitsSeen is handled, and its location is not compared with this city, so a
		// change in any city refreshes this dialog.
		EventVisitor visitor = new NullEventVisitor() {

			@Override
			public void onUnitsSeen(Location location, UnitType[] unitTypes) {
				refreshQueue();
				updateAddButton();
			}
		};
		// queryEvent returns a registration that is kept in subscription, and each event it
		// delivers is passed to the visitor through accept.
		subscription.add(this.model.queryEvent(0, new EmpireEventListener() {
			@Override
			public void onEvent(EmpireEvent event) {
				event.accept(visitor);
			}
		}));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the subscription made in onStart and the onCityOpened call in the constructor.
		subscription.removeAll();
		cityWatcher.onCityClosed(this.city);
	}

	/**
	 * The size includes the current product, so adding stays possible up to 10 entries: at 10 the
	 * button is still enabled, and one more append makes 11, which disables it.
	 */
	private void updateAddButton() {
		List<UnitType> queue = city.getProductQueue();
		this.addButton.setEnabled(queue.size() <= 10);
	}

	@Override
	public void onClick(View v) {
		// With no current product, a tap goes straight to the selector. Otherwise it opens a
		// two-button confirmation whose button 0 removes queue entry 0, the current product, and
		// whose button 1 changes nothing.
		if (v == this.productView) {
			if (city.getCurrentProduct() == null)
				showUnitSelector();
			else {
				GameAlertDialog askCancel = new GameAlertDialog(getActivity(), 2);
				askCancel
						.setTitle(R.string.cancel_production_title);
				askCancel
						.setMessageId(R.string.cancel_production_message);
				askCancel.setButtonTextId(0,
						R.string.cancel_production_accept);
				askCancel.setButtonTextId(1,
						R.string.cancel_production_decline);
				askCancel
						.setOnButtonClickListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									removeFromQueue(0);
								}
							}
						});
				askCancel.show();
			}
		} else if (v == this.addButton) {
			showUnitSelector();
		} else if (v == this.supplyLinesButton) {
			// dismiss triggers onStop, which releases the event subscription and notifies the
			// panel before the supply line dialog is built.
			dismiss();
			new SupplyLineDialog(getActivity(), cityOrderListener, city).show();
		} else if (v == this.unitStatsButton) {
			dismiss();
			new UnitStatsDialog(getActivity()).show();
		} else if (v == this.closeButton) {
			dismiss();
		}

	}

	/**
	 * Reached from the product view when nothing is being built, and from the add button. The
	 * offered types come from player 0's intel for this city, and the chosen type is appended to
	 * the end of the queue.
	 */
	private void showUnitSelector() {
		List<UnitType> possibleUnitTypes = model.getPlayerIntel(0)
				.getUnitTypesFor(city);
		SelectUnitDialog selector = new SelectUnitDialog(getActivity(),
				possibleUnitTypes,
				new SelectUnitDialog.UnitSelectListener() {

					@Override
					public void selectUnit(UnitType unitType) {
						appendToQueue(unitType);
					}
				});
		selector.show();
	}

	/**
	 * The new queue goes to both the order listener and the watcher. This dialog's own display
	 * refreshes only when a ProductQueueChange event arrives.
	 */
	void setQueue(List<UnitType> queue) {
		cityOrderListener.setProductionQueue(city, queue);
		cityWatcher.onQueueChanged(city, queue);
	}

	/**
	 * When the queue is empty, the appended type becomes entry 0, which refreshQueue and
	 * updateProduction treat as the current product.
	 */
	void appendToQueue(UnitType unitType) {
		List<UnitType> copyQueue = new ArrayList<UnitType>(city.getProductQueue());
		copyQueue.add(unitType);
		setQueue(copyQueue);
	}

	@Override
	public void onUnitClick(UnitList spec, int index) {
		if (spec == this.unitList) {
			dismiss();
			Unit unit = (Unit) city.getUnits().get(index);
			unitSelector.addListener(unit);
		} else if (spec == this.queueList) {
			removeFromQueue(1 + index);
		}
	}

	/**
	 * The index must lie within the current queue, or List.remove(int) throws
	 * IndexOutOfBoundsException. Later entries shift down one place, and the changed copy is
	 * passed on through setQueue.
	 */
	private void removeFromQueue(int index) {
		List<UnitType> copyQueue = new ArrayList<UnitType>(city.getProductQueue());
		copyQueue.remove(index);
		setQueue(copyQueue);
	}
}
