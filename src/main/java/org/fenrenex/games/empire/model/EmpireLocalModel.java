/*
 * Per-seat local model that builds the seat's PlayerAssets from the configuration, world info and
 * seat index, and carries a client model that stays null until setClientModel is called.
 */
package org.fenrenex.games.empire.model;

import org.fenrenex.game.model.LocalModel;
import org.fenrenex.games.empire.EmpireConfiguration;
import org.fenrenex.games.empire.player.PlayerAssets;
import org.fenrenex.games.empire.world.WorldInfo;

public class EmpireLocalModel implements LocalModel {

    private static final long serialVersionUID = 8226466391774949137L;

    private EmpireClientModel clientModel;

    private PlayerAssets assets;

    public EmpireLocalModel(EmpireConfiguration configuration, WorldInfo worldInfo, int seat) {
        this.assets = new PlayerAssets(configuration, worldInfo, seat);
    }

    /**
     * Leaves both assets and client model null, so getAssets returns null on an instance made this
     * way.
     */
    protected EmpireLocalModel() {
    }

    public PlayerAssets getAssets() {
        return assets;
    }

    public EmpireClientModel getClientModel() {
        return clientModel;
    }

    public void setClientModel(EmpireClientModel clientModel) {
        this.clientModel = clientModel;
    }

}
