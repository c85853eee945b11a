/*
 * Callbacks that the game screen sends to a tutorial panel: the game's start, a city dialog
 * opening, its queue changing and closing, unit and cargo selection, disbanding, and game events.
 */
package org.fenrenex.android.games.empire.tutorial;

import java.util.List;

import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitType;

public interface TutorialListener {

    void onStart();

    void onCityOpened(City city);

    /**
     * TutorialAdvisor reads cityQueue as the city's production queue after the change, checking
     * its contents, its size and its last entry.
     */
    void onQueueChanged(City city, List<UnitType> cityQueue);

    void onCityClosed(City city);

    void onEvent(EmpireEvent event);

    void onUnitSelected(Unit unit);
    
    void onUnitDeselected(Unit unit);

    void onCargoSelected(Unit unit);

    void onUnitDisbanded(Unit unit);

}
