package org.fenrenex.game.model;

import org.fenrenex.event.Handle;
import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.lifecycle.Startable;
import org.fenrenex.util.RandomGenerator;

/**
 * Per-player model contract that subscribes controllers and lifecycle objects, returns combined
 * dispatchers for them, and holds the player's random generator.
 */
public interface PrivateModel
{
	Handle addControllerListener(Controller controller);

	Controller getController();

	Handle addLifecycleListener(Startable lifecycle);

	Startable getLifecycle();

	RandomGenerator getRandomGenerator();

	void setRandomGenerator(RandomGenerator randomGenerator);
}
