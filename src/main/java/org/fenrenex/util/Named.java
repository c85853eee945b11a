package org.fenrenex.util;

/**
 * Marker for things that are known by a name.
 */
public interface Named {
}
