/*
 * Base game model that bundles one hidden model, one public model and an array of per-player
 * private models, and answers most queries by delegating to them. Stage, target stage, stage
 * counter and last move come from the public model, options come from its table model, and random
 * generators come from the hidden and private models. Controllers and stage handlers live in
 * transient listener lists that are rebuilt on construction and on deserialization. Start and stop
 * calls go out through each list's proxy.
 */
package org.fenrenex.game.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageHandler;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.util.RandomGenerator;

/**
 * The base implementation for the model of a game.
 */
public abstract class GameModelImpl<Hidden extends HiddenModel, Public extends PublicModel, Private extends PrivateModel>
		implements Serializable, GameModel<Hidden, Public, Private>
{
	private static final long serialVersionUID = -7862342959717149223L;

	/**
	 * These lists are transient, so registrations are not serialized and must be added again after
	 * a model is read back.
	 */
	private transient PriorityListenerList<StartListener> controllers;

	private transient PriorityListenerList<StageHandler> stageListeners;

	/**
	 * Local models for each player.
	 */
	private LocalModel[] localModels;

	private Hidden hiddenModel;

	private Public publicModel;

	private Private[] privateModels;
	
	@SuppressWarnings("unused")
	protected GameModelImpl() {
		initRegistries();
	}

	public GameModelImpl(Hidden hiddenModel, Public publicModel, Private[] privateModels)
	{
		// Delegating to the no-argument constructor creates the listener lists before the
		// submodels are stored.
		this();
		this.hiddenModel = hiddenModel;
		this.publicModel = publicModel;
		this.privateModels = privateModels;
	}

	private void initRegistries()
	{
		controllers = new PriorityListenerList<StartListener>(StartListener.class);
		stageListeners = new PriorityListenerList<StageHandler>(StageHandler.class);
	}
	
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// Default deserialization leaves the transient lists null, so they are recreated right
		// after the fields are read.
		stream.defaultReadObject();
		initRegistries();
	}

	@Override
	public void startControllers()
	{
		controllers.getProxy().onStart();
	}

	@Override
	public Handle addStageListener(StageHandler stageListener)
	{
		return stageListeners.subscribe(stageListener);
	}

	@Override
	public void startStageHandler()
	{
		stageListeners.getProxy().start();
	}

	@Override
	public void stopStageHandler()
	{
		stageListeners.getProxy().stop();
	}

	public Hidden getHiddenModel()
	{
		return hiddenModel;
	}

	public Public getPublicModel()
	{
		return publicModel;
	}

	public Private getPrivateModel(int index)
	{
		return privateModels[index];
	}
	
	@Override
	public int getPlayerCount()
	{
		// The player count is the length of the private model array, so that array fixes the
		// number of players.
		return privateModels.length;
	}
	
	public TableModel getTableModel()
	{
		return publicModel.getTableModel();
	}
	
	public GameOptions getOptions() {
		return getTableModel().getGameOptions();
	}
	
	@Override
	public Stage getStage()
	{
		return getPublicModel().getStage();
	}
	
	public StageCounter getStageCounter()
	{
		return getPublicModel().getStageCounter();
	}
	
	public LocalModel getLocalModel(int playerIndex)
	{
		// Returns null until setLocalModel has been called for some player.
		return localModels == null ? null : localModels[playerIndex];
	}
	
	public void setLocalModel(int playerIndex, LocalModel localModel)
	{
		if(localModels == null) {
			// The array is sized to the player count on first use, and an index outside 0 to count
			// minus one throws ArrayIndexOutOfBoundsException.
			localModels = new LocalModel[getPlayerCount()];
		}
		localModels[playerIndex] = localModel;
	}

	/**
	 * Reseeds all random generators.
	 */
	public void reseed()
	{
		// Every generator, the hidden one and each private one, moves on to its next major sync
		// point, so a replay from the same seeds draws the same values.
		hiddenModel.getRandomGenerator().syncMajor();
		for (int i = 0, n = getPlayerCount(); i < n; ++i)
		{
			getPrivateModel(i).getRandomGenerator().syncMajor();
		}
	}
	
	public RandomGenerator getRandomGenerator() {
		return hiddenModel.getRandomGenerator();
	}
	
	public PlayerMove getLastMove()
	{
		return getPublicModel().getLastMove();
	}
	
	@Override
	public void setStage(Stage stage)
	{
		// Only records the target in the public model, and getStage keeps returning the current
		// stage.
		getPublicModel().setTargetStage(stage);
	}
	
	@Override
	public Stage getTargetStage()
	{
		return publicModel.getTargetStage();
	}
	
	public String toString()
	{
		JsonSerializer jsonSerializer = new JsonSerializer();
		try {
			return jsonSerializer.toJson(this);
		} catch (IOException e)
		{
			// An IOException from the serializer is wrapped in a RuntimeException, so toString
			// either returns JSON or throws.
			throw new RuntimeException(e);
		}
	}
}
