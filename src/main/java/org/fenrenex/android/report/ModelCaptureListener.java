/*
 * Records a history of game-model snapshots for reports, driven by the move and game events of
 * whichever model was last passed to setModel. When capture is enabled, a snapshot goes into the
 * ModelList at a move start while the list is empty, and at every move end. A new game, or a
 * switch to a model with a different seed, clears both the snapshot history and the collected
 * screenshots.
 */
package org.fenrenex.android.report;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.event.EventListeners;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.lifecycle.StageListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.session.GameSession;
import org.fenrenex.gamestore.client.LocalAccounts;
import org.fenrenex.marked.MarkedLifecycle;

public class ModelCaptureListener extends StageAdapter implements Activatable
{
	/**
	 * Screenshots taken by addReport, handed out as this same live list.
	 */
	private final List<ScreenshotData> reports = new ArrayList<ScreenshotData>();

	private final ModelList modelList = new ModelList();

	private GameModel model;

	private GamePlayActivity activity;

	private final EventListeners subscriptions = new EventListeners();

	private final boolean captureEnabled;

	public ModelCaptureListener(LocalAccounts localAccounts, GameSession gameSession,
		MarkedLifecycle markedLifecycle,
		boolean captureEnabled)
	{
		this.captureEnabled = captureEnabled;
	}

	public void setActivity(GamePlayActivity activity)
	{
		this.activity = activity;
	}

	public ModelList getModelList()
	{
		return modelList;
	}

	public List<ScreenshotData> getReports()
	{
		return reports;
	}

	/**
	 * setActivity must be called first. A null screenshot is not added.
	 */
	public void addReport()
	{
		ScreenshotData screenshot =
			activity.getDrawingCacheScreenshot(2);
		if (screenshot != null)
		{
			reports.add(screenshot);
		}
	}

	public void reset()
	{
		reports.clear();
		modelList.clear();
	}

	@Override
	protected void onGameStart()
	{
		reset();
	}

	@Override
	protected void onRoundEnd()
	{
	}

	@Override
	protected void onMoveStart()
	{
		// Captures the starting position once, so the history begins before the first move.
		if (modelList.isEmpty())
		{
			captureModel();
		}
	}

	@Override
	protected void onMoveEnd()
	{
		captureModel();
	}

	void captureModel()
	{
		if (captureEnabled)
		{
			modelList.addModel(model);
		}
	}

	@Override
	public void activate()
	{
	}

	@Override
	public void deactivate()
	{

	}

	public GameModel getModel()
	{
		return model;
	}

	public void setModel(GameModel model)
	{
		// Listeners on the previous model are removed first, so only the current model's events
		// cause captures. The new model must be non-null, since it is dereferenced below.
		subscriptions.removeAll();
		GameModel previousModel = this.model;
		this.model = model;
		PublicModel publicModel = model.getPublicModel();
		subscriptions.add(publicModel.addStageListener((StageListener) this));
		subscriptions.add(publicModel.addActivatableListener((Activatable) this));

		// A first model, or one with a different seed, starts a new history. Setting another model
		// with an equal seed keeps the captured snapshots.
		if (previousModel == null || !GameSeed.fromModel(previousModel).equals(GameSeed.fromModel(model)))
		{
			reset();
		}
	}

}
