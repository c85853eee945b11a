/*
 * Callback interface that receives a single int value through accept.
 */
package org.fenrenex.game.handler;

public interface Callback {
	void accept (int x);
}
