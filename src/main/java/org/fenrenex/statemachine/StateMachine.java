/*
 * Drives an enum-state machine over a target object. The constructor scans the target's class and
 * its superclasses for enter, exit and event handlers. A handler matches either by an annotation
 * whose value() names the constant or by the prefix onEnter, onExit or onEvent followed by the
 * constant's name. fire takes the first transition registered for the current state and event,
 * then runs the exit handler, event handler, state change, subscriber notification and enter
 * handler in that order. The state starts null, so setState picks the starting state before events
 * are fired.
 */
package org.fenrenex.statemachine;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.event.Handle;
import org.fenrenex.event.PriorityListenerList;
import org.fenrenex.reflect.ReflectionUtil;
import org.fenrenex.util.EnumUtil;

/**
 * A state machine that calls the enter, exit and event methods found on a
 * target object, either by annotation or by name prefix.
 * 
 * @param <S>
 *            The type of state.
 * @param <E>
 *            The type of event.
 */
public class StateMachine<S extends Enum<S>, E extends Enum<E>> {

	/**
	 * The enum type of the states.
	 */
	private final Class<S> stateClass;

	/**
	 * The enum type of the events.
	 */
	private final Class<E> eventClass;

	private S state;

	private final Object target;

	private final Map<S, List<Transition<S, E>>> transitions;

	private final Map<S, Method> enterMethods;

	private final Map<S, Method> exitMethods;

	private final Map<E, Method> eventMethods;

	private final PriorityListenerList<Notifier<S, E>> notifier;

	@SuppressWarnings("unchecked")
	public StateMachine(Object target, Class<S> stateClass,
			Class<E> eventClass,
			Class<? extends Annotation> enterAnnotationClass,
			Class<? extends Annotation> exitAnnotationClass,
			Class<? extends Annotation> eventAnnotationClass) {
		// A null target makes the machine scan and invoke its own class, so a subclass can declare
		// handlers on itself.
		this.target = target == null ? this : target;
		this.stateClass = stateClass;
		this.eventClass = eventClass;
		transitions = new HashMap<S, List<Transition<S, E>>>();
		enterMethods = new EnumMap<S, Method>(stateClass);
		exitMethods = new EnumMap<S, Method>(stateClass);
		eventMethods = new EnumMap<E, Method>(eventClass);
		scanStateMethods(this.target.getClass(), enterAnnotationClass,
				"onEnter", enterMethods);
		scanStateMethods(this.target.getClass(), exitAnnotationClass,
				"onExit", exitMethods);
		scanEventMethods(this.target.getClass(), eventAnnotationClass,
				"onEvent", eventMethods);
		notifier = newNotifier();
	}

	@SuppressWarnings("unchecked")
	private PriorityListenerList<Notifier<S, E>> newNotifier() {
		// Notifier.class is a raw Class, so it is widened to Class<?> first; a direct cast to the
		// parameterized type would not compile.
		return new PriorityListenerList<Notifier<S, E>>((Class<Notifier<S, E>>) (Class<?>) Notifier.class);
	}

	public Handle subscribe(Notifier<S, E> listener) {
		return notifier.subscribe(listener);
	}

	/**
	 * Walks clazz, then each superclass up to Object. An annotated method takes its state from
	 * value(), and a second annotated method for the same state throws. An unannotated method such
	 * as onEnterIDLE maps to the constant IDLE.
	 */
	private void scanStateMethods(Class<?> clazz,
			Class<? extends Annotation> annotationClass, String prefix,
			Map<S, Method> methods) {
		Method[] cls = clazz.getDeclaredMethods();
		for (Method x : cls) {
			S state;
			Annotation annotation = null;
			if (annotationClass != null) {
				annotation = x.getAnnotation(annotationClass);
			}
			if (annotation != null) {
				Method valueMethod;
				try {
					// Annotation instances are runtime proxies, so value is looked up on the
					// proxy's class; an annotation without that element ends in
					// NoSuchMethodException, rethrown unchecked.
					valueMethod = annotation.getClass().getMethod("value");
				} catch (SecurityException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				}
				state = (S) ReflectionUtil.invoke(valueMethod, annotation);
				if (methods.get(state) != null) {
					throw new RuntimeException("duplicate enter/exit method: "
							+ x + " and " + methods.get(state));
				}
				x.setAccessible(true);
				methods.put(state, x);
			} else {
				String name = x.getName();
				if (name.startsWith(prefix)) {
					name = name.substring(prefix.length());
					state = EnumUtil.findConstant(stateClass, name);
					x.setAccessible(true);
					methods.put(state, x);
				}
			}
		}
		Class<?> sup = clazz.getSuperclass();
		if (sup != null && sup != Object.class) {
			scanStateMethods(sup, annotationClass, prefix, methods);
		}
	}

