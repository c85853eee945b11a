package org.fenrenex.util;

/**
 * Something that releases its resources and registrations when disposed.
 */
public interface Disposable {

    void dispose();
}
