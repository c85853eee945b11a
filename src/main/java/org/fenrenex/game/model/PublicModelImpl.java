/*
 * Plain serializable store for the shared game state, where each setter overwrites one field and
 * each getter returns it unchanged. Stage listeners and activatables sit in transient listener
 * lists, whose proxies are handed out by getStageListener and getActivatable. These lists are
 * rebuilt empty after deserialization. A new model starts at Stage.NONE, with a null target stage,
 * counter and table, and an empty move list.
 */
package org.fenrenex.game.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageListener;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.table.TableModel;

public class PublicModelImpl implements Serializable, PublicModel
{

	private static final long serialVersionUID = -4939293802848783631L;

	private transient PriorityListenerList<Activatable> activatables;

	/**
	 * This field is not transient, so the active flag survives serialization while the activatable
	 * registrations do not.
	 */
	private boolean active;

	private transient PriorityListenerList<StageListener> stageListeners;

	private PlayerMove lastMove;

	private StageCounter stageCounter;

	private TableModel tableModel;

	private Stage targetStage;

	private Stage stage;

	/**
	 * The list is final and created once in the constructor, and getPastMoves returns this same
	 * list, so changes made through the returned list change the model.
	 */
	private final List<PlayerMove> pastMoves;

	public PublicModelImpl()
	{
		
		initRegistries();
		// A fresh model is outside every stage until setStage is called.
		stage = Stage.NONE;
		pastMoves = new ArrayList<PlayerMove>();
	}
	
	private void initRegistries()
	{
		activatables = new PriorityListenerList<Activatable>(Activatable.class);
		stageListeners = new PriorityListenerList<StageListener>(StageListener.class);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		// Restores the non-transient fields, then creates empty listener lists.
		initRegistries();
	}


	@Override
	public Handle addActivatableListener(Activatable activatable)
	{
		return activatables.subscribe(activatable);
	}

	@Override
	public Activatable getActivatable()
	{
		return activatables.getProxy();
	}
	
	@Override
	public Handle addStageListener(StageListener stageListener)
	{
		return stageListeners.subscribe(stageListener);
	}

	@Override
	public StageListener getStageListener()
	{
		return stageListeners.getProxy();
	}
	
	@Override
	public Stage getStage()
	{
		return stage;
	}
	
	@Override
	public void setStage(Stage stage)
	{
		this.stage = stage;
	}
	
	@Override
	public void setTargetStage(Stage stage)
	{
		this.targetStage = stage;
	}
	
	@Override
	public Stage getTargetStage()
	{
		return targetStage;
	}

	@Override
	public void setStageCounter(StageCounter stageCounter)
	{
		this.stageCounter = stageCounter;
	}
	@Override
	public StageCounter getStageCounter()
	{
		return stageCounter;
	}

	@Override
	public void setTableModel(TableModel tableModel)
	{
		this.tableModel = tableModel;
	}

	@Override
	public TableModel getTableModel()
	{
		return tableModel;
	}

	@Override
	public boolean isActive()
	{
		return active;
	}

	@Override
	public void setActive(boolean active)
	{
		this.active = active;
	}

	@Override
	public void setLastMove(PlayerMove move)
	{
		// Only replaces the last move; pastMoves is not updated here.
		this.lastMove = move;
	}

	@Override
	public PlayerMove getLastMove()
	{
		return lastMove;
	}
	
	@Override
	public List<PlayerMove> getPastMoves()
	{
		return pastMoves;
	}

	@Override
	public String toString()
	{
		// Lists every stored field except the listener registrations.
		return "PublicModelImpl[" +
				"stageCounter=" + stageCounter + ", " +
				"tableModel=" + tableModel + ", " + 
				"stage=" + stage + ", " + 
				"targetStage=" + targetStage + ", " + 
				"active=" + active + ", " +
				"lastMove=" + lastMove + ", " + 
				"pastMoves=" + pastMoves + 
				"]";
	}
	

}
