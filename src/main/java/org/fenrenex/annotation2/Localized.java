package org.fenrenex.annotation2;

import org.fenrenex.translation.Translatable;

/**
 * Marker for the translation interfaces of model classes.
 */
public interface Localized extends Translatable {
}
