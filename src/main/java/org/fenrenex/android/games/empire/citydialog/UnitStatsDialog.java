/*
 * Builds a per-type summary of player 0's forces: units owned, cities currently producing the
 * type, the smallest remaining build cost among those cities, and how many further copies wait in
 * queues. All figures are counted once in the constructor into arrays indexed by type id. They are
 * then written out as a header row followed by one row per type, in the order of the variant's
 * unit type array. Nothing is recounted while the dialog is open.
 */
package org.fenrenex.android.games.empire.citydialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.empire.EmpireApplication;
import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.games.empire.player.PlayerAssets;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitType;

public class UnitStatsDialog extends GameDialog implements View.OnClickListener {

	private final LinearLayout unitList;

	private final ImageButton closeButton;

	public UnitStatsDialog(FenreNexActivity context) {
		super(context, android.R.style.Theme_Panel);

		setContentView(R.layout.unit_stats_dialog);

		this.unitList = (LinearLayout) findViewById(R.id.unitList);
		this.closeButton = (ImageButton) findViewById(R.id.g4a_closeButton);
		this.closeButton.setOnClickListener(this);

		EmpireModel model = (EmpireModel) context.getGameApplication()
				.getGameModel();
		PlayerAssets assets = model.getAssets(0);
		UnitType[] unitTypes = model.getVariant().createConfiguration()
				.getUnitTypeArray();
		// Each array has one slot per unit type, so every type id found among the units and cities
		// must be below unitTypes.length, or the increments throw ArrayIndexOutOfBoundsException.
		int[] units = new int[unitTypes.length];
		int[] production = new int[unitTypes.length];
		int[] readies = new int[unitTypes.length];
		// Integer.MAX_VALUE marks a type that no city is building, and it is shown as "-" below.
		for (int i = 0; i < readies.length; ++i)
			readies[i] = Integer.MAX_VALUE;
		int[] queues = new int[unitTypes.length];
		for (Unit unit : assets.getUnits()) {
			units[unit.getTypeId()]++;
		}
		// Only cities with a current product are counted, and their queued entries are counted
		// only in that case.
		for (City city : assets.getCities()) {
			UnitType product = city.getCurrentProduct();
			if (product != null) {
				int typeId = product.getTypeId();
				production[typeId]++;
				float progress = city.getProgress();
				// Remaining cost is build cost minus progress, rounded: a cost of 20 with progress
				// 12.6 gives 7.4, which rounds to 7. When two cities build the same type, the
				// smaller value is kept.
				readies[typeId] = Math.min(readies[typeId], (int) Math.round(product.getBuildCost() - progress));
				// The first queue entry is the current product, already counted in production, so
				// the flag skips it: a queue [A, B, B] adds 2 to B's queued count and nothing to
				// A's.
				boolean currentProductFlag = true;
				if (!city.getProductQueue().isEmpty()) {
					for (UnitType queued : city.getProductQueue()) {
						if (currentProductFlag) {
							// skip the current product
							currentProductFlag = false;
							continue;
						}
						++queues[queued.getTypeId()];
					}
				}
			}
		}
		
		ResourceHelper strings = new ResourceHelper(context);

		buildHeader();

		// Every type gets a row in array order, so a type with no units, production or queue still
		// shows zeros and "-".
		for (UnitType type : unitTypes) {
			String name = strings.getString("unit_" + type.getName());
			int typeId = type.getTypeId();
			int nUnits = units[typeId];
			int nProduction = production[typeId];
			int nReadyIn = readies[typeId];
			int nQueued = queues[typeId];
			String nextInSeries = nReadyIn == Integer.MAX_VALUE ? "-" : String.valueOf(nReadyIn);
			addRow(name, String.valueOf(nUnits), String
					.valueOf(nProduction), String.valueOf(nextInSeries),
					String.valueOf(nQueued));
		}

		// The typeface is applied after all rows exist, so both the header and the data rows are
		// in place when applyTypeface runs.
		Typeface typeface = ((EmpireApplication) context.getGameApplication())
				.getTypeface();
		if (typeface != null)
			applyTypeface(typeface);
	}

	/**
	 * Column weights are 0.34 for the name and 0.22 for each of the four counts, 1.22 in total, so
	 * the name column takes about 28% of the row. addRow uses the same weights so that the columns
	 * line up.
	 */
	private void buildHeader() {
		Context ctx = getContext();
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		Resources res = getContext().getResources();

		String name = res.getString(R.string.unit_stats_name_col);
		TextView nameView = new TextView(ctx);
		nameView.setText(name);
		// Header cells set a bold typeface and white text here, whereas addRow leaves both unset
		// for data rows.
		nameView.setTypeface(Typeface.DEFAULT_BOLD);
		nameView.setTextColor(Color.WHITE);
		nameView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.34f));
		row.addView(nameView);

		String current = res.getString(R.string.unit_stats_current_col);
		TextView currentView = new TextView(ctx);
		currentView.setText(current);
		currentView.setTypeface(Typeface.DEFAULT_BOLD);
		currentView.setTextColor(Color.WHITE);
		currentView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
		currentView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.22f));
		row.addView(currentView);

		String produced = res.getString(R.string.unit_stats_produced_col);
		TextView producedView = new TextView(ctx);
		producedView.setText(produced);
		producedView.setTypeface(Typeface.DEFAULT_BOLD);
		producedView.setTextColor(Color.WHITE);
		producedView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
		producedView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.22f));
		row.addView(producedView);

		String nextInSeries = res.getString(R.string.unit_stats_next_ready_col);
		TextView nextInSeriesView = new TextView(ctx);
		nextInSeriesView.setText(nextInSeries);
		nextInSeriesView.setTypeface(Typeface.DEFAULT_BOLD);
		nextInSeriesView.setTextColor(Color.WHITE);
		nextInSeriesView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
		nextInSeriesView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.22f));
		row.addView(nextInSeriesView);

		String queued = res.getString(R.string.unit_stats_queued_col);
		TextView queuedView = new TextView(ctx);
		queuedView.setText(queued);
		queuedView.setTypeface(Typeface.DEFAULT_BOLD);
		queuedView.setTextColor(Color.WHITE);
		queuedView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
		queuedView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.22f));
		row.addView(queuedView);

		unitList.addView(row);
	}

	/**
	 * Values arrive already converted to strings by the constructor, including the "-" for a type
	 * with no production, and the count columns use the same text gravity as the header.
	 */
	private void addRow(String name, String current, String produced,
			String nextInSeries, String queued) {
		Context ctx = getContext();
		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		TextView nameView = new TextView(ctx);
		nameView.setText(name);
		nameView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.34f));
		row.addView(nameView);

		TextView currentView = new TextView(ctx);
		currentView.setText(current);
		currentView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
		LayoutParams currentLayout = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.22f);
		// Only this column also sets gravity on its layout params, in addition to the text
		// gravity.
		currentLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.RIGHT;
		currentView.setLayoutParams(currentLayout);
		row.addView(currentView);

		TextView producedView = new TextView(ctx);
		producedView.setText(produced);
		producedView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
		producedView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.22f));
		row.addView(producedView);

		TextView nextInSeriesView = new TextView(ctx);
		nextInSeriesView.setText(nextInSeries);
		nextInSeriesView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
		nextInSeriesView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.22f));
		row.addView(nextInSeriesView);

		TextView queuedView = new TextView(ctx);
		queuedView.setText(queued);
		queuedView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
		queuedView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.22f));
		row.addView(queuedView);

		unitList.addView(row);
	}
	
	@Override
	public void onClick(View v) {
		if (v == this.closeButton)
			dismiss();
	}
}
