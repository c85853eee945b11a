package org.fenrenex.android.billing3;

/**
 * Part of the stand-in for the store's in-app billing service (see {@link BillingHelper}): one
 * owned product.
 */
public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
