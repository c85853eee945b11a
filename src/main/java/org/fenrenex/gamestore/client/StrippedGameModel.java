package org.fenrenex.gamestore.client;

import org.fenrenex.game.model.GameModelImpl;
import org.fenrenex.game.model.HiddenModelImpl;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;

/**
 * A game model of plain parts that a report carries in place of a binary-serialized model.
 */
public class StrippedGameModel extends GameModelImpl<HiddenModelImpl, PublicModel, PrivateModel> {
	private static final long serialVersionUID = -5327829540212907474L;

	public StrippedGameModel(HiddenModelImpl hiddenModel, PublicModel publicModel, PrivateModel[] privateModels) {
		super(hiddenModel, publicModel, privateModels);
	}

	/**
	 * The copy does not know whose turn it is, so every player counts as active while the model
	 * is.
	 */
	@Override
	public boolean isPlayerActive(int playerIndex) {
		return getPublicModel().isActive();
	}
}
