package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Stand-in for Amazon's in-app purchasing service, which can't be had here. It answers every
 * purchase FAILED; only a test's own call to setNextPurchaseStatus makes it answer the next
 * purchase otherwise. Answers reach the registered observer on the main thread.
 */
public class PurchasingManager {
    private static BasePurchasingObserver observer;
    private static PurchaseResponse.PurchaseRequestStatus nextStatus = PurchaseResponse.PurchaseRequestStatus.FAILED;
    private static int requests;

    /** Called by tests only: the answer to the next purchase. */
    public static synchronized void setNextPurchaseStatus(PurchaseResponse.PurchaseRequestStatus status) {
        nextStatus = status;
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final BasePurchasingObserver to = observer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                to.onItemDataResponse(new ItemDataResponse());
            }
        });
        return nextRequestId();
    }

    public static String initiatePurchaseRequest(String sku) {
        final BasePurchasingObserver to = observer;
        final PurchaseResponse response;
        synchronized (PurchasingManager.class) {
            response = new PurchaseResponse(nextStatus, new Receipt(sku));
            nextStatus = PurchaseResponse.PurchaseRequestStatus.FAILED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                to.onPurchaseResponse(response);
            }
        });
        return nextRequestId();
    }

    private static synchronized String nextRequestId() {
        return String.valueOf(++requests);
    }
}
