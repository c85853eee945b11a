/*
 * Interface for components with start and stop operations.
 */
package org.fenrenex.game.lifecycle;

public interface Startable
{
	void start();

	void stop();
}
