package org.fenrenex.games.empire;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.handler.Factory;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.option.Setting;
import org.fenrenex.game.session.ControllerFactory;
import org.fenrenex.game.session.GameSession;
import org.fenrenex.game.session.TaskQueue;
import org.fenrenex.games.empire.controller.EmpireView;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.util.SoftwareVersion;

/**
 * Joins an Empire match the way the app does: the definition's factories and robot registry in a
 * GameSession, options from the definition's option set, a human seat whose view keeps the
 * commands it is given, and a task queue the test drains.
 */
class EmpireSessions extends TaskQueue {

	static class CommandView implements EmpireView {
		Commands commands;
		int turnsShownEnded;

		@Override
		public void onPlayerChanged(int seat, PlayerInfo player) {
		}

		@Override
		public void setCommands(Commands commands) {
			this.commands = commands;
		}

		@Override
		public void showDialog(boolean show) {
		}

		@Override
		public void refreshDisplay() {
		}

		@Override
		public void showTurnEnded() {
			turnsShownEnded++;
		}

		@Override
		public void dispose() {
		}
	}

	final EmpireGame definition;
	final EmpireOptionSet optionSet;
	final EmpireOptions options;
	final GameSession session;
	CommandView view;

	EmpireSessions() throws Exception {
		definition = new EmpireGame(new SoftwareVersion("1.0.0"));
		optionSet = (EmpireOptionSet) definition.createOptions();
		options = (EmpireOptions) optionSet.createOptions();
		Factory<EmpireModel> humanSeat = (model, seat, info) -> view = new CommandView();
		session = new GameSession(definition.getFactory(),
				new ControllerFactory(definition.getController(), humanSeat, definition.getView()), this);
	}

	/** Sets one of the option set's settings (0 size, 1 difficulty, 2 view mode). */
	@SuppressWarnings("unchecked")
	EmpireSessions set(int setting, Object value) {
		((Setting<Object>) optionSet.getSettings().get(setting)).setValue(value);
		optionSet.applyTo(options);
		return this;
	}

	/** Starts the match; a human seat when asked, then robots named as the app names them. */
	EmpireSessions start(boolean human) {
		session.startMatch(options, 0, new GameSeed(new long[] { 7, 11, 13 }));
		if (human)
			session.addPlayer(new PlayerInfo("human", 0, false), new PlayerOptionsImpl());
		String robot = definition.getView().findDefault(options);
		for (int seat = human ? 1 : 0; seat < options.getSeatCount(); seat++)
			session.addRobotPlayer(new PlayerInfo(robot, seat, true), new PlayerOptionsImpl());
		return this;
	}

	EmpireModel model() {
		return (EmpireModel) session.getCurrentModel();
	}

	@Override
	public void drain() {
		drain(1000, () -> true);
	}
}
