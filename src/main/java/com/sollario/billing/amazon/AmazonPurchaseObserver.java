/*
 * Adapts the Amazon SDK's BasePurchasingObserver callbacks to three optional single-method
 * listeners: purchase updates, user id and purchase responses. Each override passes the SDK
 * response object unchanged to its listener if one is set, and drops it otherwise. A response that
 * arrives before its setter has been called is lost. Item-data responses are always ignored, and
 * onSdkAvailable only defers to the base class. Each setter replaces the previous listener, so
 * each callback kind has at most one receiver at a time.
 */
package com.sollario.billing.amazon;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;

public class AmazonPurchaseObserver extends BasePurchasingObserver {

    public static final String AMAZON_PREFS_FILE = "amazon_prefs";

    /**
     * All three listener fields start null, and every forwarding method checks them for null
     * before calling.
     */
    private AmazonGetPurchasesInterface getPurchasesInterface;
    private AmazonGetUserInterface getUserInterface;
    private AmazonOnPurchaseResponseInterface amazonOnPurchaseResponseInterface;

    public interface AmazonGetPurchasesInterface {
        void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);
    }

    public interface AmazonGetUserInterface {
        void getUser(GetUserIdResponse getUserIdResponse);
    }

    public AmazonPurchaseObserver(Context context) {
        super(context);
    }

    public void setGetPurchasesInterface(AmazonGetPurchasesInterface getPurchasesInterface) {
        this.getPurchasesInterface = getPurchasesInterface;
    }

    public void setGetUserInterface(AmazonGetUserInterface getUserInterface) {
        this.getUserInterface = getUserInterface;
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
        super.onSdkAvailable(isSandboxMode);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        if(getPurchasesInterface != null) {
            getPurchasesInterface.onPurchaseUpdatesResponse(purchaseUpdatesResponse);
        }
    }

    /**
     * Responses to PurchasingManager.initiateItemDataRequest, which AmazonHelper sends, arrive
     * here and are discarded.
     */
    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
        if (getUserInterface != null) {
            getUserInterface.getUser(getUserIdResponse);
        }
    }


    //Interface to set a listener to pass on data to the purchase response method
    public void setAmazonOnPurchaseResponseInterface(AmazonOnPurchaseResponseInterface amazonOnPurchaseResponseInterface) {
        this.amazonOnPurchaseResponseInterface = amazonOnPurchaseResponseInterface;
    }

    public interface AmazonOnPurchaseResponseInterface {
        void onPurchaseResponse(PurchaseResponse purchaseResponse);
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        if (amazonOnPurchaseResponseInterface != null) {
            amazonOnPurchaseResponseInterface.onPurchaseResponse(purchaseResponse);
        }
    }
}
