/*
 * Conjunction of predicates: an item passes only if every given predicate accepts it, checked in
 * array order.
 */
package org.fenrenex.util.predicate;

import java.io.Serializable;

public class And<T> implements Serializable, Predicate<T> {
	private static final long serialVersionUID = 4449084585636053498L;

	private final Predicate<? super T>[] predicates;
	
	public And(Predicate<? super T>... predicates) {
		this.predicates = predicates;
	}
	
	@Override
	public boolean test(T item) {
		boolean result = false;
		for (Predicate<? super T> predicate : predicates) {
			// Stops at the first rejection and skips later predicates; with no predicates given,
			// the result is true.
			if (!predicate.test(item))
				return result;
		}
		result = true;
		
		return result;
	}
}
