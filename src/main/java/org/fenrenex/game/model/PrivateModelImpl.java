/*
 * Keeps one player's controllers and lifecycle objects in transient listener lists and stores that
 * player's random generator. The add methods subscribe an object and return a handle.
 * getController and getLifecycle return each list's proxy, so all subscribers can be called
 * together.
 */
package org.fenrenex.game.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.lifecycle.Startable;
import org.fenrenex.util.RandomGenerator;

public class PrivateModelImpl implements Serializable, PrivateModel
{

	private static final long serialVersionUID = -1964497870610558251L;

	private transient PriorityListenerList<Controller> controllers;

	private transient PriorityListenerList<Startable> lifecycles;

	private RandomGenerator randomGenerator;

	public PrivateModelImpl()
	{
		
		initRegistries();
	}

	private void initRegistries()
	{
		controllers = new PriorityListenerList<Controller>(Controller.class);

		lifecycles = new PriorityListenerList<Startable>(Startable.class);
	}
	
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		// The lists are transient, so deserialization leaves them null; they are rebuilt empty
		// here, and earlier subscriptions are lost.
		initRegistries();
	}

	@Override
	public Handle addControllerListener(Controller controller)
	{
		return controllers.subscribe(controller);
	}

	@Override
	public Controller getController()
	{
		return controllers.getProxy();
	}

	@Override
	public Handle addLifecycleListener(Startable lifecycle)
	{
		return lifecycles.subscribe(lifecycle);
	}

	@Override
	public Startable getLifecycle()
	{
		return lifecycles.getProxy();
	}

	@Override
	public RandomGenerator getRandomGenerator()
	{
		return randomGenerator;
	}

	@Override
	public void setRandomGenerator(RandomGenerator randomGenerator)
	{
		this.randomGenerator = randomGenerator;
	}

	@Override
	public String toString()
	{
		// The listener lists are left out of this text.
		return "PrivateModelImpl[randomGenerator=" + randomGenerator + "]";
	}

}
