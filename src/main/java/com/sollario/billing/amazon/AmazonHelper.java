/*
 * Wraps the Amazon in-app purchasing SDK for a set of SKUs. The constructor registers an observer
 * with PurchasingManager, requests item data for the SKUs, and sends every purchase response to
 * the BillingListener given to setListener. A SUCCESSFUL status reports finished(true), and any
 * other status reports failed(). The listener must therefore be set before a purchase response can
 * arrive. destroy drops both the observer reference and the listener.
 */
package com.sollario.billing.amazon;

import android.content.Context;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.sollario.billing.PS_BillingManager;

import java.util.Set;

public class AmazonHelper {

    private AmazonPurchaseObserver amazonPurchaseObserver;
    private Set<String> skus;
    private PS_BillingManager.BillingListener listener;

    public AmazonHelper(Context context, Set<String> skus) {
        this.skus = skus;
        amazonPurchaseObserver = new AmazonPurchaseObserver(context);
        PurchasingManager.registerObserver(amazonPurchaseObserver);
        PurchasingManager.initiateItemDataRequest(this.skus);

        // The handler reads the listener field only when a response arrives, so a listener swapped
        // in later through setListener receives all later responses.
        amazonPurchaseObserver.setAmazonOnPurchaseResponseInterface(new AmazonPurchaseObserver.AmazonOnPurchaseResponseInterface() {
            @Override
            public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
                PurchaseResponse.PurchaseRequestStatus purchaseRequestStatus = purchaseResponse.getPurchaseRequestStatus();

                // The SKU is read from the receipt but does not reach the listener, which only
                // learns whether the purchase succeeded.
                if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
                    String sku = purchaseResponse.getReceipt().getSku();
                    listener.finished(true);
                } else {
                    listener.failed();
                }
            }
        });
    }

    public void destroy() {
        amazonPurchaseObserver = null;
        listener = null;
    }

    public void setListener(PS_BillingManager.BillingListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the stored SKUs and sends a new item-data request. The observer ignores item-data
     * responses, so this call has no other effect here.
     */
    public void setItems(Set<String> skus) {
        this.skus = skus;
        PurchasingManager.initiateItemDataRequest(this.skus);
    }
}
