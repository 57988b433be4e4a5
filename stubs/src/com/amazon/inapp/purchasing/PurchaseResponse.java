// Stand-in for Amazon's answer to a purchase request: its status and the receipt of the item.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

    public enum PurchaseRequestStatus {
        /**
         * Amazon's enum also has INVALID_SKU and ALREADY_ENTITLED.
         */
        SUCCESSFUL, FAILED
    }

    private final PurchaseRequestStatus status;
    private final Receipt receipt;

    PurchaseResponse(PurchaseRequestStatus status, Receipt receipt) {
        this.status = status;
        this.receipt = receipt;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
