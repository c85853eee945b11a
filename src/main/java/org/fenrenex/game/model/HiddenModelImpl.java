/*
 * Stores a random generator and a data object in plain fields. Each getter returns what its setter
 * last stored, or null before any set.
 */
package org.fenrenex.game.model;

import java.io.Serializable;

import org.fenrenex.util.RandomGenerator;

/**
 * Hidden state: a random generator and a data object.
 */
public class HiddenModelImpl implements Serializable, HiddenModel
{

	private static final long serialVersionUID = 3185870417256090413L;

	private RandomGenerator randomGenerator;

	/**
	 * Serializing this object throws NotSerializableException unless the generator and data are
	 * each serializable or null.
	 */
	private Object data;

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
	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}
}
