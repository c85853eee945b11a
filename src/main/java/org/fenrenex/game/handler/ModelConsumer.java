/*
 * Callback interface that receives a raw GameModel through accept.
 */
package org.fenrenex.game.handler;

import org.fenrenex.game.model.GameModel;

public interface ModelConsumer {
	void accept (GameModel model);
}
