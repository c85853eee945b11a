/*
 * Implements UnitOrders by turning an order callback into a pending Move instead of acting on it,
 * holding at most one at a time. A caller issues a callback, checks hasMove and collects the
 * result with takeMove. followPath yields a PathMove, and the other callbacks yield LoadUnit,
 * UnloadUnit, AttackCity and AttackUnit moves built from the unit's id.
 */
package org.fenrenex.games.empire.move;

import org.fenrenex.game.move.Move;
import org.fenrenex.games.empire.geometry.Direction;
import org.fenrenex.games.empire.geometry.Location;
import org.fenrenex.games.empire.geometry.Path;
import org.fenrenex.games.empire.unit.Unit;

public class UnitMoveOrder implements MoveOrders {

    private Move move;

    public boolean hasMove() {
        return move != null;
    }

    public Move takeMove() {
        // Checked only when assertions are enabled; otherwise an empty slot returns null.
        assert move != null;
        Move move = this.move;
        // Clearing the slot lets the next callback pass its own assertion that no move is pending.
        this.move = null;
        return move;
    }

    @Override
    public boolean followPath(Unit unit, Path path) {
        // With assertions enabled, a second order before takeMove fails here; without them, it
        // replaces the earlier move.
        assert move == null;
        move = new PathMove(unit.getId(), path);
        // Always reports success, since the move is only recorded here, not carried out.
        return true;
    }

    @Override
    public boolean attackUnit(Unit unit, Unit target) {
        move = new LoadUnit(unit.getId(), target.getId());
        return true;
    }

    @Override
    public boolean moveInDirection(Unit unit, Direction direction) {
        assert move == null;
        move = new UnloadUnit(unit.getId(), direction);
        return true;
    }

    @Override
    public void moveTo(Unit unit, Location location) {
        assert move == null;
        move = new AttackCity(unit.getId(), location);
    }

    @Override
    public void setRemainingMoves(Unit unit, int moves) {
        assert move == null;
        move = new AttackUnit(unit.getId(), moves);
    }

}
