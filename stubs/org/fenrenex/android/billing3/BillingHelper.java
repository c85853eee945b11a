package org.fenrenex.android.billing3;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service (Play Billing v3, reached through a helper in
 * the shape of Google's IabHelper sample). No store is contacted and nothing is ever paid: setup
 * succeeds, an inventory query finds nothing bought and a purchase ends unpaid, as cancelled by
 * the user. Only a test marks a product bought, with {@link #setBought(String, boolean)}; later
 * inventory queries then find it. Results arrive on the main looper, as the service's would.
 */
public class BillingHelper {

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private static final Set<String> BOUGHT = Collections.synchronizedSet(new HashSet<String>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean asyncInProgress;

    public BillingHelper(Activity activity, String key) {
    }

    /**
     * Marks a product bought or not bought for later inventory queries. For tests only.
     */
    public static void setBought(String sku, boolean bought) {
        if (bought) {
            BOUGHT.add(sku);
        } else {
            BOUGHT.remove(sku);
        }
    }

    public void startSetup(final SetupListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
            }
        });
    }

    /**
     * @throws IllegalStateException before setup has finished or while another operation runs.
     */
    public void queryInventory(final InventoryListener listener) {
        startAsync();
        final Inventory inventory = new Inventory(BOUGHT);
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * @throws IllegalStateException before setup has finished or while another operation runs.
     */
    public void launchPurchase(Activity activity, String sku, int requestCode, final PurchaseListener listener) {
        startAsync();
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "User canceled."), null);
            }
        });
    }

    private void startAsync() {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up.");
        }
        if (asyncInProgress) {
            throw new IllegalStateException("Another billing operation is in progress.");
        }
        asyncInProgress = true;
    }

    public void cancelAsyncOperation() {
        asyncInProgress = false;
    }

    /**
     * No store activity is ever started, so no activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Drops results not yet delivered.
     */
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        setupDone = false;
        asyncInProgress = false;
    }
}
