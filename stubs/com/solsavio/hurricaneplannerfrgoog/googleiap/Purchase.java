/*
 * STAND-IN for the Google Play in-app billing service: one purchase of a sku.
 */
package com.solsavio.hurricaneplannerfrgoog.googleiap;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final long purchaseTime;
    private final String developerPayload;

    /**
     * Fields are given directly; the library's Purchase parses them from purchase JSON with a
     * signature.
     */
    public Purchase(String sku, String orderId, long purchaseTime, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
