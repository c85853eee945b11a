/*
 * Append-only history of Integer values for one stat, kept in insertion order. getHistory returns
 * the backing list itself, so a caller's changes to it alter the stat.
 */
package org.fenrenex.games.empire.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmpireStat implements Serializable {

    private static final long serialVersionUID = 4748992436694476980L;

    private final List<Integer> statHistory;

    public EmpireStat() {
        this.statHistory = new ArrayList<Integer>();
    }

    public void addValue(Integer value) {
        statHistory.add(value);
    }

    public List<Integer> getHistory() {
        return statHistory;
    }

}
