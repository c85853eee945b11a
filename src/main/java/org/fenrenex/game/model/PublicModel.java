/*
 * State that every player may see: current and target stage, stage counter, table model, active
 * flag and moves. It also offers subscription points for stage listeners and activatables, whose
 * combined dispatchers are returned by getStageListener and getActivatable.
 */
package org.fenrenex.game.model;

import java.util.List;

import org.fenrenex.event.Handle;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageListener;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.table.TableModel;

public interface PublicModel
{
	Handle addActivatableListener(Activatable activatable);

	Handle addStageListener(StageListener stageListener);

	TableModel getTableModel();

	void setStage(Stage stage);

	void setStageCounter(StageCounter stageCounter);

	void setLastMove(PlayerMove move);

	void setTableModel(TableModel tableModel);

	void setActive(boolean active);

	Stage getStage();
	
	/**
	 * The target is kept separately from the current stage set by setStage.
	 */
	public void setTargetStage(Stage stage);
	
	Stage getTargetStage();

	StageCounter getStageCounter();

	StageListener getStageListener();

	boolean isActive();

	Activatable getActivatable();

	PlayerMove getLastMove();
	
	List<PlayerMove> getPastMoves();
}
