/*
 * Shows a city's three supply lines, land, sea and air at indices 0 to 2, each with a label and a
 * button, and sends changes to the order listener. A missing line's button closes the dialog and
 * asks the listener to add that line. A present line's button asks the listener to remove it and
 * then redraws the rows from the city.
 */
package org.fenrenex.android.games.empire.citydialog;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.empire.R;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.geometry.Location;

public class SupplyLineDialog extends GameDialog implements View.OnClickListener {

	private final City city;

	private final CityOrderListener orderListener;

	private final TextView[] lineLabels;

	private final G4AButton[] lineButtons;

	private final TextView titleLabel;

	private final ImageButton closeButton;

	public SupplyLineDialog(FenreNexActivity context,
			CityOrderListener contextMenuListener, City city) {
		super(context, android.R.style.Theme_Panel);
		this.city = city;
		this.orderListener = contextMenuListener;

		setContentView(R.layout.supply_line_dialog);
		// Only the container is hidden; updateLines still looks up and fills in the sea label and
		// button.
		if (!city.isPort()) {
			findViewById(R.id.seaLineContainer).setVisibility(View.GONE);
		}

		Resources res = getContext().getResources();
		this.titleLabel = (TextView) findViewById(R.id.supply_line_dialog_title);
		this.titleLabel.setText(res.getString(R.string.supply_line_dialog_title, new Object[]{city.getLocation()}));
		
		// Both arrays are indexed by supply line type, matching the loop bound in updateLines and
		// the cases in supplyLineName.
		this.lineLabels = new TextView[3];
		this.lineButtons = new G4AButton[3];
		
		lineLabels[0] = (TextView) findViewById(R.id.landLineLabel);
		lineButtons[0] = (G4AButton) findViewById(R.id.landLineButton);

		lineLabels[1] = (TextView) findViewById(R.id.seaLineLabel);
		lineButtons[1] = (G4AButton) findViewById(R.id.seaLineButton);

		lineLabels[2] = (TextView) findViewById(R.id.airLineLabel);
		lineButtons[2] = (G4AButton) findViewById(R.id.airLineButton);

		this.closeButton = (ImageButton) findViewById(R.id.g4a_closeButton);
		this.closeButton.setOnClickListener(this);
		
		updateLines();

	}

	/**
	 * Rereads city.getSupplyLine for each type, so after a removal each row shows whatever state
	 * the city has once removeSupplyLine returns. The click listener is set again on each refresh,
	 * which replaces the previous one.
	 */
	private void updateLines() {
		Resources res = getContext().getResources();

		for (int i = 0; i < 3; ++i) {
			String line = supplyLineName(i);
			Location target = city.getSupplyLine(i);
			if (target == null) {
				lineLabels[i].setText(res.getString(R.string.supply_line_missing, line));
				lineButtons[i].setText(R.string.supply_line_select);
			} else {
				lineLabels[i].setText(res.getString(R.string.supply_line_present, target.toString()));
				lineButtons[i].setText(R.string.supply_line_delete);
			}
			lineButtons[i].setOnClickListener(this);
		}
	}

	// 0 = land, 1 = sea, 2 = air
	private String supplyLineName(int line) {
		int resId;
		switch(line) {
		case 0: resId = R.string.supply_line_land;
			break;
		case 1: resId = R.string.supply_line_sea;
			break;
		case 2: resId = R.string.supply_line_air;
			break;
		default:
			throw new RuntimeException(String.valueOf(line));
		}
		return getContext().getResources().getString(resId);
	}

	@Override
	public void onClick(View v) {
		// The close button dismisses the dialog, but the loop below still runs; it matches none of
		// the line buttons, so nothing else happens.
		if (v == this.closeButton) {
			dismiss();
		}
		for (int i = 0; i < lineButtons.length; ++i) {
			if (v == lineButtons[i]) {
				// Adding dismisses the dialog before telling the listener, while removing keeps
				// the dialog open.
				if (city.getSupplyLine(i) == null) {
					dismiss();
					orderListener.addSupplyLine(city, i);
				} else {
					orderListener.removeSupplyLine(city, i);
					updateLines();
				}
			}
		} 
	}
}
