/*
 * Keeps one seat's islands as a list plus a per-sector index, and grows them one land cell at a
 * time. addTerrain finds every island the new cell touches and starts a new island if there are
 * none. Otherwise it merges the rest into the first, updating each island's optional info, the
 * sector index and the listeners. All islands must agree on whether they carry info, which
 * checkInfo enforces before a listener is added or terrain is placed.
 */
package org.fenrenex.games.empire.player.island;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Rectangle;
import org.fenrenex.games.empire.world.Terrain;
import org.fenrenex.games.empire.world.WorldInfo;
import org.fenrenex.games.empire.world.WorldMap;

public class IslandCollection implements Serializable {

    private static final long serialVersionUID = 7241543012749500634L;

    private transient PriorityListenerList<IslandListener> listeners;

    private WorldInfo worldInfo;

    private int seat;

    private List<Island> islands;

    /**
     * Maps each sector index to the island owning that cell, or null where none does; sized to the
     * whole world.
     */
    private Island[] islandsBySector;

    public IslandCollection(WorldInfo worldInfo, int seat) {
        this.worldInfo = worldInfo;
        this.seat = seat;
        this.islands = new ArrayList<Island>();
        this.islandsBySector = new Island[worldInfo.getSize()];
        initListeners();
    }

    /**
     * Only creates the listener list; the world, seat, island list and index stay null.
     */
    public IslandCollection() {
        initListeners();
    }

    private void initListeners() {
        listeners = new PriorityListenerList<IslandListener>(IslandListener.class);
    }

    /**
     * Restores the transient listener list, which default deserialization leaves null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        initListeners();
    }

    public Handle registerListener(IslandListener listener) {
        checkInfo();
        return listeners.subscribe(listener);
    }

    public Island addTerrain(Location location, Terrain terrain) {
        checkInfo();
        Island island;
        List<Island> peers = new ArrayList<Island>();
        for (Island other : islands) {
            // A cell already on any island is rejected.
            if (other.isLand(location))
                throw new RuntimeException("already on an island: " + location);
            // Islands with land in the 3x3 block around the cell are the ones the cell touches.
            if (other.isCoastal(location)) {
                peers.add(other);
            }
        }
        // With no neighbour, a fresh island is listed and announced before it holds the cell.
        if (peers.size() == 0) {
            island = new Island(location.getWorldInfo());
            islands.add(island);
            listeners.getProxy().islandCreated(island);
        } else {
            // Otherwise the first neighbour survives and the rest, left in peers, are folded into
            // it; e.g. a cell touching A and B keeps A and merges B.
            island = peers.get(0);
            peers.remove(0);
        }
        island.addTerrain(location, terrain);
        IslandInfo info = island.getInfo();
        // Each merge needs info on both sides or on neither; the peer then leaves the list, and
        // its land cells point to the survivor in the index.
        for (Island peer : peers) {
            island.mergeWith(peer);
            if (info != null) {
                if (peer.getInfo() == null)
                    throw new RuntimeException("Peer has no info?");
                info.mergeIsland(peer);
            } else if (peer.getInfo() != null)
                throw new RuntimeException("Peer has info?");
            islands.remove(peer);
            reassignSectors(peer, island);
            island.verifyBounds();
        }
        islandsBySector[location.getSectorIndex()] = island;
        if (info != null)
            info.addTerrain(location, terrain);
        // Listeners receive the absorbed peers, which are already removed from the list.
        listeners.getProxy().islandExtended(island, location, peers);
        island.verifyBounds();
        return island;
    }

    /**
     * Walks the source box with wrap-around and points each of its land cells at the target.
     */
    private void reassignSectors(Island from, Island to) {
        Rectangle bounds = from.getBoundingBox();
        WorldMap map = from.getMap();
        for (int dy = 0; dy < bounds.getHeight(); dy++) {
            int y = (bounds.getY() + dy) % worldInfo.getHeight();
            for (int dx = 0; dx < bounds.getWidth(); dx++) {
                int x = (bounds.getX() + dx) % worldInfo.getWidth();
                if (map.getTerrain(x, y).isLandBased())
                    islandsBySector[worldInfo.indexOf(x, y)] = to;
            }
        }
    }

    public Island getIslandAt(Location location) {
        return islandsBySector[location.getSectorIndex()];
    }

    public int getIslandCount() {
        return islands.size();
    }

    public Island getIsland(int index) {
        return islands.get(index);
    }

    public List<Island> getIslands() {
        // Read-only view, so islands added later still show through it.
        return Collections.unmodifiableList(islands);
    }

    /**
     * The first island sets whether info is expected, and any island that differs throws; an empty
     * list always passes.
     */
    private void checkInfo() {
        boolean seen = false;
        if (!islands.isEmpty()) {
            if (islands.get(0).getInfo() != null)
                seen = true;
            for (Island island : islands) {
                if (seen) {
                    if (island.getInfo() == null)
                        throw new RuntimeException("info missing, seat=" + seat);
                } else {
                    if (island.getInfo() != null)
                        throw new RuntimeException("info present, seat=" + seat);
                }
            }
        }

    }

}
