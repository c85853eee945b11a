/*
 * Keeps an estimate of where enemy units may be by reacting to game events. Units in sight live in
 * visibleUnitMap, and units that vanish as ghosts move into invisibleUnitMap and
 * invisibleUnitQueue. Each entry's maxDistance counts how far the unit may have travelled since it
 * was last seen; onTurnEnded grows this for hidden units and drops any that exceed maxMovement.
 * The myTurn flag, set by onUnitRemoved and cleared by onTurnEnded, decides whether newly sighted
 * units are treated as not having moved.
 */
package org.fenrenex.games.empire.world;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import org.fenrenex.games.empire.event.NullEventVisitor;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Locatable;
import org.fenrenex.games.empire.unit.UnitIntel;
import org.fenrenex.games.empire.unit.UnitType;

/**
 * To remember what we know about the world in our limited vision.
 * 
 */
public class EnemyTracker extends NullEventVisitor implements Serializable {

    private static final long serialVersionUID = 2448792250639823033L;

    /** An enemy unit and how far it may have moved since it was last seen */
    public class UnitInfo implements Serializable, Comparable, Locatable {
        private static final long serialVersionUID = 7528867432621958221L;

        public UnitIntel intel;

        /**
         * The number of moves the unit may have made since it was last seen, which is also the key
         * the queue is ordered by.
         */
        public int maxDistance;

        @Override
        public int compareTo(Object obj) {
            return compareDistance((UnitInfo)obj);
        }

        public int compareDistance(UnitInfo o) {
            // A smaller maxDistance sorts first, so the head of the queue is the hidden unit with
            // the smallest possible spread.
            return maxDistance - o.maxDistance;
        }

        @Override
        public String toString() {
            return "enemy[intel=" + intel + ", maxDist=" + maxDistance + "]";
        }

        @Override
        public Location getLocation() {
            return intel.getLocation();
        }
    }

    /** My turn - the unit I last saw has not yet moved */
    private boolean myTurn;

    /** Maximum we can move one turn */
    private final int maxMovement;

    /** The enemy units */
    private final Map<Integer, UnitInfo> visibleUnitMap;

    /**
     * Hidden units indexed by id; it must always hold the same entries as invisibleUnitQueue.
     */
    private final Map<Integer, UnitInfo> invisibleUnitMap;

    private final Queue<UnitInfo> invisibleUnitQueue;

    /**
     * Create a new intel memory.
     * 
     * @param maxMovement
     *            the maximum movement of the friendly units.
     */
    public EnemyTracker(int maxMovement) {
        this.maxMovement = maxMovement;
        this.visibleUnitMap = new HashMap<Integer, UnitInfo>();
        this.invisibleUnitMap = new HashMap<Integer, UnitInfo>();
        this.invisibleUnitQueue = new PriorityQueue<UnitInfo>();
    }

    @Override
    public void onUnitRemoved(int unitId) {
        // Any removal event switches to our own turn, after which newly sighted units get
        // maxDistance 0.
        myTurn = true;
    }

    @Override
    public void onTurnEnded() {
        myTurn = false;

        // All visible units have a distance of their maximum movement to add
        // onto
        for (UnitInfo info : visibleUnitMap.values()) {
            // Each visible unit restarts from one turn of its own type's movement.
            info.maxDistance = info.intel.getUnitType().getMovement();
        }

        // All invisible movement moves out distance one turn further
        for (UnitInfo info : invisibleUnitQueue) {
            UnitType unitType = info.intel.getUnitType();
            int distance = info.maxDistance;
            // Example: with maxMovement 6, a hidden unit with movement 2 and maxDistance 4 becomes
            // 6 and is kept; one turn later it reaches 8, which exceeds 6, and the loop below
            // drops it.
            info.maxDistance = distance + unitType.getMovement();
        }

        // Remove all units that may have moved beyond our maximum movement
        for (Iterator<UnitInfo> iter = invisibleUnitQueue.iterator(); iter.hasNext();) {
            UnitInfo info = (UnitInfo)iter.next();
            if (info.maxDistance > maxMovement) {
                // The entry is removed through the iterator first and then from the map, so both
                // structures stay in step.
                iter.remove();
                invisibleUnitMap.remove(info.intel.getId());
            }
        }
    }

    @Override
    public void onUnitAttacked(UnitIntel attacker, UnitIntel defender, int attackerHp, int defenderHp, boolean defenderDestroyed) {
        if (!myTurn) {
            // Attacking costs the attacker one move
            UnitInfo info = visibleUnitMap.get(attacker.getId());

            if (info != null) {
                // Only attackers that are visible are charged a move; unknown attackers are
                // ignored.
                info.maxDistance--;
            }
        }
    }

    @Override
    public void onUnitDestroyed(int id) {
        UnitInfo info = invisibleUnitMap.remove(id);
        if (info != null) {
            // PriorityQueue.remove matches by equals, which here means identity because UnitInfo
            // does not override equals.
            invisibleUnitQueue.remove(info);
        }
        visibleUnitMap.remove(id);
    }

    @Override
    public void onUnitFacing(int unitId, Direction direction) {
        UnitInfo info = visibleUnitMap.get(unitId);
        // Each facing step costs one move and shifts the stored location one sector in that
        // direction.
        info.maxDistance -= 1;
        UnitIntel intel = info.intel;
        intel.setLocation(intel.getLocation().neighbor(direction));
    }

    @Override
    public void onUnitDiscovered(UnitIntel intel) {
        Integer id = intel.getId();
        // A unit seen again keeps the maxDistance it built up while hidden; a new unit starts at
        // one turn of its type's movement.
        UnitInfo info = invisibleUnitMap.remove(id);
        if (info != null) {
            invisibleUnitQueue.remove(info);
        }
        else {
            info = new UnitInfo();
            info.maxDistance = intel.getUnitType().getMovement();
        }
        info.intel = new UnitIntel(intel);
        visibleUnitMap.put(id, info);

        if (myTurn) {
            // During our own turn the enemy cannot have moved since this sighting.
            info.maxDistance = 0;
        }
    }

    @Override
    public void onUnitDisappeared(int unitId, boolean ghost) {
        Integer id = unitId;
        UnitInfo info = visibleUnitMap.remove(id);
        if (unitId == 679) {
            System.err.println("**** unitDisappeared: " + unitId + ", ghost=" + ghost + ", info=" + info);
        }
        // Only ghost disappearances are remembered; any other disappearance just removes the unit
        // from the visible map.
        if (ghost) {
            if (info == null) {
                throw new RuntimeException("unit not known: " + unitId);
            }
            // An entry that has already moved past maxMovement is not tracked.
            if (info.maxDistance <= maxMovement) {
                invisibleUnitMap.put(id, info);
                invisibleUnitQueue.add(info);
            }
        }
    }

    public Collection<UnitInfo> getInvisibleUnits() {
        // Returns the live queue rather than a copy, and iterating over it does not give the
        // entries sorted by maxDistance.
        return invisibleUnitQueue;
    }
}
