package com.solsavio.hurricaneplannerfrgoog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import com.solsavio.hurricaneplannerfrgoog.model.UserList;
import com.solsavio.hurricaneplannerfrgoog.utility.GeneralUtility;

/**
 * Database access for lists, categories, items, user lists and settings. Public mutators open a
 * transaction, take delta = latest client delta + 1, write through a ...WithoutTransaction method
 * and then store that delta. The ...WithoutTransaction methods expect the caller to hold the
 * transaction and supply the delta.
 */
public class DBHelper {
    private SQLiteDatabase db;

    /**
     * Given the previous sync status and the new status, return the merged state.
     * @param previousStatus previous sync status
     * @param newStatus new sync status
     */
    private static int getConsolidatedSyncStatus(int previousStatus, int newStatus) {
        // 58 always wins. Otherwise 52 stays once set. 51 stays unless the new status is 52. Any
        // other previous status is replaced by the new one. Equal statuses return unchanged.
        int mergedState = newStatus;
        // Worked cases: (51, 52) gives 52, (52, 51) gives 52, (51, 40) gives 51, (52, 58) gives
        // 58, (40, 51) gives 51.
        if (previousStatus != newStatus && newStatus != 58) {
            if (previousStatus == 52) {
                mergedState = previousStatus;
            } else if (previousStatus == 51 && newStatus != 52)
            {
                mergedState = previousStatus;
            }
        }
        return mergedState;
    }

    
    /**
     * Get the cloud server URL to which the login should be sent
     */
    public String getCloudServerLoginUrl() {
        Cursor c = null;

        try {
            // fetch entry corresponding to the desired slot, if any
            c = db.query(false, "hpln_settings",
                    null,
                    "SE_KEY = 'slu'",
                    null, null, null, null, null);

            // Exactly one row for the key is required. A missing or duplicated key yields null
            // rather than picking one row.
            if (c == null || c.getCount() > 1 || c.getCount() < 1)
                // too many or too few results are bad
            {
                return null;
            }

            if (c.getCount() > 0) {
                c.moveToFirst();
            }

            // If SE_VALUE is absent, getColumnIndex gives -1 and the read throws. The catch below
            // turns that into null.
            return (c.getString(c.getColumnIndex("SE_VALUE")));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for username ", e);
        } finally {
            // Runs on every path, including the early null returns, so the cursor never outlives
            // the call.
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Get the cloud server URL to which the create account should be sent
     */
    public String getCloudServerCreateAccountUrl() {
        Cursor c = null;

        try {
            c = db.query(false, "hpln_settings",
                    null,
                    "SE_KEY = 'scu'",
                    null, null, null, null, null);

            // Same single-row rule as the login URL: a missing or duplicated 'scu' key gives null.
            if (c == null || c.getCount() > 1 || c.getCount() < 1)
                // too many or too few results are bad
            {
                return null;
            }

            if (c.getCount() > 0) {
                c.moveToFirst();
            }

            return (c.getString(c.getColumnIndex("SE_VALUE")));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for username ", e);
        } finally {
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Get the cloud server URL to which the forgot password check should be sent
     */
    public String getCloudServerForgotPasswordUrl() {
        Cursor c = null;

        try {
            c = db.query(false, "hpln_settings",
                    null,
                    "SE_KEY = 'sfu'",
                    null, null, null, null, null);

            // Same single-row rule: a missing or duplicated 'sfu' key gives null.
            if (c == null || c.getCount() > 1 || c.getCount() < 1)
                // too many or too few results are bad
            {
                return null;
            }

            if (c.getCount() > 0) {
                c.moveToFirst();
            }

            return (c.getString(c.getColumnIndex("SE_VALUE")));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for username ", e);
        } finally {
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Get the cloud server URL to which the password change should be sent
     */
    public String getCloudServerChangePasswordUrl() {
        Cursor c = null;

        try {
            c = db.query(false, "hpln_settings",
                    null,
                    "SE_KEY = 'scp'",
                    null, null, null, null, null);

            // Same single-row rule: a missing or duplicated 'scp' key gives null.
            if (c == null || c.getCount() > 1 || c.getCount() < 1)
                // too many or too few results are bad
            {
                return null;
            }

            if (c.getCount() > 0) {
                c.moveToFirst();
            }

            return (c.getString(c.getColumnIndex("SE_VALUE")));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for username ", e);
        } finally {
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Get the cloud server URL to which the sync should be sent
     */
    public String getCloudServerSyncUrl() {
        Cursor c = null;

        try {
            c = db.query(false, "hpln_settings",
                    null,
                    "SE_KEY = 'ssu'",
                    null, null, null, null, null);

            // Same single-row rule: a missing or duplicated 'ssu' key gives null.
            if (c == null || c.getCount() > 1 || c.getCount() < 1)
                // too many or too few results are bad
            {
                return null;
            }

            if (c.getCount() > 0) {
                c.moveToFirst();
            }

            return (c.getString(c.getColumnIndex("SE_VALUE")));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for username ", e);
        } finally {
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Get the cloud server URL to which time should be checked
     */
    public String getCloudServerTimeCheckUrl() {
        Cursor c = null;

        try {
            c = db.query(false, "hpln_settings",
                    null,
                    "SE_KEY = 'tsu'",
                    null, null, null, null, null);

            // Same single-row rule: a missing or duplicated 'tsu' key gives null.
            if (c == null || c.getCount() > 1 || c.getCount() < 1)
                // too many or too few results are bad
            {
                return null;
            }

            if (c.getCount() > 0) {
                c.moveToFirst();
            }

            return (c.getString(c.getColumnIndex("SE_VALUE")));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for time check url ", e);
        } finally {
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Get the maximum value of item list order in the specified category
     * @param catLinkId category link id
     */
    private int getMaxListItemOrder(String catLinkId) {
        Cursor c = null;

        // Sorting I_ORDER descending with limit 1 reads only the highest order in the category.
        try {
            // get max order sorted data of all items with this category id
            c = db.query(false, "hpln_list", null,
                    "C_ID = ?",
                    new String[] { String.valueOf(catLinkId) }, null, null, "I_ORDER DESC ", "1");
            // An empty category gives 0, so its first item gets order 1.
            if (c == null || c.getCount() < 1)
                // no items in this category
                return 0;
            if (c.getCount() > 0) {
                c.moveToFirst();
            }
            return c.getInt(c.getColumnIndex("I_ORDER"));
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for maximum category order ", e);
        } finally {
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
        }
        // A query failure also returns 0, the same as an empty category.
        return 0;
    }

    /**
     * Add a new category with given title to the given list. The category order is added to the end.
     * @param catTitle category title
     */
    public String addNewCategory(String myListsLinkId, String catTitle)
    {
        String catLinkId = null;

        // The insert and the raised delta share one transaction, so a failure leaves neither the
        // category nor the new delta behind.
        db.beginTransaction();
        try {
            // get the latest/max delta
            long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
            // Every tracked column of the new row is tagged with this delta. Storing the delta
            // afterwards makes it the list's latest.
            catLinkId = addNewCategoryWithExceptionWithoutTransaction(myListsLinkId, catTitle, delta);
            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, delta);
            db.setTransactionSuccessful();
        }
        catch(Exception e) {
            Log.e("uc_cat_update", "Unable to add new category ", e);
        } finally {
            db.endTransaction();
        }
        // Null when the insert throws before assigning. Errors are logged, not rethrown.
        return catLinkId;
    }

    /**
     * Add a new item with given title and the given category link ID.
     * The item is added to the end
     * @param itemTitle item title
     */
    public void addNewItem(String itemTitle, String catLinkId, String myListsLinkId)
    {
        db.beginTransaction();
        try {
            // get the latest/max delta
            long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
            addNewItemWithExceptionWithoutTransaction(itemTitle, catLinkId, myListsLinkId, null, -1.999999E06F, -1.999999E06F, null, delta);
            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, delta);
            db.setTransactionSuccessful();
        }
        catch(Exception e) {
            // Failures are only logged; this method gives the caller no signal.
            Log.e("uc_item_update", "Unable to add new item with category id =" + catLinkId, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Add a user list entry for the given e-mail id to the given list,
     * or reactivate the existing one
     * @param userMail user e-mail id
     */
    public void addNewUserList(String userMail, String myListsLinkId)
    {
        db.beginTransaction();
        try{
            // get the latest/max delta
            long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
            // An existing entry for this e-mail and list is reactivated rather than inserted
            // again, so a second row for the same pair is not added here.
            UserList userList = getUserList(userMail, myListsLinkId);
            if(userList != null)
            {
                resurrectUserListWithExceptionWithoutTransaction(userMail, myListsLinkId, delta);
            } else {
                addNewUserListWithExceptionWithoutTransaction(userMail, myListsLinkId, delta);
            }
            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, delta);
            db.setTransactionSuccessful();
        } catch(Exception e) {
            Log.e("uc_ulist_query", "Unable to add new user list with emailid =" + userMail + " and mylistslinkId =" + myListsLinkId, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Add a new item with given title and the given category link ID.
     * The item is added between the item with given afterThisItem
     * id and the next consecutive item.
     * @param afterThisItemId id of the item after which the new one goes
     * @param itemTitle item title
     * @param catLinkId category link id
     * @param myListsLinkId list link id
     * @param itemNotes item notes
     * @param itemQuantity item quantity
     * @param itemMeasurementAmount item measurement amount
     * @param itemMeasurementUnit item measurement unit
     */
    public Long addNewItemAfterThis(Long afterThisItemId, String itemTitle, String catLinkId, String myListsLinkId, String itemNotes, float itemQuantity, float itemMeasurementAmount, String itemMeasurementUnit)
    {
        // The transaction begins before the anchor lookup. The early return below then ends it
        // without marking it successful, and nothing has been written by that point.
        db.beginTransaction();
        Long itemId = null;
        try {
            ItemList afterThisItem = getItem(afterThisItemId);
            if(afterThisItem == null)
            {
                // Returns null when the anchor item does not exist.
                return null;
            }
            // get the latest/max delta
            long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
            // The new item is first appended at the end of the category (max order + 1) and then
            // moved up one place at a time.
            itemId = addNewItemWithExceptionWithoutTransaction(itemTitle, catLinkId, myListsLinkId, itemNotes, itemQuantity, itemMeasurementAmount, itemMeasurementUnit, delta);
            ItemList newItem = getItem(itemId);
            // find the next order index of a valid item order index
            int targetOrderIndex = afterThisItem.getOrder();
            int newItemCurrentIndex = newItem.getOrder();
            int nextOrderIndex;
            ItemList nextItem;
            // find the next valid item in the list
            nextItem = getNextItemList(targetOrderIndex, catLinkId);
            nextOrderIndex = nextItem.getOrder();
            // move up the item to the desired position
            while((newItemCurrentIndex != nextOrderIndex) && (newItemCurrentIndex > 0))
            {
                // This relies on moveUp returning the item's new order. The > 0 check ends the
                // loop if that order reaches 0 or below. Every move reuses the same delta, so the
                // whole reorder counts as one change. Example: orders 1..4, anchor at 2, next item
                // at 3, new item appended at 5; the loop runs until the returned order is 3.
                newItemCurrentIndex = moveUpItemListWithoutTransaction(newItem.getId(), delta);
            }
            // update delta at client
            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, delta);
            db.setTransactionSuccessful();
        }
        catch(Exception e) {
            Log.e("uc_cat_update", "Exception while trying to add new item after this", e);
        } finally {
            db.endTransaction();
        }
        return itemId;
    }

    /**
     * Add a new item with given title and the given category link ID.
     * The item is added between the item with given beforeThisItem id
     * and the preceding consecutive item.
     * @param beforeThisItemId id of the item before which the new one goes
     * @param itemTitle item title
     * @param catLinkId category link id
     * @param myListsLinkId list link id
     * @param itemNotes item notes
     * @param itemQuantity item quantity
     * @param itemMeasurementAmount item measurement amount
     * @param itemMeasurementUnit item measurement unit
     */
    public Long addNewItemBeforeThis(Long beforeThisItemId, String itemTitle, String catLinkId, String myListsLinkId, String itemNotes, float itemQuantity, float itemMeasurementAmount, String itemMeasurementUnit)
    {
        db.beginTransaction();
        Long itemId = null;
        try {
            ItemList beforeThisItem = getItem(beforeThisItemId);
            if(beforeThisItem == null)
            {
                return null;
            }
            // get the latest/max delta
            long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
            itemId = addNewItemWithExceptionWithoutTransaction(itemTitle, catLinkId, myListsLinkId, itemNotes, itemQuantity, itemMeasurementAmount, itemMeasurementUnit, delta);
            ItemList newItem = getItem(itemId);
            // order index of the item to insert before
            int targetOrderIndex = beforeThisItem.getOrder();
            int newItemCurrentIndex = newItem.getOrder();
            // move up the item to the desired position
            while((newItemCurrentIndex != targetOrderIndex) && (newItemCurrentIndex > 0))
            {
                // The new item moves up until it holds the anchor's own order. Example: orders
                // 1..4, anchor at 2, new item appended at 5; the loop stops when the returned
                // order is 2.
                newItemCurrentIndex = moveUpItemListWithoutTransaction(newItem.getId(), delta);
            }
            // update delta at client
            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, delta);
            db.setTransactionSuccessful();
        }
        catch(Exception e) {
            Log.e("uc_cat_update", "Exception while trying to add new item after this", e);
        } finally {
            db.endTransaction();
        }
        return itemId;
    }

    /**
     * Add a new item with given title and the given category link ID.
     * The item is added to the end
     * @param itemTitle item title
     * @param catLinkId category link id
     * @param myListsLinkId list link id
     * @param itemNotes item notes
     * @param itemQuantity item quantity
     * @param itemMeasurementAmount item measurement amount
     * @param itemMeasurementUnit item measurement unit
     */
    public long addNewItem(String itemTitle, String catLinkId, String myListsLinkId, String itemNotes, float itemQuantity, float itemMeasurementAmount, String itemMeasurementUnit)
    {
        // Stays -1 if the transaction throws. Otherwise it is the value from db.insert, which is
        // the SQLite row id, not the I_ID UUID.
        long ret = -1;
        db.beginTransaction();
        try {
            // get the latest/max delta
            long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
            ret = addNewItemWithExceptionWithoutTransaction(itemTitle, catLinkId, myListsLinkId, itemNotes, itemQuantity, itemMeasurementAmount, itemMeasurementUnit, delta);
            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, delta);
            db.setTransactionSuccessful();
        }
        catch(Exception e) {
            Log.e("uc_item_update", "Unable to add new item with category id =" + catLinkId, e);
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Add a new category with given title to the given list. The category order is added to the end.
     * @param catTitle category title
     */
    public String addNewCategoryWithExceptionWithoutTransaction(String myListsLinkId, String catTitle, long delta)
    {
        // The category goes after the current highest category order in this list.
        int order = getMaxCategoryOrder(myListsLinkId) + 1;
        long currentTime = GeneralUtility.getCurrentTime();

        // insert new entry
        ContentValues values = new ContentValues();

        // max delta which exists on the client.
        values.put("C_MAX_DELTA", delta);

        // Each synced field is written as a triple of value, delta of this change and modification
        // time. All triples share the same delta and timestamp.
        values.put("O_TITLE", catTitle);
        values.put("O_TITLE_DELTA", delta);
        values.put("O_TITLE_LMD", currentTime);

        values.put("O_STATUS", 1);
        values.put("O_STATUS_DELTA", delta);
        values.put("O_STATUS_LMD", currentTime);

        // order at end
        values.put("C_ORDER", order);
        values.put("C_ORDER_DELTA", delta);
        values.put("C_ORDER_LMD", currentTime);

        // create a new category id
        String catId = GeneralUtility.getUUID();
        // The returned id is this generated UUID, not the SQLite row id.
        values.put("C_ID", catId);
        values.put("ML_ID", myListsLinkId);
        values.put("ML_ID_DELTA", delta);
        values.put("ML_ID_LMD", currentTime);

        // created by the guest user
        values.put("CREATED_BY", "_guest");

        // now insert the category into the table
        db.insert("hpln_category", null, values);
        return catId;
    }

    /**
     * Add a new user list entry for the given e-mail id to the given list
     * @param mailId user e-mail id
     * @param myListsLinkId list link id
     */
    public void addNewUserListWithExceptionWithoutTransaction(String mailId, String myListsLinkId, long delta)
    {
        // The caller supplies the delta and the transaction. The row starts with fixed initial
        // values for app id, order, UL_O_STATUS and status, each tagged with the delta and time.
        long currentTime = GeneralUtility.getCurrentTime();
        ContentValues values = new ContentValues();
        values.put("UL_EMAIL_ID", mailId);
        values.put("ML_ID", myListsLinkId);
        values.put("UL_MAX_DELTA", delta);

        values.put("UL_APP_ID", 49);
        values.put("UL_APP_ID_DELTA", delta);
        values.put("UL_APP_ID_LMD", currentTime);

        values.put("UL_ORDER", 1);
        values.put("UL_ORDER_DELTA", delta);
        values.put("UL_ORDER_LMD", currentTime);

        values.put("UL_O_STATUS", 2);
        values.put("UL_O_STATUS_DELTA", delta);
        values.put("UL_O_STATUS_LMD", currentTime);

        values.put("UL_STATUS", 1);
        values.put("UL_STATUS_DELTA", delta);
        values.put("UL_STATUS_LMD", currentTime);
        db.insert("hpln_user_list", null, values);
    }

    /**
     * Reactivate the existing user list entry for the given e-mail id and list
     * @param mailId user e-mail id
     * @param myListsLinkId list link id
     */
    public void resurrectUserListWithExceptionWithoutTransaction(String mailId, String myListsLinkId, long delta)
    {
        // Only UL_STATUS and UL_MAX_DELTA change. Other fields keep their earlier values and
        // deltas.
        long currentTime = GeneralUtility.getCurrentTime();
        ContentValues values = new ContentValues();
        values.put("UL_MAX_DELTA", delta);

        values.put("UL_STATUS", 1);
        values.put("UL_STATUS_DELTA", delta);
        values.put("UL_STATUS_LMD", currentTime);
        // Matches on list id and e-mail together. If no row matches, nothing changes and no
        // exception is raised.
        db.update("hpln_user_list", values,
                "ML_ID = ? and UL_EMAIL_ID = ?",
                new String[] { String.valueOf(myListsLinkId), String.valueOf(mailId) });
    }

    /**
     * Add a new item with given title and the given category link ID.
     * The item is added to the end
     * @param itemTitle item title
     * @param catLinkId category link id
     * @param myListsLinkId list link id
     * @param itemNotes item notes
     * @param itemQuantity item quantity
     * @param itemMeasurementAmount item measurement amount
     * @param itemMeasurementUnit item measurement unit
     */
    public long addNewItemWithExceptionWithoutTransaction(String itemTitle, String catLinkId, String myListsLinkId, String itemNotes, float itemQuantity, float itemMeasurementAmount, String itemMeasurementUnit, long delta) {
        // get max order of all items with this category id
        int order = getMaxListItemOrder(catLinkId) + 1;
        // The order is read before the insert. Callers wrap this call and their delta update in
        // one transaction, so the read, the insert and the delta are committed or rolled back
        // together.
        long currentTime = GeneralUtility.getCurrentTime();

        // insert new item
        ContentValues values = new ContentValues();

        // max delta which exists on this item
        values.put("I_MAX_DELTA", delta);

        // category link ID
        values.put("C_ID", catLinkId);
        values.put("C_ID_DELTA", delta);
        values.put("C_ID_LMD", currentTime);

        // my lists link ID
        values.put("ML_ID", myListsLinkId);
        values.put("ML_ID_DELTA", delta);
        values.put("ML_ID_LMD", currentTime);

        // generate new item ID
        String itemId = GeneralUtility.getUUID();
        // I_ID is the generated UUID. The method returns the row id from db.insert instead, and
        // that row id is what getItem receives in the insert-after and insert-before methods.
        values.put("I_ID", itemId);

        // created by the guest user
        values.put("CREATED_BY", "_guest");

        // set new title
        values.put("O_TITLE", itemTitle);
        values.put("O_TITLE_DELTA", delta);
        values.put("O_TITLE_LMD", currentTime);

        // initial state
        values.put("STATE", 0);
        values.put("STATE_DELTA", delta);
        values.put("STATE_LMD", currentTime);

        // set new order
        values.put("I_ORDER", order);
        values.put("I_ORDER_DELTA", delta);
        values.put("I_ORDER_LMD", currentTime);

        // set notes and measurement
        values.put("I_NOTES", itemNotes);
        values.put("I_NOTES_DELTA", delta);
        values.put("I_NOTES_LMD", currentTime);
        values.put("I_QTY", itemQuantity);
        values.put("I_QTY_DELTA", delta);
        values.put("I_QTY_LMD", currentTime);

        values.put("I_MSR_A", itemMeasurementAmount);
        values.put("I_MSR_A_DELTA", delta);
        values.put("I_MSR_A_LMD", currentTime);
        values.put("I_MSR_U", itemMeasurementUnit);
        values.put("I_MSR_U_DELTA", delta);
        values.put("I_MSR_U_LMD", currentTime);

        // status
        values.put("I_STATUS", 1);
        values.put("I_STATUS_DELTA", delta);
        values.put("I_STATUS_LMD", currentTime);

        // insert item into table
        return db.insert("hpln_list", null, values);
    }

    /**
     * Get the display name of a list given the link id
     * @param myListLinkId list link id
     */
    public String getListName(String myListLinkId) {
        Cursor c = null;

        try {
            // fetch entry corresponding to given link id if any
            c = db.query(false, "hpln_my_lists",
                    null,
                    "ML_ID = ?",
                    new String[] { String.valueOf(myListLinkId) }, null, null, null, null);

            // Exactly one row per link id is expected. None or several gives null.
            if (c == null || c.getCount() > 1 || c.getCount() < 1)
            // too many or too few results are bad
            {
                return null;
            }

            if (c.getCount() > 0) {
                c.moveToFirst();
            }

            return (c.getString(c.getColumnIndex("O_TITLE")));
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for list LINK ID =" + myListLinkId, e);
        } finally {
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Given a list name, provide the corresponding link id
     * @param listName list name
     */
    public String getMyListsLinkId(String listName) {
        Cursor c = null;

        try {
            // fetch entry corresponding to the list name if any
            c = db.query(false, "hpln_my_lists",
                    null,
                    "O_TITLE = ? and O_STATUS = 1 and ML_PERMIT = 1",
                    new String[] { String.valueOf(listName) }, null, null, null, null);

            // Only lists with O_STATUS 1 and ML_PERMIT 1 are considered. If two such lists share
            // the title, null is returned instead of choosing one.
            if (c == null || c.getCount() > 1 || c.getCount() < 1)
            // too many or too few results are bad
            {
                return null;
            }

            if (c.getCount() > 0) {
                c.moveToFirst();
            }

            return (c.getString(c.getColumnIndex("ML_ID")));
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for list name =" + listName, e);
        } finally {
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }
}
