/*
 * Lists a set of unit types so the player can choose one. The constructor builds one row per type,
 * in the given order, with its name, a clickable unit image, a short stats table and a
 * description, and each image carries its UnitType as a view tag. Tapping an image reports that
 * type to the listener and dismisses the dialog. The close button, or cancelling, dismisses it
 * without reporting anything.
 */
package org.fenrenex.android.games.empire.citydialog;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.List;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.empire.EmpireApplication;
import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.games.empire.unit.BasicUnitView;
import org.fenrenex.android.games.empire.util.UnitBitmapCache;
import org.fenrenex.android.support.ResourceHelper;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.games.empire.unit.UnitType;

public class SelectUnitDialog extends GameDialog implements View.OnClickListener {

	/**
	 * Called with the tapped type, before the dialog is dismissed.
	 */
	public interface UnitSelectListener {
		public void selectUnit(UnitType unitType);
	}

	private final UnitSelectListener listener;

	private final Typeface typeface;

	/**
	 * Holds one image view per offered type, at the same index as in possibleUnitTypes.
	 */
	private final BasicUnitView[] unitViews;

	private final ImageButton closeButton;

	private final ResourceHelper strings;

	public SelectUnitDialog(FenreNexActivity context,
			List<UnitType> possibleUnitTypes, UnitSelectListener l) {
		super(context, android.R.style.Theme_Panel);
		EmpireApplication app = (EmpireApplication) context
				.getGameApplication();
		UnitBitmapCache imageCache = app.getUnitBitmapCache();
		typeface = app.getTypeface();
		this.listener = l;
		// Lets the back key close the dialog, and that path never calls the listener.
		setCancelable(true);
		setContentView(R.layout.select_unit_dialog);

		this.closeButton = (ImageButton) findViewById(R.id.g4a_closeButton);
		this.closeButton.setOnClickListener(this);

		final TextView title = (TextView) findViewById(R.id.select_unit_type_title);
		title.setTypeface(typeface);

		strings = new ResourceHelper(context);

		// An empty list builds no rows, which leaves only the title and the close button.
		int n = possibleUnitTypes.size();

		this.unitViews = new BasicUnitView[n];

		LinearLayout listLayout = (LinearLayout) findViewById(R.id.unitList);
		// The base sizes go through toPixels before use, and each row is then three image widths
		// wide.
		int unitWidth = strings.toPixels(72);
		int unitHeight = strings.toPixels(54);
		int horizontalPadding = strings.toPixels(6);
		int verticalPadding = strings.toPixels(4);

		for (int i = 0; i < n; ++i) {
			UnitType unitType = (UnitType) possibleUnitTypes.get(i);

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			LayoutParams rowLayout = new LinearLayout.LayoutParams(
					3 * unitWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			row.setPadding(horizontalPadding, 0, horizontalPadding, 0);
			row.setLayoutParams(rowLayout);
			row.setGravity(Gravity.CENTER_HORIZONTAL);
			int backgroundColor;
			// Even and odd rows get different translucent backgrounds so that neighbouring entries
			// stand apart.
			if (i % 2 == 0) {
				backgroundColor = 0x33000000;
			} else {
				backgroundColor = 0x33666666;
			}
			row.setBackgroundColor(backgroundColor);

			TextView unitNameView = new TextView(context);
			LayoutParams nameLayout = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			nameLayout.setMargins(0, 0, 0, verticalPadding);
			unitNameView.setLayoutParams(nameLayout);
			unitNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			unitNameView.setTextColor(0xFFFFFFFF);
			// The name comes from the string resource "unit_" plus the type's name, and the
			// description below uses the same key with "_descr" appended.
			unitNameView.setText(strings.getString("unit_"
					+ unitType.getName()));
			unitNameView.setGravity(Gravity.CENTER);
			unitNameView.setTypeface(typeface);

			row.addView(unitNameView);

			BasicUnitView unitView = new BasicUnitView(context);
			this.unitViews[i] = unitView;
			unitView.init(imageCache);
			unitView.setUnitType(unitType);

			unitView.setClickable(true);
			unitView.setOnClickListener(this);
			// onClick treats any clicked view with a non-null tag as a unit image and casts the
			// tag to UnitType, so this tag is what ties a tap to its type.
			unitView.setTag(unitType);
			LinearLayout.LayoutParams unitViewLayout = new LinearLayout.LayoutParams(
					unitWidth, unitHeight);
			unitView.setLayoutParams(unitViewLayout);

			row.addView(unitView);

			LinearLayout statsLayout = new LinearLayout(context);
			statsLayout.setOrientation(LinearLayout.VERTICAL);
			statsLayout.setPadding(horizontalPadding, verticalPadding,
					horizontalPadding, 0);
			statsLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			// Five stat lines are added in a fixed order, and addStatRow shows a value of zero or
			// less as "-".
			addStatRow(statsLayout, R.string.stat_cost_label,
					R.string.stat_cost, unitType.getBuildCost());
			addStatRow(statsLayout, R.string.stat_hitpoints_label,
					R.string.stat_hitpoints, unitType.getHitpoints());
			addStatRow(statsLayout, R.string.stat_moves_label,
					R.string.stat_moves, unitType.getMovement());
			addStatRow(statsLayout, R.string.stat_attacks_label,
					R.string.stat_attacks, unitType.getAttacks());
			addStatRow(statsLayout, R.string.stat_fuel_label,
					R.string.stat_fuel, unitType.getFuel());

			row.addView(statsLayout);

			final TextView descrView = new TextView(context);
			LayoutParams descrLayout = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			descrLayout.setMargins(0, verticalPadding, 0, horizontalPadding);
			descrView.setLayoutParams(descrLayout);
			descrView.setText(strings.getString("unit_"
					+ unitType.getName() + "_descr"));
			descrView.setTypeface(this.typeface);

			row.addView(descrView);

			listLayout.addView(row);

		}
	}

	/**
	 * Adds one horizontal line to parent, with the label taking 0.4 of the width and the value
	 * 0.6. A positive value, such as a build cost of 12, is passed as the format argument of the
	 * string resource name, while a value of 0, such as a fuel of 0, shows "-".
	 */
	private void addStatRow(LinearLayout parent, int labelText, int name,
			int value) {
		FenreNexActivity ctx = getActivity();

		LinearLayout statRow = new LinearLayout(ctx);
		statRow.setOrientation(LinearLayout.HORIZONTAL);
		statRow.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		TextView statNameView = new TextView(ctx);
		statNameView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.4f));
		statNameView.setText(labelText);
		statNameView.setTextColor(0xFFFFFFFF);
		statNameView.setTypeface(this.typeface);

		statRow.addView(statNameView);

		String statValueName;
		if (value > 0) {
			statValueName = ctx.getResources().getString(name, value);
		} else
			statValueName = "-";
		TextView statValueView = new TextView(ctx);
		statValueView.setLayoutParams(new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 0.6f));
		statValueView.setText(statValueName);
		statValueView.setTextColor(0xffcccccc);
		statValueView.setTypeface(typeface);

		statRow.addView(statValueView);

		parent.addView(statRow);
	}

	@Override
	public void onClick(View v) {
		// The tag is checked before the close button, so the close button is matched only when its
		// tag is null. The listener is told before the dialog is dismissed.
		UnitType unitType = (UnitType) v.getTag();
		if (unitType != null) {
			this.listener.selectUnit(unitType);
			dismiss();
		} else if (v == closeButton) {
			dismiss();
		}
	}
}
