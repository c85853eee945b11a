package org.fenrenex.games.empire.model;

/**
 * Client-side model held by an {@link EmpireLocalModel}.
 */
public interface EmpireClientModel {

}
