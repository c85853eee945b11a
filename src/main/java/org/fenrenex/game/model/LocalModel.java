package org.fenrenex.game.model;

import java.io.Serializable;

/**
 * State a player's side keeps for itself alongside the game model.
 */
public interface LocalModel extends Serializable
{
}
