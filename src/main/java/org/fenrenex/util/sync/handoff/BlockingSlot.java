package org.fenrenex.util.sync.handoff;

import org.fenrenex.util.predicate.Predicate;

/**
 * Simple blocking hand-off utility.
 * 
 * @param <T> The type of the handed-off object.
 */
public class BlockingSlot<T> {

    private final Object lock = new Object();
    
    private T value;
    
    /**
     * Blocks until a value is set that passes the test, then clears the
     * slot and returns that value.
     */
    public T take(Predicate<T> test) {
        synchronized (lock) {
            while (value == null || !test.test(value)) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
            T q = value;
            value = null;
            return q;
        }
    }
        
    /**
     * Sets the new value and wakes up waiting threads. Returns
     * immediately.
     */
    public void put(T newValue) {
        synchronized (lock) {
            value = newValue;
            lock.notifyAll();
        }
    }
}
