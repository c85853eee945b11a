/*
 * Seat controller that turns each move, resume and continue request into a task queued on its
 * GameSession for this seat.
 */
package org.fenrenex.game.session;

import org.fenrenex.game.controller.local.AbstractLocalController;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;

public class SessionSeatController extends AbstractLocalController {

	private final GameSession session;

	public SessionSeatController(GameSession session,
			GameModel<?, ?, ?> model, int seat) {
		super(model, seat);

		this.session = session;
	}

	@Override
	protected void performMove(Move move) {
		// The move is only queued here; the session applies it later on its task queue, so it
		// takes effect after this returns.
		session.scheduleMove(getSeatIndex(), move);
	}

	@Override
	public void resume() {
		session.scheduleResume(getSeatIndex());
	}

	@Override
	public void continuePlay() {
		session.scheduleContinue(getSeatIndex());
	}

}
