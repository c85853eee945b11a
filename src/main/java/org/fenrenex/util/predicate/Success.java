/*
 * A predicate that accepts every item, even null.
 */
package org.fenrenex.util.predicate;

import java.io.Serializable;

public class Success<T> implements Serializable, Predicate<T> {
	private static final long serialVersionUID = -3688981118391235167L;

	/**
	 * The class holds no state, so this one shared instance can serve any element type.
	 */
	public static Success instance = new Success<>();
	
	@Override
	public boolean test(T item) {
		return true;
	}

	@Override
	public String toString() {
		return "\u00b6\u22a4";
	}
}
