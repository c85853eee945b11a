package org.fenrenex.statemachine;

/**
 * Told about every transition a {@link StateMachine} makes.
 */
public interface Notifier<S, E> {

	void onTransition(S from, E event, S to);
}
