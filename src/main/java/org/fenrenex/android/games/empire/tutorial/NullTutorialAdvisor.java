package org.fenrenex.android.games.empire.tutorial;

import java.util.List;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.games.empire.city.City;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.unit.Unit;
import org.fenrenex.games.empire.unit.UnitType;

/**
 * A MessagePanel whose every tutorial callback is empty. The panel, its box and its beep player
 * are still built, but none of its callbacks ever queues a message, so it can stand in wherever a
 * TutorialListener is needed and no tutorial should be shown.
 */
public class NullTutorialAdvisor extends MessagePanel {

    public NullTutorialAdvisor(FenreNexActivity activity) {
        super(activity);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCityOpened(City city) {
    }

    @Override
    public void onQueueChanged(City city, List<UnitType> list) {
    }

    @Override
    public void onCityClosed(City city) {
    }

    @Override
    public void onEvent(EmpireEvent event) {
    }

    @Override
    public void onUnitSelected(Unit unit) {
    }

    @Override
    public void onUnitDeselected(Unit unit) {
    }

    @Override
    public void onCargoSelected(Unit unit) {
    }

    @Override
    public void onUnitDisbanded(Unit unit) {
    }
    
}
