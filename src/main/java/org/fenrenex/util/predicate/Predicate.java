/*
 * A yes-or-no test on one item, implemented by And, Not and Success.
 */
package org.fenrenex.util.predicate;

public interface Predicate<T> {

	boolean test(T item);
}
