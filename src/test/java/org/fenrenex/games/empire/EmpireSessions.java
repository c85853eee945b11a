package org.fenrenex.games.empire;

import java.util.function.BooleanSupplier;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.handler.Factory;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.option.Setting;
import org.fenrenex.game.session.ControllerFactory;
import org.fenrenex.game.session.GameSession;
import org.fenrenex.games.empire.controller.EmpireView;
import org.fenrenex.games.empire.model.EmpireModel;
import org.fenrenex.marked.MarkedExecutor;
import org.fenrenex.marked.MarkedScheduler;
import org.fenrenex.util.SoftwareVersion;

/**
 * Joins an Empire match the way the app does: the definition's factories and robot registry in a
 * GameSession, options from the definition's option set, a human seat whose view keeps the
 * commands it is given, and a task queue the test drains.
 */
class EmpireSessions implements MarkedExecutor {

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
	final MarkedScheduler scheduler = new MarkedScheduler();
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

	/** Runs queued tasks while the condition holds, at most max of them. */
	void drain(int max, BooleanSupplier condition) {
		for (int n = 0; n < max && !scheduler.isEmpty() && condition.getAsBoolean(); n++)
			scheduler.runNext();
	}

	void drain() {
		drain(1000, () -> true);
	}

	@Override
	public void execute(Runnable command) {
		scheduler.enqueueMarked(command, null);
	}

	@Override
	public void executeMarked(Runnable runnable, String mark) {
		scheduler.enqueueMarked(runnable, mark);
	}

	@Override
	public void executeWithMarkers(String mark, Runnable runFirst, Runnable runSecond) {
		scheduler.addWaiter(mark, runFirst, runSecond);
	}
}
