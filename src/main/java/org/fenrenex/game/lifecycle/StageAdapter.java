/*
 * Dispatches stage transitions to per-stage hook methods. stageTransition chooses enterStage or
 * exitStage by the transition kind, and each of those routes the stage to its matching start or
 * end hook. The hooks are empty, so subclasses override only the ones they need. The id is always
 * 0.
 */
package org.fenrenex.game.lifecycle;

import org.fenrenex.event.Identified;

public class StageAdapter implements Identified, StageListener
{
	
	private final int id;

	public StageAdapter()
	{
		id = 0;
	}

	@Override
	public int getId()
	{
		return id;
	}

	@Override
	public void stageTransition(StageTransition stageTransition)
	{
		// A transition value that is neither START nor END matches no case and is ignored.
		switch (stageTransition.getTransition())
		{
			case START:
				enterStage(stageTransition.getStage());
				break;
			case END:
				exitStage(stageTransition.getStage());
				break;
		}
	}
	
	protected void enterStage(Stage stage) {
		switch (stage)
		{
			case SESSION:
				onSessionStart();
				break;
			case MATCH:
				onMatchStart();
				break;
			case GAME:
				onGameStart();
				break;
			case ROUND:
				onRoundStart();
				break;
			case TURN:
				onTurnStart();
				break;
			case MOVE:
				onMoveStart();
				break;
			// NONE and DONE have no start hooks, so entering either one throws.
			default:
				throw new RuntimeException("illegal stage: " + stage);

		}
	}

	protected void exitStage(Stage stage) {
		switch (stage)
		{
			case SESSION:
				onSessionEnd();
				break;
			case MATCH:
				onMatchEnd();
				break;
			case GAME:
				onGameEnd();
				break;
			case ROUND:
				onRoundEnd();
				break;
			case TURN:
				onTurnEnd();
				break;
			case MOVE:
				onMoveEnd();
				break;
			// Exiting NONE or DONE throws for the same reason.
			default:
				throw new RuntimeException("illegal stage: " + stage);

		}
	}
	
			protected void onSessionStart()
			{
				// override
			}

			protected void onMatchStart()
			{
				// override

			}

			protected void onGameStart()
			{
				// override

			}

			protected void onRoundStart()
			{
				// override

			}

			protected void onTurnStart()
			{
				// override

			}

			protected void onMoveStart()
			{
				// override

			}

			protected void onSessionEnd()
			{
				// override

			}

			protected void onMatchEnd()
			{
				// override

			}

			protected void onGameEnd()
			{
				// override

			}

			protected void onRoundEnd()
			{
				// override

			}

			protected void onTurnEnd()
			{
				// override

			}

			protected void onMoveEnd()
			{
				// override

			}
}
