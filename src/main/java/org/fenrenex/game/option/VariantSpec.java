/*
 * A contract for creating options and for copying setting values between a spec and an options
 * holder.
 */
package org.fenrenex.game.option;

import java.util.List;

public interface VariantSpec
{
    OptionsHolder createOptions();

    void applyTo(OptionsHolder options);

    List<Named> getSettings();

    void readFrom(OptionsHolder options);
}
