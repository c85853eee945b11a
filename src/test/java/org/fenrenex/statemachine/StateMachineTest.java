/*
 * Drives a two-state machine whose handlers are methods on the subclass itself, found through the
 * three annotation types passed to the constructor. The test pins the call order: enter on
 * setState, then on START the exit handler, the event handler, the listener and the enter handler
 * of the new state. onEnterRUNNING has no annotation yet still runs, so handlers are also found by
 * that name.
 */
package org.fenrenex.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StateMachineTest {

	public enum State { IDLE, RUNNING }

	public enum Event { START, STOP }

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Enter { State value(); }

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Exit { State value(); }

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface On { Event value(); }

	/** Handlers on the machine itself, as a subclass passing no target does. */
	static class Machine extends StateMachine<State, Event> {
		final List<String> calls = new ArrayList<String>();

		Machine() {
			super(null, State.class, Event.class, Enter.class, Exit.class, On.class);
			addTransition(State.IDLE, Event.START, State.RUNNING);
			addTransition(State.RUNNING, Event.STOP, State.IDLE);
			// setState already runs the IDLE enter handler, which is why it is first in the calls.
			setState(State.IDLE);
		}

		@Enter(State.IDLE)
		void idle() { calls.add("enter IDLE"); }

		@Exit(State.IDLE)
		void leaveIdle() { calls.add("exit IDLE"); }

		@On(Event.START)
		void start() { calls.add("event START"); }

		void onEnterRUNNING() { calls.add("enter RUNNING"); }
	}

	@Test
	public void firesHandlersAndNotifiesListeners() {
		final Machine machine = new Machine();
		machine.subscribe(new Notifier<State, Event>() {
			@Override
			public void onTransition(State from, Event event, State to) {
				machine.calls.add(from + " " + event + " " + to);
			}
		});

		machine.fire(Event.START);
		// This names IDLE while the machine is RUNNING; the assertions show it changes nothing and
		// calls nothing.
		machine.onEvent(State.IDLE, Event.STOP);

		assertTrue(machine.isIn(State.RUNNING));
		assertEquals("[enter IDLE, exit IDLE, event START, IDLE START RUNNING, enter RUNNING]",
				machine.calls.toString());
	}

	/**
	 * fire throws when the current state has no transition for the event, and IDLE has none for
	 * STOP.
	 */
	@Test(expected = RuntimeException.class)
	public void unknownEventThrows() {
		new Machine().fire(Event.STOP);
	}
}
