/*
 * Static relay holding at most one observer. register replaces any earlier observer, and
 * unregister clears it only when passed that same object, so an old observer's unregister cannot
 * drop a newer one. With no observer every answer is dropped, except that a purchase is still
 * recorded in the database.
 */
package com.sollario.billing.google;

import android.content.Context;

/**
 * Passes the store's answers from BillingService to the registered PurchaseObserver and records
 * purchased items in the PurchaseDatabase.
 */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    /**
     * The methods synchronize on the class, so reading the observer and posting to it cannot
     * interleave with register or unregister.
     */
    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    public static synchronized void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postBillingSupported(supported);
        }
    }

    public static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
        }
    }

    public static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
        }
    }

    /**
     * Records the purchase, then tells the observer the item's new state and owned quantity.
     */
    public static void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String productId, long purchaseTime, String developerPayload) {
        // Database work runs outside the class lock, so register and other responses are not held
        // up by storage. Only the observer lookup and the post are locked.
        PurchaseDatabase db = new PurchaseDatabase(context);
        int quantity = db.updatePurchase(productId, purchaseState);
        db.close();
        synchronized (ResponseHandler.class) {
            if (sPurchaseObserver != null) {
                sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
            }
        }
    }
}
