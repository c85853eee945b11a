/*
 * Stage logger that writes each formatted line to standard error.
 */
package org.fenrenex.game.lifecycle;

public class StderrStageLogger extends AbstractStageLogger
{

	public StderrStageLogger(String name)
	{
		super(name);
	}

	@Override
	protected void print(String message)
	{
		System.err.println(message);
	}

}
