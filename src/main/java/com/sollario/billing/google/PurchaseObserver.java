/*
 * Base class for billing listeners. ResponseHandler calls the package-private post methods, and
 * each of these wraps its arguments in a Runnable and posts it to the handler given at
 * construction. The abstract callbacks therefore run later on that handler's thread, never inside
 * the post call itself.
 */
package com.sollario.billing.google;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers. ResponseHandler calls the post methods from whatever thread the
 * answer came on; the callbacks run on the observer's handler.
 */
public abstract class PurchaseObserver {
    private final Handler mHandler;

    /**
     * The activity argument is not kept. Only the handler decides where the callbacks run, so a
     * handler created on the main thread makes them run there.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

    /**
     * The parameters are final so the anonymous Runnable can capture them; their values are read
     * when the Runnable runs.
     */
    void postBillingSupported(final boolean supported) {
        mHandler.post(new Runnable() {
            public void run() {
                onBillingSupported(supported);
            }
        });
    }

    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload) {
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
            }
        });
    }

    void postRequestPurchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}
