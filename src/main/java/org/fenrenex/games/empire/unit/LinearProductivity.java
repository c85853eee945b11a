/*
 * A unit weight that rises linearly from min to max over the given number of rounds.
 */
package org.fenrenex.games.empire.unit;

import java.io.Serializable;

public class LinearProductivity implements Serializable, UnitWeight
{

	private static final long serialVersionUID = 3994236380907052987L;

	private final float min;

	private final float max;

	private final int rounds;

	public LinearProductivity(float min, float max, int rounds)
	{
		this.min = min;
		this.max = max;
		this.rounds = rounds;
	}

	@Override
	public float valueOf(int round)
	{
		float result;

		// Negative rounds clamp to min, and rounds at or past the limit clamp to max, so rounds 0
		// always gives max without dividing. Example: min 1, max 3, rounds 4 gives 1 + 2 * 1 / 4 =
		// 1.5 at round 1.
		if (round < 0)
			result = min;
		else if (round >= rounds)
			result = max;
		else
			result = min + (max - min) * round / rounds;

		return result;
	}

	@Override
	public String toString()
	{
		return "LinearProductivity [min=" + min + ", max=" + max + ", rounds=" + rounds + "]";
	}

}
