/*
 * Holds server-side state that no player sees directly: one World built from the options' world
 * info and seat count, and one set of integers per seat under the name spotted subs. The
 * no-argument constructor leaves both fields null.
 */
package org.fenrenex.games.empire.model;

import java.util.HashSet;
import java.util.Set;

import org.fenrenex.game.model.HiddenModelImpl;
import org.fenrenex.games.empire.EmpireOptions;
import org.fenrenex.games.empire.world.World;

public class EmpireHiddenModel extends HiddenModelImpl {

    private static final long serialVersionUID = -2263350481989825607L;

    private World world;

    private Set<Integer>[] spottedSubs;

    public EmpireHiddenModel(EmpireOptions options) {
        this.world = new World(options.getWorldInfo(), options.getSeatCount());
        int seatCount = options.getSeatCount();

        // A generic array cannot be created directly, so a raw Set array is made and filled with
        // one empty HashSet for each seat index from 0 to seatCount - 1.
        spottedSubs = new Set[seatCount];
        for (int i = 0; i < seatCount; i++) {
            spottedSubs[i] = new HashSet<Integer>();
        }
    }

    public EmpireHiddenModel() {

    }

    public World getWorld() {
        return world;
    }

    public Set<Integer>[] getSpottedSubs() {
        return spottedSubs;
    }
}
