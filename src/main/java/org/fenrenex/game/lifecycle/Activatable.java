/*
 * Interface for objects switched on and off through activate and deactivate.
 */
package org.fenrenex.game.lifecycle;

public interface Activatable
{
	void activate();
	
	void deactivate();
}
