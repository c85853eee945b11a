/*
 * Contract for the UI of one Empire seat. The controller pushes display updates through it and
 * installs a Commands callback through which the UI submits moves, with boolean results telling
 * whether each move was accepted.
 */
package org.fenrenex.games.empire.controller;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.handler.GameHandler;
import org.fenrenex.game.move.Move;
import org.fenrenex.games.empire.geometry.Location;

public interface EmpireView extends GameHandler {

	interface Commands {

		void refresh();
		
		boolean doMove(Move move);
		
		boolean changeProductQueue(Location city, String[] queue);

		boolean attackUnit(int attacker, int defender);

		boolean attackCity(int attacker, Location city);

		boolean destroyUnit(int unit);

		boolean endTurn();

		void skipTurn();
	}
	
	void onPlayerChanged(int seat, PlayerInfo player);
	
	void setCommands(Commands commands);
	
	void showDialog(boolean show);
	
	void refreshDisplay();
	
	void showTurnEnded();	
}
