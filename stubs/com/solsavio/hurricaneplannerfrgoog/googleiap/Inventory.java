/*
 * STAND-IN for the Google Play in-app billing service: the purchases an account holds, by sku.
 */
package com.solsavio.hurricaneplannerfrgoog.googleiap;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds purchases only; unlike the library's Inventory, it keeps no SKU details.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void clear() {
        purchases.clear();
    }

    Inventory copy() {
        Inventory copy = new Inventory();
        copy.purchases.putAll(purchases);
        return copy;
    }
}
