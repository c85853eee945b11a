package org.fenrenex.android.billing3;

import java.util.HashSet;
import java.util.Set;

/**
 * Part of the stand-in for the store's in-app billing service (see {@link BillingHelper}): the
 * products owned when the inventory was queried.
 */
public class Inventory {

    private final Set<String> owned;

    Inventory(Set<String> owned) {
        synchronized (owned) {
            this.owned = new HashSet<String>(owned);
        }
    }

    /**
     * Returns the purchase of the product, or null if it is not owned.
     */
    public Purchase getPurchase(String sku) {
        return owned.contains(sku) ? new Purchase(sku) : null;
    }
}
