// Stand-in for Amazon's in-app purchasing service, which can't be had here. It answers every
// purchase FAILED; only a test's own call to setNextPurchaseStatus makes it answer the next
// purchase otherwise. Answers reach the registered observer on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class PurchasingManager {
    private static BasePurchasingObserver observer;
    private static PurchaseResponse.PurchaseRequestStatus nextStatus = PurchaseResponse.PurchaseRequestStatus.FAILED;

    /** Called by tests only: the answer to the next purchase. */
    public static synchronized void setNextPurchaseStatus(PurchaseResponse.PurchaseRequestStatus status) {
        nextStatus = status;
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    /**
     * The skus are ignored, an empty answer is posted and no request id is returned, unlike
     * Amazon's SDK, which returns one.
     */
    public static void initiateItemDataRequest(Set<String> skus) {
        final BasePurchasingObserver to = observer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                to.onItemDataResponse(new ItemDataResponse());
            }
        });
    }

    public static void initiatePurchaseRequest(String sku) {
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
    }
}
