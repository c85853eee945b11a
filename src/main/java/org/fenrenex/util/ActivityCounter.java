package org.fenrenex.util;

/**
 * Counts running activities; each increment is matched by a decrement once the activity ends.
 */
public interface ActivityCounter {

    void increment();

    void decrement();
}
