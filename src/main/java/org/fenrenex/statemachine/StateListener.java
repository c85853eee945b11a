package org.fenrenex.statemachine;

import org.fenrenex.fsm.StateLogger;
import org.fenrenex.logging.Logger;

/**
 * Logs every transition at INFO level to the logger of the given name.
 */
public class StateListener<S, E> extends StateLogger<S, E> {

	private final Logger log;

	public StateListener(String name) {
		super(name);
		log = Logger.getLogger(name);
	}

	@Override
	protected void log(String message) {
		log.info(message);
	}
}
