/*
 * Accepts Owned values whose owner is one of the owner numbers passed to the constructor, stored
 * as a bitmask.
 */
package org.fenrenex.games.empire.util.predicates;

import java.io.Serializable;

import org.fenrenex.games.empire.Owned;
import org.fenrenex.util.predicate.Predicate;

public class IsOwnedBy<T extends Owned> implements Serializable, Predicate<T> {
    private static final long serialVersionUID = -4864678971213843954L;

    private int ownerSet;

    public IsOwnedBy(int... owners) {
        for (int i = 0; i < owners.length; i++) {
            // Each owner sets bit owner+1, so owner -1 uses bit 0; for example, owners 0 and 2
            // give 0b1010.
            ownerSet |= 1 << (owners[i] + 1);
        }
    }

    @Override
    public boolean test(T owned) {
        return (ownerSet & 1 << (owned.getOwner() + 1)) != 0;
    }
}
