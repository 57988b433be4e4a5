/*
 * Enum values shared by BillingService, ResponseHandler and PurchaseObserver. PurchaseDatabase
 * raises a quantity only for PURCHASED.
 */
package com.sollario.billing.google;

/**
 * Codes of the in-app billing conversation between BillingService and the store.
 */
public class Consts {

    /**
     * The store's answer to a request: sent and done, or dismissed by the user.
     */
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED
    }

    /**
     * The state the store reports for a purchased item.
     */
    public enum PurchaseState {
        PURCHASED
    }
}
