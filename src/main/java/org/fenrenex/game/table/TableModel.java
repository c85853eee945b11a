/*
 * Table state per seat plus game options, with listener subscription and a listener through which
 * player option changes are reported.
 */
package org.fenrenex.game.table;

import org.fenrenex.event.Handle;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.GameOptions;

public interface TableModel {

    Handle subscribe(PlayerListener listener);

    PlayerInfo getPlayerInfo(int seat);

    GameOptions getGameOptions();

    void setPlayerInfo(int seat, PlayerInfo playerInfo);

    void setGameOptions(GameOptions newGameOptions);

    PlayerListener getPlayerListener();
}
