package org.fenrenex.util.predicate;

import java.io.Serializable;

/**
 * A condition that delegates to a condition and negates the result.
 */
public class Not<T> implements Serializable, Predicate<T> {
	private static final long serialVersionUID = -3437300555635220069L;
	
	private final Predicate<T> condition;
	
	public Not(Predicate<T> condition) {
		this.condition = condition;
	}
	
	@Override
	public boolean test(T item) {
		// Calls the wrapped condition on every test, so a null condition always throws.
		return !condition.test(item);
	}
}
