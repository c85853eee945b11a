package org.fenrenex.game.model;

import org.fenrenex.util.RandomGenerator;

/**
 * Part of a game model that no player sees.
 */
public interface HiddenModel
{
	RandomGenerator getRandomGenerator();

	void setRandomGenerator(RandomGenerator randomGenerator);

	Object getData();
}
