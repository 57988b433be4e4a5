// Stand-in for the store's in-app billing service (Google's Market app), which can't be had here.
// It says billing is supported and answers every purchase as cancelled by the user. Only a test's
// own call to payNextPurchase() makes it answer the next purchase as paid.
package com.android.vending.billing;

public class MarketBillingService {
    private static boolean payNext;

    /** Called by tests only: the next purchase is paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    public static boolean isBillingSupported() {
        return true;
    }

    /** Answers whether the buyer paid for the product (true) or cancelled the purchase (false). */
    public static synchronized boolean purchase(String productId) {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }
}
