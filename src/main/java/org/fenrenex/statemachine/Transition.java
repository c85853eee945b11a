package org.fenrenex.statemachine;

/**
 * A transition out of a state: on the event, the machine goes to the target state.
 */
public class Transition<S, E> {

	private final E event;

	private final S to;

	public Transition(E event, S to) {
		this.event = event;
		this.to = to;
	}

	public E getEvent() {
		return event;
	}

	public S getTo() {
		return to;
	}
}
