// Stand-in for the Play store billing client's purchase (Purchase of the billing samples).
package com.quaretix.selfiecamera.app.billing.util;

public class PurchaseRecord {
    private final String sku;

    public PurchaseRecord(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
