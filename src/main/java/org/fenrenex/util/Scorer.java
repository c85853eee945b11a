package org.fenrenex.util;

/**
 * Something that scores objects.
 * 
 * @param <T> the type of the scored objects
 */
public interface Scorer<T> {

    public int score(T object);
    
}
