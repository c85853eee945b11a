/*
 * Game-side context that each move class casts its MoveContext to before acting. There is one
 * method per move kind, each taking the acting player's index first and returning the MoveResult
 * that the move's apply passes back unchanged.
 */
package org.fenrenex.games.empire.move;

import org.fenrenex.game.move.MoveContext;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Path;

public interface MoveExecutor extends MoveContext {

    MoveResult endTurn(int playerIndex);

    MoveResult destroyUnit(int playerIndex, int unitId);

    MoveResult attackUnit(int playerIndex, int attackerId, int defenderId);

    MoveResult attackCity(int playerIndex, int attackerId, int cityX, int cityY);

    MoveResult changeProductQueue(int playerIndex, int cityX, int cityY,
            String[] unitTypes);

    /**
     * Unloading takes a direction from the transport rather than a target location.
     */
    MoveResult unloadUnit(int playerIndex, int cargoId, Direction to);

    MoveResult movePath(int playerIndex, int unitId, Path path);

    MoveResult loadUnit(int playerIndex, int cargoId, int transportId);

}
