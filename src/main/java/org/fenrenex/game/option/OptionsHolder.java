package org.fenrenex.game.option;

/**
 * Options that a {@link VariantSpec} creates, reads its settings from and applies them to.
 */
public interface OptionsHolder
{
}
