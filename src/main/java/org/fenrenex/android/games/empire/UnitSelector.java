/*
 * Tracks at most one selected unit and tells subscribed listeners when it changes. Changing from
 * one unit to another fires the deselection of the old unit before the selection of the new one.
 */
package org.fenrenex.android.games.empire;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.games.empire.unit.Unit;

public class UnitSelector {

	private final PriorityListenerList<UnitSelectionListener> listeners = new PriorityListenerList<UnitSelectionListener>(UnitSelectionListener.class);

	private Unit selected;

	public Handle subscribe(UnitSelectionListener listener) {
		return listeners.subscribe(listener);
	}

	public Unit getSelected() {
		return selected;
	}

	/**
	 * selected is cleared before listeners are told, so a listener calling getSelected sees null.
	 * With nothing selected, nothing fires.
	 */
	public void clearSelection() {
		UnitSelectionListener listener = listeners.getProxy();
		if (selected != null) {
			Unit old = selected;
			selected = null;
			listener.unitDeselected(old);
		}
	}

	/**
	 * Re-selecting the current unit fires nothing. Passing null while a unit is selected clears it
	 * and then still fires unitSelected with null.
	 */
	public void addListener(Unit unit) {
		if (unit != selected) {
			if (selected != null) {
				clearSelection();
			}
			selected = unit;
			listeners.getProxy().unitSelected(unit);
		}
	}

	public interface UnitSelectionListener {

		void unitSelected(Unit unit);

		void unitDeselected(Unit unit);

	}

}