	/**
	 * Same walk as scanStateMethods but keyed by event constants, so onEventSTART maps to START.
	 */
	private void scanEventMethods(Class<?> clazz,
			Class<? extends Annotation> annotationClass, String prefix,
			Map<E, Method> methods) {
		Method[] cls = clazz.getDeclaredMethods();
		for (Method x : cls) {
			E state;
			Annotation annotation = null;
			if (annotationClass != null) {
				annotation = x.getAnnotation(annotationClass);
			}
			if (annotation != null) {
				Method valueMethod;
				try {
					valueMethod = annotation.getClass().getMethod("value");
				} catch (SecurityException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				}
				state = (E) ReflectionUtil.invoke(valueMethod, annotation);
				if (methods.get(state) != null) {
					throw new RuntimeException("duplicate enter/exit method: "
							+ x + " and " + methods.get(state));
				}
				x.setAccessible(true);
				methods.put(state, x);
			} else {
				String name = x.getName();
				// Handlers take no arguments; this keeps onEvent(S, E) out when the machine is its own target.
				if (name.startsWith(prefix) && x.getParameterTypes().length == 0) {
					name = name.substring(prefix.length());
					state = EnumUtil.findConstant(eventClass, name);
					x.setAccessible(true);
					methods.put(state, x);
				}
			}
		}
		Class<?> sup = clazz.getSuperclass();
		if (sup != null && sup != Object.class) {
			scanEventMethods(sup, annotationClass, prefix, methods);
		}
	}

	/**
	 * Runs only the new state's enter handler, with no exit handler and no subscriber
	 * notification, so it places the machine without a transition.
	 */
	public void setState(S newState) {
		state = newState;
		runStateMethod(newState, enterMethods);
	}

	private void runEventMethod(E event) {
		Method method = eventMethods.get(event);
		if (method != null) {
			ReflectionUtil.invoke(method, target);
		}
	}

	private void runStateMethod(S state, Map<S, Method> methods) {
		Method method = methods.get(state);
		if (method != null) {
			ReflectionUtil.invoke(method, target);
		}
	}

	/**
	 * Appends to the list for from; fire uses the first match, so registering one event twice from
	 * the same state keeps the earlier target.
	 */
	public void addTransition(S from, E event, S to) {
		Transition<S, E> t = new Transition<S, E>(event, to);
		List<Transition<S, E>> lst = transitions.get(from);
		if (lst == null) {
			lst = new ArrayList<Transition<S, E>>();
			transitions.put(from, lst);
		}
		lst.add(t);
	}

	public void addTransitions(EnumSet<S> froms, E event, S to) {
		for (S from : froms) {
			addTransition(from, event, to);
		}
	}

	/**
	 * An event tagged with a state the machine has already left is dropped silently.
	 */
	public void onEvent(S from, E event) {
		if (state == from) {
			fire(event);
		}
	}

	public void fire(E event) {
		List<Transition<S, E>> t = transitions.get(state);
		// Before any setState the state is null, and this throws unless a transition was
		// registered from null.
		if (t == null) {
			throw new RuntimeException(
					"No transitions for this state: " + state);
		}
		// For example, in IDLE with IDLE --START--> RUNNING, fire(START) runs onExitIDLE and
		// onEventSTART while isIn(IDLE) is still true. It then sets RUNNING and notifies
		// subscribers with onTransition(IDLE, START, RUNNING). Last it calls onEnterRUNNING.
		for (Transition<S, E> x : t) {
			if (x.getEvent() == event) {
				S oldState = state;
				runStateMethod(state, exitMethods);
				runEventMethod(event);
				state = x.getTo();
				notifier.getProxy().onTransition(oldState, event, state);
				runStateMethod(state, enterMethods);
				return;
			}
		}
		// The state has transitions but none for this event; nothing has run, so the state is
		// unchanged.
		throw new RuntimeException("No transitions for event " + event
				+ " in state " + state);
	}

	public boolean isIn(S state) {
		return this.state == state;
	}

}
