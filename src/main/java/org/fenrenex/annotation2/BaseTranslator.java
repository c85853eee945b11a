package org.fenrenex.annotation2;

import org.fenrenex.translation.Translatable;

/**
 * Base of the translator interfaces of the option editors.
 */
public interface BaseTranslator extends Translatable {
}
