/*
 * STAND-IN for the Google Play in-app billing service (not the real bridge to it, which cannot be
 * had here). It answers as the billing service does for an account that has bought nothing: setup
 * succeeds, the inventory is empty and a purchase flow ends unpaid. Only a test's own call to
 * addPurchase gives it a purchase; then the inventory reports it and a purchase flow for its sku
 * succeeds with it.
 */
package com.solsavio.hurricaneplannerfrgoog.googleiap;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** What the billing service holds as bought by this account. */
    private static final Inventory purchases = new Inventory();

    private int purchaseRequestCode;
    private String purchaseSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Both arguments are ignored; the library's helper keeps the key to verify purchase
     * signatures.
     */
    public IabHelper(Activity activity, String base64PublicKey) {
    }

    /** For tests only: the account has bought this purchase. */
    public static void addPurchase(Purchase purchase) {
        purchases.addPurchase(purchase);
    }

    /** For tests only: the account has bought nothing. */
    public static void clearPurchases() {
        purchases.clear();
    }

    /**
     * Answers at once on the caller's thread; the library binds to the billing service and answers
     * later.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Answers synchronously and ignores querySkuDetails; the library queries on a background
     * thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                purchases.copy());
    }

    /**
     * The billing screen's answer comes back as the activity result for requestCode: OK when the
     * account holds a purchase of the sku, cancelled when not. It is delivered from the main
     * looper unless the activity forwards it to handleActivityResult first.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String developerPayload) {
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        final int resultCode = purchases.getPurchase(sku) != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                handleActivityResult(purchaseRequestCode, resultCode, null);
            }
        });
    }

    /**
     * Ends the purchase flow waiting for requestCode and returns true; returns false when none
     * waits for it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // data is ignored; the library parses and verifies the returned intent and reports an
        // error when it is null.
        Purchase purchase = purchases.getPurchase(purchaseSku);
        if (resultCode == Activity.RESULT_OK && purchase != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "Not purchased: " + purchaseSku), null);
        }
        return true;
    }

    public void dispose() {
        purchaseListener = null;
    }
}
