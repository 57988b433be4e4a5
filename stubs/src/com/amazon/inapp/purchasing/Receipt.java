// Stand-in for Amazon's purchase receipt: the sku bought.
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;

    Receipt(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
