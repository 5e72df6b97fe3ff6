/*
 * Callbacks and host Activity that the purchase helper uses to report billing outcomes.
 */
package com.solsavio.hurricaneplannerfrgoog.iap;

import android.app.Activity;

public interface IPurchaseableActivity {
	public Activity getActivity();
	public void onPurchaseSuccess();
	public void onPurchaseFail();
	public void onUserPreviouslyBoughtUpgrade();
}
