/*
 * Checks that stage transitions arrive in properly nested order and throws a RuntimeException when
 * they do not. The first transition only sets currentStage. Each later one goes through the
 * inherited dispatch to enterStage or exitStage, which check against currentStage and then move it
 * one level in or out. The tracker must be active whenever a transition is handled.
 */
package org.fenrenex.game.lifecycle;

public class StageTracker extends StageAdapter implements Activatable
{

	private Stage currentStage;

	private final String name;

	private boolean initial;
	
	private boolean active;
	
	private static void throwError(String message) {
		throw new RuntimeException(message);
	}
	
	private void fail(String invocation, String message) {
		throwError((name == null ? "" : name + " - ") + invocation + ": " + message);
	}

	public StageTracker()
	{
		this(null);
	}

	public StageTracker(String name)
	{
		this.name = name;
		initial = true;
		active = false;
	}

	private void checkCurrentStage(String invocation, Stage stage)
	{
		if (stage != currentStage)
		{
			fail(invocation, stage + " not the current stage (" + currentStage
					+ ").");
		}
	}

	private void checkNotEnded(String invocation, Stage stage)
	{
		if (hasReached(stage))
		{
			fail(invocation, stage + " not ended.");
		}
	}
	
	private void checkActive(String invocation) {
		if (!active)
		{
			fail(invocation, "not active.");
		}
	}

	private boolean hasReached(Stage stage)
	{
		return currentStage.compareTo(stage) >= 0;
	}

	@Override
	public void stageTransition(StageTransition stageTransition) {
		if(initial)
		{
			if (stageTransition.getTransition() == Transition.END)
			{
				// Joining at an END leaves the tracker just outside that stage, so a first
				// TURN_END sets currentStage to ROUND.
				currentStage = stageTransition.getStage().previous();
			}
			else
			{
				currentStage = stageTransition.getStage();
			}
			active = true;
			initial = false;
		} else {
			super.stageTransition(stageTransition);
		}
		checkActive("stageTransition");
	}

	@Override
	public void exitStage(Stage stage) {
		String invocation = stage.toString().toLowerCase() + "Ended";
		checkCurrentStage(invocation, stage);
		if(stage != Stage.MOVE)
		{
			checkNotEnded(invocation, stage.next());
		}
		currentStage = stage.previous();
	}

	@Override
	public void enterStage(Stage stage) {
		// Entering a stage requires the tracker to sit one level outside it, so ROUND_START is
		// accepted only while currentStage is GAME.
		checkCurrentStage(stage.toString().toLowerCase() + "Started",
				stage.previous());
		this.currentStage = stage;
	}
	
	@Override
	public void activate()
	{
		// While the tracker is still initial, activate and deactivate succeed in any state; after
		// that, a repeated call throws.
		if(active && !initial) {
			throwError("activated: already active");
		}
		active = true;
	}

	@Override
	public void deactivate()
	{
		if(!active && !initial) {
			throwError("deactivated: already inactive");
		}
		active = false;
	}

}
