/*
 * Per-player private state: a world intel, an enemy tracker and a list of event listeners. Because
 * the listener list is transient, it is rebuilt empty on construction and after deserialization,
 * so subscriptions never survive serialization. broadcastEvent sends each event first to every
 * subscribed listener through the list's proxy, then to the enemy tracker as a visitor.
 */
package org.fenrenex.games.empire.model;

import java.io.IOException;
import java.io.ObjectInputStream;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.game.model.PrivateModelImpl;
import org.fenrenex.games.empire.EmpireOptions;
import org.fenrenex.games.empire.event.EmpireEvent;
import org.fenrenex.games.empire.event.EmpireEventListener;
import org.fenrenex.games.empire.world.EnemyTracker;
import org.fenrenex.games.empire.world.WorldIntel;

public class EmpirePrivateModel extends PrivateModelImpl {

    private static final long serialVersionUID = -4393002968162492859L;

    /**
     * Transient, so it is not written with the model; readObject recreates it.
     */
    private transient PriorityListenerList<EmpireEventListener> listeners = new PriorityListenerList<EmpireEventListener>(
            EmpireEventListener.class);

    private WorldIntel worldIntel;

    private EnemyTracker enemyTracker;

    public EmpirePrivateModel() {
        initListeners();
    }

    /**
     * this() already installs a listener list, and the later initListeners call replaces it with
     * another empty one before anyone can subscribe.
     */
    public EmpirePrivateModel(EmpireOptions options, int playerIndex) {
        this();
        this.worldIntel = new WorldIntel(options.getWorldInfo(), options
                .getVariant().createConfiguration(),
                options.createProductivity(playerIndex));
        this.enemyTracker = new EnemyTracker(6);
        initListeners();
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // defaultReadObject restores world intel and enemy tracker; only then is a fresh, empty
        // listener list installed.
        in.defaultReadObject();
        initListeners();
    }

    private void initListeners() {
        this.listeners = new PriorityListenerList<EmpireEventListener>(
                EmpireEventListener.class);
    }

    public void broadcastEvent(EmpireEvent event) {
        // Listeners are notified before the enemy tracker visits the event.
        listeners.getProxy().onEvent(event);
        event.accept(enemyTracker);
    }

    public Handle queryEvent(EmpireEventListener eventListener) {
        // The Handle returned is whatever the listener list's subscribe gives back for this
        // listener.
        return listeners.subscribe(eventListener);
    }

    public WorldIntel getWorldIntel() {
        return worldIntel;
    }

    public EnemyTracker getEnemyTracker() {
        return enemyTracker;
    }
}
