package org.fenrenex.event;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A list of listeners sorted according to priority. The priority is taken
 * from the listener itself if it is {@link Identified}, else from its
 * {@link Priority} annotation, and is 0 otherwise.
 */
public class PriorityListenerList<L> {

	private final Class<L> elementType;

	private final List<L> listeners;

	private Comparator<L> comparator;

	/** The instance that fires all listeners of this queue. */
	private L proxy;

	public PriorityListenerList(Class<L> elementType) {
		this.elementType = elementType;
		this.comparator = new Comparator<L>() {
			@Override
			public int compare(L o1, L o2) {
				// Lower priority values sort first.
				return Integer.signum(getPriority(o1) - getPriority(o2));
			}

			private int getPriority(L instance) {
				int result;
				if (instance instanceof Identified)
					result = ((Identified) instance).getId();
				else {
					Priority annotation = instance.getClass().getAnnotation(Priority.class);
					if (annotation != null)
						result = annotation.value();
					else
						result = 0;
				}
				return result;
			}
		};
		this.listeners = new ArrayList<L>();
	}

	/**
	 * Register a new listener with this list. To unregister, use
	 * {@link #remove(Object)}.
	 */
	public synchronized void add(L listener) {
		// Scanning from the end, the listener goes after the last entry whose priority is not
		// higher, so equal priorities keep registration order. For example, adding 0 to [0,0,5]
		// gives [0,0,new,5]. An empty list, or one with only higher priorities, puts it at index
		// 0.
		for (int i = listeners.size() - 1; i >= 0; --i) {
			L current = listeners.get(i);
			int compared = comparator.compare(current, listener);
			if (compared <= 0) {
				listeners.add(i + 1, listener);
				return;
			}
		}
		listeners.add(0, listener);
	}

	/**
	 * Unregister a listener.
	 */
	public void remove(L listener) {
		synchronized (this) {
			for (Iterator<L> iterator = listeners.iterator(); iterator.hasNext();) {
				// Matches by identity and removes only the first occurrence; an unknown listener
				// is a no-op.
				if (iterator.next() == listener) {
					iterator.remove();
					break;
				}
			}
		}
	}

	/**
	 * Releasing the returned handle unregisters exactly this listener.
	 */
	public Handle subscribe(final L listener) {
		add(listener);
		return new Handle() {
			@Override
			public void remove() {
				PriorityListenerList.this.remove(listener);
			}
		};
	}

	/**
	 * Copy the registered listeners into an array of the element type.
	 */
	@SuppressWarnings("unchecked")
	protected synchronized L[] toArray() {
		// Dispatch iterates this snapshot, so changes made while a call propagates do not affect
		// that call.
		L[] result = (L[]) Array.newInstance(elementType, listeners.size());
		return listeners.toArray(result);
	}

	Class<L> getElementType() {
		return elementType;
	}

	@SuppressWarnings("unchecked")
	private L createProxy() {
		try {
			ProxyDispatchHandler handler = new ProxyDispatchHandler();
			return (L) Proxy.newProxyInstance(PriorityListenerList.class.getClassLoader(),
					new Class<?>[] { elementType }, handler);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get a proxy instance. This instance calls all listeners currently
	 * registered with this queue. Some listeners may not be called at all, if
	 * they were added or removed while the call was propagated.
	 */
	public L getProxy() {
		// Created lazily, once, and then reused.
		if (proxy == null) {
			synchronized (this) {
				if (proxy == null) {
					proxy = createProxy();
				}
			}
		}
		return proxy;
	}

	@Override
	public String toString() {
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		for (L listener : listeners) {
			if (first)
				first = false;
			else
				builder.append(',');
			builder.append(listener.getClass());
		}
		return builder.toString();
	}

	class ProxyDispatchHandler implements InvocationHandler {
		@Override
		public Object invoke(Object proxyInstance, Method method, Object[] args) throws IllegalAccessException,
				InvocationTargetException {
			// Listener-interface methods fan out to every listener in priority order. Other
			// methods, such as Object's equals, hashCode and toString, run on this handler.
			if (method.getDeclaringClass() == getElementType()) {
				L[] elements = toArray();
				for (L listener : elements) {
					method.invoke(listener, args);
				}
			} else {
				return method.invoke(this, args);
			}
			// Listener return values are discarded; listener-interface calls yield null.
			return null;
		}
	}
}
