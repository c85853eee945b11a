/*
 * Callback for a change to the options of the player in a given seat.
 */
package org.fenrenex.game.table;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.PlayerOptions;

public interface PlayerListener {

    public void onPlayerOptionChanged(PlayerInfo playerInfo, int seat, PlayerOptions playerOptions);
}
