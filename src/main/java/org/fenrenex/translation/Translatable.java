package org.fenrenex.translation;

/**
 * Marker for interfaces whose methods return translated texts.
 */
public interface Translatable {
}
