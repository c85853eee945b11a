package org.fenrenex.util;

/**
 * Something that can be stopped.
 */
public interface Stoppable {

    void stop();
}
