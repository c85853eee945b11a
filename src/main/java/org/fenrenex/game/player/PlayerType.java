package org.fenrenex.game.player;

/**
 * Key of a kind of player, such as one robot, in a registry of player factories.
 */
public interface PlayerType {
}
