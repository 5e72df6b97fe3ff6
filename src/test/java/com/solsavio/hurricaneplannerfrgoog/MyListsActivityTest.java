/*
 * Robolectric tests that start the launcher activity and drive the upgrade flow through
 * SolsavioPurchasingHelper, with IabHelper holding the purchases the billing side reports. The
 * purchase status lives in the static Constants.GOOGLE_IAP_STATUS and the purchase record in
 * hpln_settings, so tests check both, and stop() resets this shared state after every test. A
 * purchase counts only when its payload is Constants.DEVELOPER_LOAD.
 */
package com.solsavio.hurricaneplannerfrgoog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import com.solsavio.hurricaneplannerfrgoog.db.DBHelper;
import com.solsavio.hurricaneplannerfrgoog.db.DbTestBase;
import com.solsavio.hurricaneplannerfrgoog.googleiap.IabHelper;
import com.solsavio.hurricaneplannerfrgoog.googleiap.Purchase;
import com.solsavio.hurricaneplannerfrgoog.iap.SolsavioPurchasingHelper;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, and the in-app upgrade through the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MyListsActivityTest {
    /**
     * Kept so stop() can destroy whatever activity a test started; a test that destroys it itself
     * sets it to null to avoid a second destroy.
     */
    private ActivityController<MyListsActivity> controller;

    private MyListsActivity start() {
        // setup() runs the create, start and resume steps before returning, so the startup
        // purchase check has already settled the status.
        controller = Robolectric.buildActivity(MyListsActivity.class).setup();
        return controller.get();
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
        // Purchases, the status and DOODLY_APP are statics and the database outlives the activity,
        // so without these resets one test's purchase would show up in the next.
        DBHelper.cleanup();
        IabHelper.clearPurchases();
        Constants.GOOGLE_IAP_STATUS = Constants.GOOGLE_IAP_UNKNOWN;
        Constants.DOODLY_APP = null;
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    /** Offers the upgrade and accepts it; returns the offer dialog. The billing service answers. */
    private AlertDialog acceptUpgrade() {
        SolsavioPurchasingHelper.getSolsavioPurchasingHelper().invokePurchaseOption();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upgrade", title(offer));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread, so the dialog the flow ends in is
        // already shown when the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return offer;
    }

    private static List<String> purchaseRecord(Activity activity) {
        // A recorded purchase is one value: the order id and the long given to Purchase joined by
        // a comma, such as "order-1,1234".
        return DbTestBase.sql(activity, "SELECT SE_VALUE FROM hpln_settings WHERE SE_KEY = ?", Constants.GOOGLE_IAP_SKU);
    }

    @Test
    public void startShowsTheFactoryLists() {
        // Reads the rows laid out after setup; a fresh database holds the two factory lists in
        // this order, and with no purchase the status settles on purchasable.
        ListView list = start().getListView();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(((TextView) list.getChildAt(i)).getText()).append('\n');
        }
        System.out.print(shown);
        assertEquals("Help\nHurricane Plan\n", shown.toString());
        assertEquals(Constants.GOOGLE_IAP_NOT_PURCHASED_AVAILABLE_FOR_PURCHASE, Constants.GOOGLE_IAP_STATUS);
    }

    @Test
    public void unpaidPurchaseEndsInTheFailedDialog() {
        start();
        acceptUpgrade();
        assertEquals("Purchase failed", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(Constants.GOOGLE_IAP_NOT_PURCHASED_AVAILABLE_FOR_PURCHASE, Constants.GOOGLE_IAP_STATUS);
    }

    @Test
    public void withoutBillingTheUnavailableDialogShows() {
        start();
        // Set after start, so it overrides what the startup check settled on and the offer leads
        // to the unavailable dialog.
        Constants.GOOGLE_IAP_STATUS = Constants.GOOGLE_IAP_NOT_PURCHASED_NOT_AVAILABLE_FOR_PURCHASE;
        acceptUpgrade();
        assertEquals("Upgrade unavailable", title(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void boughtUpgradeIsRecorded() {
        MyListsActivity activity = start();
        IabHelper.addPurchase(new Purchase(Constants.GOOGLE_IAP_SKU, "order-1", 1234L, Constants.DEVELOPER_LOAD));
        AlertDialog offer = acceptUpgrade();
        assertEquals(Constants.GOOGLE_IAP_PURCHASED, Constants.GOOGLE_IAP_STATUS);
        assertEquals(Arrays.asList("order-1,1234"), purchaseRecord(activity));
        // Success shows no further dialog: the accepted offer stays the latest one.
        assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void earlierPurchaseIsFoundAtStartAndKeptAcrossStarts() {
        IabHelper.addPurchase(new Purchase(Constants.GOOGLE_IAP_SKU, "order-2", 99L, Constants.DEVELOPER_LOAD));
        MyListsActivity activity = start();
        assertEquals(Constants.GOOGLE_IAP_PURCHASED, Constants.GOOGLE_IAP_STATUS);
        assertEquals(Arrays.asList("order-2,99"), purchaseRecord(activity));

        // Destroying, clearing IabHelper and resetting the status leave only the stored record,
        // yet the second start still reports purchased, and a purchased user gets no offer dialog
        // at all.
        controller.destroy();
        IabHelper.clearPurchases();
        Constants.GOOGLE_IAP_STATUS = Constants.GOOGLE_IAP_UNKNOWN;
        start();
        assertEquals(Constants.GOOGLE_IAP_PURCHASED, Constants.GOOGLE_IAP_STATUS);
        SolsavioPurchasingHelper.getSolsavioPurchasingHelper().invokePurchaseOption();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void purchaseWithAnotherPayloadIsRefused() {
        // A payload other than DEVELOPER_LOAD is ignored both at start and in the purchase flow,
        // so nothing is recorded.
        IabHelper.addPurchase(new Purchase(Constants.GOOGLE_IAP_SKU, "order-3", 5L, "someone else"));
        MyListsActivity activity = start();
        assertEquals(Constants.GOOGLE_IAP_NOT_PURCHASED_AVAILABLE_FOR_PURCHASE, Constants.GOOGLE_IAP_STATUS);
        acceptUpgrade();
        assertEquals("Purchase failed", title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(0, purchaseRecord(activity).size());
    }

    @Test
    public void billingResultIsForwardedAndTeardownDropsTheFlow() {
        MyListsActivity activity = start();
        IabHelper.addPurchase(new Purchase(Constants.GOOGLE_IAP_SKU, "order-4", 7L, Constants.DEVELOPER_LOAD));
        SolsavioPurchasingHelper helper = SolsavioPurchasingHelper.getSolsavioPurchasingHelper();
        helper.displayPurchaseOption();
        // displayPurchaseOption skips the offer; the cancelled result passed to onActivityResult
        // reaches the flow and fails it even though a valid purchase waits in IabHelper.
        activity.onActivityResult(Constants.REQUEST_FROM_GOOGLE_IAP_SCREEN, Activity.RESULT_CANCELED, null);
        assertEquals("Purchase failed", title(ShadowAlertDialog.getLatestAlertDialog()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, purchaseRecord(activity).size());

        helper.displayPurchaseOption();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        // Destroying while a second flow is pending drops it: after idling no newer dialog appears
        // and nothing is recorded.
        controller.destroy();
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failed, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, purchaseRecord(activity).size());
    }
}
