/*
 * Launcher activity that ties together two shared helpers, DBHelper and SolsavioPurchasingHelper,
 * each fetched through a static getter instead of being kept in a field. onCreate prepares them in
 * a fixed order and then binds the lists cursor. onActivityResult offers results to the purchasing
 * helper first. onDestroy releases the cursor, then billing, then the database, and the
 * IPurchaseableActivity callbacks hand purchase outcomes back to the same helper.
 */
package com.solsavio.hurricaneplannerfrgoog;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;

import com.solsavio.hurricaneplannerfrgoog.db.DBHelper;
import com.solsavio.hurricaneplannerfrgoog.iap.IPurchaseableActivity;
import com.solsavio.hurricaneplannerfrgoog.iap.SolsavioPurchasingHelper;

/**
 * The launcher screen. It opens the database (created or upgraded on the way, with the factory
 * lists on a first start), reads the stored purchase status, sets up billing and shows the active
 * lists by title.
 */
public class MyListsActivity extends ListActivity implements IPurchaseableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The purchase status is populated before billing is initialized, and both happen before
        // the list is bound.
        DBHelper dbHelper = DBHelper.getDBHelper(this);
        dbHelper.populateGoogleIAPPurchaseStatus();
        SolsavioPurchasingHelper.getSolsavioPurchasingHelper(this).initializeFirstTime();
        // Each row shows the cursor's O_TITLE column in android.R.id.text1. Flags 0 turns off
        // automatic requery and content observing. CursorAdapter also needs an _id column in the
        // cursor.
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
                dbHelper.getAllListsCursorInSortedOrder(), new String[] { "O_TITLE" },
                new int[] { android.R.id.text1 }, 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SolsavioPurchasingHelper purchasingHelper = SolsavioPurchasingHelper.getSolsavioPurchasingHelper(this);
        // The helper returns true when it consumed the result, and only other results reach the
        // default handling.
        if (!purchasingHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // closes the lists cursor before the database
        ((CursorAdapter) getListAdapter()).changeCursor(null);
        // Billing is torn down before DBHelper.cleanup, and both run after the adapter has dropped
        // its cursor.
        SolsavioPurchasingHelper.getSolsavioPurchasingHelper(this).destroy();
        DBHelper.cleanup();
        super.onDestroy();
    }

    /**
     * Lets the purchasing code reach this screen as an Activity through IPurchaseableActivity.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Both outcome callbacks hand the result straight back to the shared purchasing helper.
     */
    public void onPurchaseSuccess() {
        SolsavioPurchasingHelper.getSolsavioPurchasingHelper(this).invokeOnPurchaseSuccess();
    }

    public void onPurchaseFail() {
        SolsavioPurchasingHelper.getSolsavioPurchasingHelper(this).invokeOnPurchaseFailed();
    }

    public void onUserPreviouslyBoughtUpgrade() {
        // the purchasing helper has already recorded the purchase
    }
}
