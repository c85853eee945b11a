package org.fenrenex.android.report;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.fenrenex.android.BaseDialogController;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.support.MainEventQueue;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.game.handler.Factory;
import org.fenrenex.game.handler.GameHandler;
import org.fenrenex.games.empire.controller.EmpireView;

/**
 * Shows the model snapshots recorded during the match, one at a time, through the game's own
 * screen. The seek bar picks the snapshot; the screen takes no input. Without snapshots it says
 * so and finishes.
 */
public class ReplayActivity extends FenreNexActivity implements SeekBar.OnSeekBarChangeListener
{
	private ModelList models;

	private MainEventQueue executor;

	private FrameLayout gameFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		models = getGameApplication().getReport().getModelList();
		if (models.isEmpty())
		{
			GameAlertDialog dialog = new GameAlertDialog(this, 1);
			dialog.setTitle(R.string.g4a_replayDialogNoStateTitle);
			dialog.setMessageId(R.string.g4a_replayDialogNoStateMessage);
			dialog.setButtonTextId(0, R.string.g4a_closeButton);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					finish();
				}
			});
			dialog.show();
			return;
		}
		executor = new MainEventQueue();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Touches stop here, so the replayed screen cannot be played.
		gameFrame = new FrameLayout(this)
		{
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev)
			{
				return true;
			}
		};
		layout.addView(gameFrame, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		SeekBar seekBar = new SeekBar(this);
		seekBar.setMax(models.size() - 1);
		seekBar.setProgress(models.size() - 1);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		showModel(models.size() - 1);
	}

	/**
	 * The game's factory builds the screen for seat 0 and sets it on this activity, with its board
	 * in view.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void showModel(int index)
	{
		disposeScreen();
		Factory factory = getGameApplication().createMatchView(this, executor);
		GameHandler screen = factory.create(models.getModel(index), 0, null);
		// Play brings the board into view when the game starts; a replayed model has no start.
		if (screen instanceof EmpireView)
		{
			((EmpireView) screen).refreshDisplay();
		}
	}

	private void disposeScreen()
	{
		BaseDialogController screen = getScreen();
		if (screen != null)
		{
			screen.dispose();
		}
	}

	@Override
	protected void setGameView(View view)
	{
		gameFrame.removeAllViews();
		gameFrame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser)
		{
			showModel(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	protected void onDestroy()
	{
		disposeScreen();
		super.onDestroy();
	}
}
