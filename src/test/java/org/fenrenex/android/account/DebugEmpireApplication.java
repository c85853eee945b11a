package org.fenrenex.android.account;

import org.fenrenex.android.games.empire.EmpireApplication;

/**
 * Empire as a debug build runs it: with the account flow that isDebug() switches on, for the tests
 * that log in to the game store stand-in.
 */
public class DebugEmpireApplication extends EmpireApplication {
	@Override
	public boolean isDebug() {
		return true;
	}
}
