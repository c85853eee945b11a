/*
 * Receives orders from the city dialogs: a replacement production queue for a city, or the
 * addition or removal of one supply line, whose type SupplyLineDialog passes as 0, 1 or 2.
 */
package org.fenrenex.android.games.empire.citydialog;

import java.util.List;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.unit.UnitType;

public interface CityOrderListener {
	public void setProductionQueue(City city, List<UnitType> queue);

	public void removeSupplyLine(City city, int supplyLineType);

	public void addSupplyLine(City city, int supplyLineType);
}
