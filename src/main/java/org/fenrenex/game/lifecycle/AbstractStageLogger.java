/*
 * Turns each stage transition into one line, prefixed with the logger's name and indented by stage
 * depth, and hands it to the subclass's print.
 */
package org.fenrenex.game.lifecycle;

public abstract class AbstractStageLogger implements StageListener
{
	private final String name;

	public AbstractStageLogger(String name)
	{
		this.name = name;
	}

	private void log(String message, int level)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < level; i++)
		{
			sb.append("  ");
		}
		print(name + " - " + sb.toString() + message);
	}

	@Override
	public void stageTransition(StageTransition stageTransition)
	{
		// The ordinal sets the indent at two spaces per level, so ROUND, ordinal 4, gets eight
		// spaces.
		log(stageTransition.toString(), stageTransition.getStage().ordinal());
	}

	protected abstract void print(String message);

}
