package org.fenrenex.gamestore.client;

import org.fenrenex.game.model.PublicModelImpl;

/**
 * A plain public model that a report carries in place of a game's own public model. It keeps the
 * value of a public model that is a ValueHolder.
 */
public class StrippedPublicModel extends PublicModelImpl {
	private static final long serialVersionUID = 2305473263218564921L;

	private Object value;

	public void setValue(Object value) {
		this.value = value;
	}
}
