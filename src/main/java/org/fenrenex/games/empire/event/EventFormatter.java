/*
 * Static helpers that render game objects as compact tagged text: u(3) for a unit id, p(1) for a
 * player, l(4,5) for a location and c(4,5) for a city. The event classes build their toString
 * output from these pieces.
 */
package org.fenrenex.games.empire.event;

import java.util.List;

import org.fenrenex.games.empire.city.CityIntel;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitIntel;

public class EventFormatter {

	public static String formatUnitIntel(UnitIntel intel) {
		// Nests the other formatters. An intel of type Tank, id 3 and owner 1 at (4,5) gives
		// i("Tank",u(3),p(1),l(4,5)), and a null intel gives the text null.
		return intel == null ? "null" : "i(\"" + intel.getUnitType().getName() + "\"," + formatUnitId(intel.getId()) + "," + formatPlayerId(intel.getOwner()) + ","
				+ formatLocation(intel.getLocation()) + ")";
	}

	public static String formatLocation(Location location) {
		return location == null ? "null" : "l(" + location.getX() + "," + location.getY() + ")";
	}

	public static String formatUnit(Unit unit) {
		return unit == null ? "null" : formatUnitId(unit.getId());
	}

	public static Object formatCity(CityIntel intel) {
		return intel == null ? "null" : formatCityLocation(intel.getLocation());
	}

	/**
	 * Joins the units with commas and no spaces, so ids 1 and 2 give u(1),u(2). An empty list
	 * gives an empty string, and a null list throws NullPointerException.
	 */
	public static String formatUnits(List<Unit> list) {
		StringBuilder sb = new StringBuilder();

		boolean isFirst = true;

		for (Unit unit : list) {
			if (isFirst) {
				isFirst = false;
			} else {
				sb.append(',');
			}
			sb.append(formatUnit(unit));
		}

		return sb.toString();
	}

	public static String formatUnitId(int unitId) {
		return "u(" + unitId + ")";
	}

	public static String formatCityLocation(Location location) {
		// Unlike formatLocation, this method has no null check, so the location must not be null.
		return "c(" + location.getX() + "," + location.getY() + ")";
	}

	public static String formatPlayerId(int playerId) {
		return "p(" + playerId + ")";
	}

}
