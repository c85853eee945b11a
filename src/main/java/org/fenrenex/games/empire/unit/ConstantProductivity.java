/*
 * A unit weight that returns the same factor for every round, ignoring the round number; IDENTITY
 * is a shared instance with factor 1.
 */
package org.fenrenex.games.empire.unit;

import java.io.Serializable;

public class ConstantProductivity implements Serializable, UnitWeight
{
	private static final long serialVersionUID = -4877045429864239608L;

	public static UnitWeight IDENTITY = new ConstantProductivity(1f);

	private final float factor;

	public ConstantProductivity(float factor)
	{
		this.factor = factor;
	}

	@Override
	public float valueOf(int round)
	{
		return factor;
	}

	@Override
	public String toString()
	{
		return "ConstantProductivity[factor=" + factor + "]";
	}
}
