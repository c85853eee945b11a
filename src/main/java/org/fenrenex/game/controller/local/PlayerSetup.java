package org.fenrenex.game.controller.local;

import org.fenrenex.event.EventListeners;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.table.PlayerListener;
import org.fenrenex.game.table.TableModel;

/**
 * Class "PlayerSetup" reports the player of every seat on creation and again
 * whenever the table reports a change of a player.
 */
public abstract class PlayerSetup {
    private final EventListeners handles = new EventListeners();

    /**
     * Class constructor
     * @param controller controller for managing player's action in the game
     */
    public PlayerSetup(LocalController controller) {
        // setPlayer runs from here, before the subclass constructor body. Subclass fields assigned
        // there are not yet set when these first calls arrive.
        setup(controller);
    }

    /**
     * Setup player's for the game session
     * @param controller controller for managing player's action in the game
     */
    private void setup(LocalController controller) {
        GameModel model = controller.getModel();
        PublicModel publicModel = model.getPublicModel();
        TableModel tableModel = publicModel.getTableModel();
        int playerCount = model.getPlayerCount();
        // Every seat is reported, including seats without a player, whose PlayerInfo may be null.
        for (int i = 0; i < playerCount; i++)
            setPlayer(i, tableModel.getPlayerInfo(i));
        PlayerListener playerListener = createPlayerListener();
        // The listener is subscribed after the initial pass, so later changes arrive through it.
        handles.add(tableModel.subscribe(playerListener));
    }

    /**
     * create listener that handles player's behavior
     * @return  player's behaivior observed by the listener
     */
    private PlayerListener createPlayerListener() {
        return new PlayerListener() {
            @Override
            public void onPlayerOptionChanged(PlayerInfo playerInfo, int seatIndex, PlayerOptions options) {
                // The options are ignored; only the seat and its player are passed on.
                setPlayer(seatIndex, playerInfo);
            }
        };
    }

    /**
     * Cleanup event listeners on remove
     */
    public void dispose() {
        handles.removeAll();
    }

    /**
     * Do some changes implemented in  a particular class that overrides a method
     * @param seatIndex this is the index of the current player
     * @param playerInfo player's info
     */
    protected abstract void setPlayer(int seatIndex, PlayerInfo playerInfo);
}
