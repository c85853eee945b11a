package org.fenrenex.fsm;

import org.fenrenex.statemachine.Notifier;

/**
 * Describes every transition in one line and hands it to {@link #log(String)}.
 */
public abstract class StateLogger<S, E> implements Notifier<S, E> {

	private final String name;

	public StateLogger(String name) {
		this.name = name;
	}

	@Override
	public void onTransition(S from, E event, S to) {
		log(name + ": " + from + " -" + event + "-> " + to);
	}

	protected abstract void log(String message);
}
