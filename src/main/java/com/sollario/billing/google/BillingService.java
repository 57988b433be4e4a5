/*
 * Runs each billing request synchronously against MarketBillingService and reports the outcome
 * through ResponseHandler's static methods before returning, which posts callbacks to any
 * registered observer. Requests need setContext first. After unbind, every request returns false
 * and reports nothing.
 */
package com.sollario.billing.google;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

/**
 * Sends billing requests to the store and hands its answers to ResponseHandler. Each request
 * method returns whether the request was sent, which it is not once the service is unbound.
 */
public class BillingService {
    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean checkBillingSupported() {
        if (mContext == null) {
            return false;
        }
        // The support result goes to ResponseHandler, not to the caller; returning true only means
        // the check ran.
        ResponseHandler.checkBillingSupportedResponse(MarketBillingService.isBillingSupported());
        return true;
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        if (mContext == null) {
            return false;
        }
        RequestPurchase request = new RequestPurchase(productId);
        // On success the response code is reported before the purchase, so the observer gets
        // RESULT_OK first and then the state change with the new quantity. developerPayload is
        // only passed through to that callback.
        if (MarketBillingService.purchase(productId)) {
            ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
            ResponseHandler.purchaseResponse(mContext, Consts.PurchaseState.PURCHASED, productId, System.currentTimeMillis(), developerPayload);
        } else {
            // A refused purchase writes nothing to the purchase database.
            ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_USER_CANCELED);
        }
        return true;
    }

    /**
     * The store restores only managed items; every product of this app is unmanaged, so there is
     * nothing to restore and the request is done at once.
     */
    public boolean restoreTransactions() {
        if (mContext == null) {
            return false;
        }
        ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
        return true;
    }

    public void unbind() {
        mContext = null;
    }

    public static class RequestPurchase {
        public final String mProductId;

        public RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public static class RestoreTransactions {
    }
}
