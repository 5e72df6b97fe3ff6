package com.solsavio.hurricaneplannerfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solsavio.hurricaneplannerfrgoog.R;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import com.solsavio.hurricaneplannerfrgoog.model.UserList;
import com.solsavio.hurricaneplannerfrgoog.utility.GeneralUtility;
import java.io.FileReader;
import java.util.Date;

public class DBHelper {

    private final DBOpenHelper dbOpenHelper;
    private SQLiteDatabase db;

    /**
     * Copies an item into the same category and list, then moves the copy up so it sits right
     * after the original. All steps share one transaction. Any exception ends it without marking
     * it successful, so nothing written through db here is kept. Returns false when the source id
     * is not found or any step throws.
     */
    public boolean duplicateItem(Long itemIdToDuplicate) {
        db.beginTransaction();
        try {
            ItemList oldItemList = getItem(itemIdToDuplicate);
            if (null == oldItemList) {
                return false;
            }
            String categoryLinkId = oldItemList.getCategoryLinkId();
            String myListsLinkId = oldItemList.getMyListsLinkId();
            String currentNameOfItem = oldItemList.getTitle();
            // No uniqueness check is made. Duplicating "Water" gives "Water Copy", and duplicating
            // that gives "Water Copy Copy".
            String newNameOfItem = currentNameOfItem + " Copy";
            long newItemId = addNewItem(newNameOfItem, categoryLinkId,
                    myListsLinkId,
                    oldItemList.getNotes(),
                    oldItemList.getQuantity(),
                    oldItemList.getMeasurementAmount(),
                    oldItemList.getMeasurementUnit());
            ItemList newItemList = getItem(Long.valueOf(newItemId));
            int oldItemOrder = oldItemList.getOrder();
            int newItemOrder = newItemList.getOrder();

            // A null result throws inside the try. The method then logs, rolls back and returns
            // false.
            ItemList nextItemList = getNextItemList(oldItemOrder, categoryLinkId);
            int nextItemOrder = nextItemList.getOrder();

            // The delta comes from the list of the following item, not the list of the copy.
            // Example: if that list's latest client delta is 41, every move is stamped 42 and 42
            // is stored afterwards.
            long moveDelta = getCurrentLatestClientDelta(nextItemList.getMyListsLinkId());
            moveDelta++;

            // Move the copy up until it sits right after the original item
            while (newItemOrder != nextItemOrder && newItemOrder > 0) {
                // Each call returns the copy's new order, and the loop stops as soon as that order
                // equals the order of the item that followed the original, or drops to zero or
                // below. Every step is stamped with the same moveDelta, so the whole move reads as
                // a single change.
                newItemOrder = moveUpItemListWithoutTransaction(newItemList
                    .getId(), moveDelta);
            }

            // This is written once after the loop, even when the loop never ran, so the list's
            // next change starts at moveDelta + 1.
            updateCurrentLatestClientDeltaWithoutTransaction(nextItemList
                    .getMyListsLinkId(), moveDelta);

            db.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            Log.e("uc_cat_update",
                    "Exception while trying to duplicate category = ", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Both rows are inserted, never updated. Calling this while a password row already exists adds
     * duplicate 'p_p' and 'l_a' rows. getLastAccessed then returns -1 because it needs exactly one
     * 'l_a' row. The two inserts are not in a transaction, so the first can remain if the second
     * fails.
     */
    public void insertPersonalPassword(String hashedPassword) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_KEY", "p_p");
            values.put("SE_VALUE", hashedPassword);
            db.insert("hpln_settings", null, values);
            ContentValues lastAccessedValues = new ContentValues();
            lastAccessedValues.put("SE_KEY", "l_a");
            lastAccessedValues.put("SE_VALUE", new Date().getTime());
            db.insert("hpln_settings", null, lastAccessedValues);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to insert password", e);
        }
    }

    /**
     * Each value is applied only when GeneralUtility.isValid accepts it, and the others keep their
     * stored values. Keys without an existing row are not created. Only the interval is trimmed.
     * All updates commit together or not at all.
     */
    public void updateCloudSettings(String timeCheckInterval, String timeCheckURL, String syncURL,
            String changePasswordURL, String createAccountURL, String forgotPasswordURL, String loginURL) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            if (GeneralUtility.isValid(timeCheckInterval)) {
                values.put("SE_VALUE", timeCheckInterval.trim());
                db.update("hpln_settings", values, "SE_KEY = 'ts_i'", null);
            }
            if (GeneralUtility.isValid(timeCheckURL)) {
                ContentValues urlValues = new ContentValues();
                urlValues.put("SE_VALUE", timeCheckURL);
                db.update("hpln_settings", urlValues, "SE_KEY = 'tsu'", null);
            }
            if (GeneralUtility.isValid(syncURL)) {
                ContentValues urlValues = new ContentValues();
                urlValues.put("SE_VALUE", syncURL);
                db.update("hpln_settings", urlValues, "SE_KEY = 'ssu'", null);
            }
            if (GeneralUtility.isValid(changePasswordURL)) {
                ContentValues urlValues = new ContentValues();
                urlValues.put("SE_VALUE", changePasswordURL);
                db.update("hpln_settings", urlValues, "SE_KEY = 'scp'", null);
            }
            if (GeneralUtility.isValid(createAccountURL)) {
                ContentValues urlValues = new ContentValues();
                urlValues.put("SE_VALUE", createAccountURL);
                db.update("hpln_settings", urlValues, "SE_KEY = 'scu'", null);
            }
            if (GeneralUtility.isValid(forgotPasswordURL)) {
                ContentValues urlValues = new ContentValues();
                urlValues.put("SE_VALUE", forgotPasswordURL);
                db.update("hpln_settings", urlValues, "SE_KEY = 'sfu'", null);
            }
            if (GeneralUtility.isValid(loginURL)) {
                ContentValues urlValues = new ContentValues();
                urlValues.put("SE_VALUE", loginURL);
                db.update("hpln_settings", urlValues, "SE_KEY = 'slu'", null);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update cloud settings", e);
        } finally {
            db.endTransaction();
        }
    }

    public void updateLastAccessed() {
        // Only tracked while a personal password is set
        if (getPersonalPassword() != null) {
            try {
                ContentValues values = new ContentValues();
                // Epoch milliseconds, the same unit isAccessGranted subtracts from the current
                // time.
                values.put("SE_VALUE", new Date().getTime());
                db.update("hpln_settings", values, "SE_KEY = 'l_a'", null);
            } catch (Exception e) {
                Log.e("uc_settings_query", "Unable to update last accessed", e);
            }
        }
    }

    public void updateMyListsSortType(int sortType) {
        updateSortType("myl_s", sortType);
    }

    public void updateCategorySortType(int sortType) {
        updateSortType("c_s", sortType);
    }

    public void updateItemSortType(int sortType) {
        updateSortType("i_s", sortType);
    }

    public void updateDefaultMeasurementUnitIndex(int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", value);
            db.update("hpln_settings", values, "SE_KEY = 'l_mu'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        }
    }

    public void updateBetaValue(long newMilliseconds) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", newMilliseconds);
            db.update("hpln_settings", values, "SE_KEY = 'beta'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update beta value", e);
        }
    }

    /**
     * The key is bound as an argument, so any settings key can be passed. All rows with that key
     * are updated, and none is created if absent.
     */
    public void updateSortType(String key, int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", value);
            db.update("hpln_settings", values, "SE_KEY = ?", new String[] { key });
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        }
    }

    /**
     * The username goes both into the 'u' setting and into every hpln_user_list row. All three
     * updates commit together or not at all.
     */
    public void updateUsernamePassword(String username, String password) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", username);
            db.update("hpln_settings", values, "SE_KEY = 'u'", null);
            ContentValues passwordValues = new ContentValues();
            passwordValues.put("SE_VALUE", password);
            db.update("hpln_settings", passwordValues, "SE_KEY = 'p'", null);
            ContentValues userListValues = new ContentValues();
            userListValues.put("UL_EMAIL_ID", username);
            // A null where clause updates every row in the table.
            db.update("hpln_user_list", userListValues, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        } finally {
            db.endTransaction();
        }
    }

    public void updateCloudPassword(String password) {
        db.beginTransaction();
        try {
            new ContentValues();
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", password);
            db.update("hpln_settings", values, "SE_KEY = 'p'", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        } finally {
            db.endTransaction();
        }
    }

    public void updateCheckedBehavior(int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", value);
            db.update("hpln_settings", values, "SE_KEY = 'i_cb'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        }
    }

    public void updateLastBackup() {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", new Date().getTime());
            db.update("hpln_settings", values, "SE_KEY = 'l_b'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update last backup", e);
        }
    }

    public void updateLastTimeCheck(long updateTime) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", updateTime);
            db.update("hpln_settings", values, "SE_KEY = 'l_ts'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update last time check", e);
        }
    }

    public void updatePersonalPassword(String hashedPassword) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", hashedPassword);
            db.update("hpln_settings", values, "SE_KEY = 'p_p'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update password", e);
        }
    }

    public void updateExportPath(String newPath) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", newPath);
            db.update("hpln_settings", values, "SE_KEY = 'ex_p'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Exception while trying to update new export path in settings " + newPath, e);
        }
    }

    /**
     * Deleting by key removes every matching row, duplicates included, so a later
     * insertPersonalPassword starts with single rows.
     */
    public void clearPersonalPassword() {
        try {
            db.delete("hpln_settings", "SE_KEY = 'p_p'", null);
            db.delete("hpln_settings", "SE_KEY = 'l_a'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to clear password", e);
        }
    }

    public void createNewEmptyList(String newListName) {
        try {
            createNewEmptyListWithException(newListName);
        } catch (Exception e) {
            Log.e("uc_mylists_query",
                    "Exception while trying to create an empty list name with name =" + newListName, e);
        }
    }

    /**
     * Runs without its own transaction and lets exceptions reach the caller. createNewEmptyList is
     * the variant that swallows and logs them.
     */
    public String createNewEmptyListWithException(String newListName) {
        return dbOpenHelper.addNewListWithoutTransaction(newListName, db);
    }

    /**
     * Returns -1 when there is no 'l_a' row or more than one, when SE_VALUE is absent, or on any
     * exception. isAccessGranted treats -1 as expired.
     */
    public long getLastAccessed() {
        Cursor query = null;
        try {
            query = db.query(false, "hpln_settings", null, "SE_KEY = 'l_a'", null, null, null, null, null);
            if (null == query || query.getCount() > 1 || query.getCount() < 1) {
                return -1L;
            }
            if (query.getCount() > 0) {
                query.moveToFirst();
            }
            if (query.getColumnIndex("SE_VALUE") == -1) {
                return -1L;
            }
            return query.getLong(query.getColumnIndex("SE_VALUE"));
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for last accessed = ", e);
            return -1L;
        } finally {
            if (null != query && !query.isClosed()) {
                query.close();
            }
        }
    }

    /**
     * With no personal password set, this is always true. With one set, it is false when the
     * last-access time cannot be read or when at least 300000 ms have passed. Example: last access
     * at 1,000,000 is still granted at 1,299,999 and denied at 1,300,000. A clock set back before
     * lastAccessed gives a negative gap and grants access.
     */
    public boolean isAccessGranted() {
        boolean accessGranted = true;
        if (getPersonalPassword() != null) {
            long lastAccessed = getLastAccessed();
            if (lastAccessed == -1L) {
                accessGranted = false;
            } else {
                long currentTime = new Date().getTime();
                // Access expires five minutes after the last access
                if (currentTime - lastAccessed >= 300000L) {
                    accessGranted = false;
                }
            }
        }
        return accessGranted;
    }

    /**
     * Raises the owning list's latest client delta by one and stamps the item's STATE_DELTA and
     * I_MAX_DELTA with it. The new value is stored back on the list in the same transaction.
     * Example: latest 7 gives an item stamped 8 and a list stored at 8.
     */
    public void updateItemStatus(Long id, int state) {
        db.beginTransaction();
        try {
            ItemList item = getItem(id);
            String myListsLinkId = item.getMyListsLinkId();
            long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1L;
            long currentTime = GeneralUtility.getCurrentTime();
            ContentValues values = new ContentValues();
            values.put("STATE", state);
            values.put("STATE_DELTA", newCurrentLatestClientDelta);
            values.put("STATE_LMD", currentTime);
            values.put("I_MAX_DELTA", newCurrentLatestClientDelta);
            db.update("hpln_list", values, "_id = " + id, null);
            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to update an item with id =" + id, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Any active list with the same name, in any letter case, is deleted before the import, so
     * re-importing replaces it. The delete and the import are not wrapped in one transaction here.
     */
    public boolean populateFactoryList(int factoryResourceId, String listName) {

        try {
            boolean listNameExists = isListNameExists(listName);
            if (listNameExists) {
                deleteListWithListName(listName);
            }
            dbOpenHelper.prepopulateDb(db, factoryResourceId, listName);
            return true;
        } catch (Exception e) {
            Log.e("uc_cat_update", "Unable to import list ", e);
        }
        return false;
    }

    /**
     * The title matches case-insensitively and only among rows with O_STATUS = 1 and ML_PERMIT =
     * 1. On a query error this returns true, so callers act as if the name were taken.
     */
    public boolean isListNameExists(String listName) {
        Cursor query = null;
        try {
             query = db.query(false, "hpln_my_lists", null,
                    "O_TITLE = ? COLLATE NOCASE  and O_STATUS = 1 and ML_PERMIT = 1",
                    new String[] { listName }, null, null, null, null);
            if (null == query) {
                return false;
            }
            if (query.getCount() < 1) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("uc_mylists_query",
                    "Unable to query for list name =" + listName, e);
            return true;
        } finally {
            if (null != query && !query.isClosed()) {
                query.close();
            }
        }
    }


    /**
     * True only when the user-list row for the current username and this list has owner status 1.
     * A missing row gives false.
     */
    public boolean amIListOwner(String myListsLinkId) {
        String username = getUsername();
        UserList userList = getUserList(username, myListsLinkId);
        if (null == userList) {
            return false;
        }
        int ownerStatus = userList.getOwnerStatus();
        if (ownerStatus == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The existing list is deleted before the file is opened and outside the try. An unreadable
     * path still removes that list and returns false. Errors from the delete reach the caller.
     */
    public boolean populatePersonalList(String filePath, String listName) {
        boolean listNameExists = isListNameExists(listName);
        if (listNameExists) {
            deleteListWithListName(listName);
        }
        boolean success = false;
        try {
            success = dbOpenHelper.insertListFromReader(new FileReader(
                    filePath), listName, db);

        } catch (Exception e) {
            Log.e("uc_fileio", "Error while reading the input file", e);
        }
        return success;
    }


    public static String getDefaultExternalStorageDirectory() {
        return DBOpenHelper.getDefaultExternalStorageDirectory();
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {

        private Context context;

        public DBOpenHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }


        /**
         * Because SQLException is caught here, onCreate returns normally and SQLiteOpenHelper
         * records the schema version. It will not call onCreate again for this file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {

                String copyMoveTableSql = "CREATE TABLE hpln_copmov (_id INTEGER PRIMARY KEY autoincrement, "
                        + "CM_TY INTEGER, CM_TY_ID INTEGER, CM_TY_NAME TEXT, CM_CP_MV INTEGER);";

                db.execSQL(copyMoveTableSql);


                // Every setting is a key/value row. Numbers are stored in the TEXT column and read
                // back with getLong. SE_VALUE is NOT NULL, so writing a null value makes the
                // insert or update fail.
                String settingsSql = "CREATE TABLE hpln_settings (_id INTEGER PRIMARY KEY autoincrement, "
                        + "SE_KEY TEXT NOT NULL, SE_VALUE TEXT NOT NULL);";
                db.execSQL(settingsSql);


                String myListsSql = "CREATE TABLE hpln_my_lists (_id INTEGER PRIMARY KEY autoincrement, "
                        + "ML_ID TEXT NOT NULL, "
                        + "ML_CURR_LATEST_CLIENT_DELTA INTEGER, "
                        + "ML_CLIENT_DELTA_SENT_SERVER INTEGER, "
                        + "ML_CLIENT_DELTA_SYNC_SERVER INTEGER, "
                        + "ML_SERVER_DELTA INTEGER, "
                        + "ML_MAX_DELTA INTEGER, "
                        + "O_TITLE TEXT NOT NULL, "
                        + "O_TITLE_DELTA INTEGER, "
                        + "O_TITLE_LMD INTEGER, "
                        + "O_STATUS INTEGER, "
                        + "O_STATUS_DELTA INTEGER, "
                        + "O_STATUS_LMD INTEGER, "
                        + "ML_ORDER INTEGER, "
                        + "ML_PERMIT INTEGER"
                        + ");";

                db.execSQL(myListsSql);

                String categorySql = "CREATE TABLE hpln_category (_id INTEGER PRIMARY KEY autoincrement, "
                        + "C_ID TEXT NOT NULL, "
                        + "ML_ID TEXT NOT NULL, "
                        + "ML_ID_DELTA INTEGER, "
                        + "ML_ID_LMD INTEGER, "
                        + "C_MAX_DELTA INTEGER, "
                        + "O_TITLE TEXT NOT NULL, "
                        + "O_TITLE_DELTA INTEGER, "
                        + "O_TITLE_LMD INTEGER, "
                        + "O_STATUS INTEGER, "
                        + "O_STATUS_DELTA INTEGER, "
                        + "O_STATUS_LMD INTEGER, "
                        + "C_ORDER INTEGER, "
                        + "C_ORDER_DELTA INTEGER, "
                        + "C_ORDER_LMD INTEGER, "
                        + "CREATED_BY TEXT NOT NULL"
                        + ");";
                db.execSQL(categorySql);

                // Each user-editable field has its own _DELTA and _LMD columns. Writers stamp the
                // field's delta with the list's next client delta and its LMD with the current
                // time, as updateItemStatus does for STATE.
                String itemSql = "CREATE TABLE hpln_list (_id INTEGER PRIMARY KEY autoincrement, "
                        + "I_ID TEXT NOT NULL, "
                        + "I_MAX_DELTA INTEGER, "
                        + "C_ID TEXT NOT NULL, "
                        + "C_ID_DELTA INTEGER, "
                        + "C_ID_LMD INTEGER, "
                        + "ML_ID TEXT NOT NULL, "
                        + "ML_ID_DELTA INTEGER, "
                        + "ML_ID_LMD INTEGER, "
                        + "O_TITLE TEXT NOT NULL, "
                        + "O_TITLE_DELTA INTEGER, "
                        + "O_TITLE_LMD INTEGER, "
                        + "I_NOTES TEXT, "
                        + "I_NOTES_DELTA INTEGER, "
                        + "I_NOTES_LMD INTEGER, "
                        + "I_ORDER INTEGER, "
                        + "I_ORDER_DELTA INTEGER, "
                        + "I_ORDER_LMD INTEGER, "
                        + "STATE INTEGER, "
                        + "STATE_DELTA INTEGER, "
                        + "STATE_LMD INTEGER, "
                        + "I_QTY REAL DEFAULT -1999999.0, "
                        + "I_QTY_DELTA INTEGER, "
                        + "I_QTY_LMD INTEGER, "
                        + "I_MSR_A REAL DEFAULT -1999999.0, "
                        + "I_MSR_A_DELTA INTEGER, "
                        + "I_MSR_A_LMD INTEGER, "
                        + "I_MSR_U TEXT, "
                        + "I_MSR_U_DELTA INTEGER, "
                        + "I_MSR_U_LMD INTEGER, "
                        + "I_STATUS INTEGER, "
                        + "I_STATUS_DELTA INTEGER, "
                        + "I_STATUS_LMD INTEGER, "
                        + "CREATED_BY TEXT NOT NULL"
                        + ");";
                db.execSQL(itemSql);

                String userListSql = "CREATE TABLE hpln_user_list (_id INTEGER PRIMARY KEY autoincrement, "
                        + "UL_EMAIL_ID TEXT NOT NULL, "
                        + "ML_ID TEXT NOT NULL, "
                        + "UL_MAX_DELTA INTEGER, "
                        + "UL_ORDER INTEGER, "
                        + "UL_ORDER_DELTA INTEGER, "
                        + "UL_ORDER_LMD INTEGER, "
                        + "UL_O_STATUS INTEGER, "
                        + "UL_O_STATUS_DELTA INTEGER, "
                        + "UL_O_STATUS_LMD INTEGER, "
                        + "UL_APP_ID INTEGER, "
                        + "UL_APP_ID_DELTA INTEGER, "
                        + "UL_APP_ID_LMD INTEGER, "
                        + "UL_STATUS INTEGER, "
                        + "UL_STATUS_DELTA INTEGER, "
                        + "UL_STATUS_LMD INTEGER"
                        + ");";

                db.execSQL(userListSql);

                String settingsIndex = "CREATE INDEX SETTINGS_KEY_IX ON hpln_settings (SE_KEY ASC);";
                db.execSQL(settingsIndex);


                String listsLinkIndex = "CREATE INDEX MY_LISTS_LINK_IX ON hpln_my_lists (ML_ID ASC);";
                db.execSQL(listsLinkIndex);

                String listsMaxDeltaIndex = "CREATE INDEX MY_LISTS_MAX_DELTA_IX ON hpln_my_lists (ML_MAX_DELTA ASC);";
                db.execSQL(listsMaxDeltaIndex);


                String listsTitleIndex = "CREATE INDEX MY_LISTS_TITLE_IX ON hpln_my_lists (O_TITLE ASC);";
                db.execSQL(listsTitleIndex);

                String listsOrderIndex = "CREATE INDEX MY_LISTS_ORDER_IX ON hpln_my_lists (ML_ORDER ASC);";
                db.execSQL(listsOrderIndex);

                String listStatusIndex = "CREATE INDEX MY_LISTS_STATUS_IX ON hpln_my_lists (O_STATUS ASC);";
                db.execSQL(listStatusIndex);

                String permitIndex = "CREATE INDEX MY_LISTS_PERMIT_IX ON hpln_my_lists (ML_PERMIT ASC);";
                db.execSQL(permitIndex);



                String categoryLinkIndex = "CREATE INDEX LIST_ITEMS_CAT_LINK_IX ON hpln_list (C_ID ASC);";
                db.execSQL(categoryLinkIndex);

                String listitemsMaxDeltaIndex = "CREATE INDEX LIST_ITEMS_MAX_DELTA_IX ON hpln_list (I_MAX_DELTA ASC);";
                db.execSQL(listitemsMaxDeltaIndex);



                String itemStateIndex = "CREATE INDEX LIST_ITEMS_STATE_IX ON hpln_list (STATE ASC);";
                db.execSQL(itemStateIndex);


                String listOrderIndex = "CREATE INDEX LIST_ITEMS_ORDER_IX ON hpln_list (I_ORDER ASC);";
                db.execSQL(listOrderIndex);


                String myListsLinkIx = "CREATE INDEX LIST_ITEMS_MY_LISTS_LINK_IX ON hpln_list (ML_ID ASC);";
                db.execSQL(myListsLinkIx);

                String listItemTitleIndex = "CREATE INDEX LIST_ITEM_TITLE_IX ON hpln_list (O_TITLE ASC);";
                db.execSQL(listItemTitleIndex);

                String listItemNotesIndex = "CREATE INDEX LIST_ITEM_NOTES_IX ON hpln_list (I_NOTES ASC);";
                db.execSQL(listItemNotesIndex);

                String listItemStatusIndex = "CREATE INDEX LIST_ITEM_STATUS_IX ON hpln_list (I_STATUS ASC);";
                db.execSQL(listItemStatusIndex);


                String categoryMaxDeltaIndex = "CREATE INDEX CAT_MAX_DELTA_IX ON hpln_category (C_MAX_DELTA ASC);";

                db.execSQL(categoryMaxDeltaIndex);

                String categoryOrderIndex = "CREATE INDEX CAT_ORDER_IX ON hpln_category (C_ORDER ASC);";
                db.execSQL(categoryOrderIndex);


                String categoryMyListIndex = "CREATE INDEX CAT_MY_LISTS_LINK_IX ON hpln_category (ML_ID ASC);";
                db.execSQL(categoryMyListIndex);

                String categoryTitleIndex = "CREATE INDEX CATEGORY_TITLE_IX ON hpln_category (O_TITLE ASC);";
                db.execSQL(categoryTitleIndex);

                String catLinkIndex = "CREATE INDEX CATEGORY_LIST_LINK_ID_IX ON hpln_category (C_ID ASC);";
                db.execSQL(catLinkIndex);

                String categoryStatusIndex = "CREATE INDEX CATEGORY_STATUS_IX ON hpln_category (O_STATUS ASC);";
                db.execSQL(categoryStatusIndex);

                String userListEmailIDIndex = "CREATE INDEX USER_LIST_EMAIL_ID_IX ON hpln_user_list (UL_EMAIL_ID ASC);";
                db.execSQL(userListEmailIDIndex);

                String userListMyListsIndex = "CREATE INDEX USER_LIST_MY_LISTS_LINK_IX ON hpln_user_list (ML_ID ASC);";
                db.execSQL(userListMyListsIndex);

                String userListMaxDeltaIndex = "CREATE INDEX USER_LIST_MAX_DELTA_IX ON hpln_user_list (UL_MAX_DELTA ASC);";
                db.execSQL(userListMaxDeltaIndex);

                String userListOrderIndex = "CREATE INDEX USER_LIST_ORDER_IX ON hpln_user_list (UL_ORDER ASC);";
                db.execSQL(userListOrderIndex);


                // The update* methods of DBHelper only change existing rows and never insert.
                // Every settings key they write must therefore be seeded here, or their writes
                // change nothing.
                prepopulateSettingsTable(db);

                // The imports use the db handed to onCreate, because asking the helper for a
                // database from inside onCreate is a recursive open that SQLiteOpenHelper rejects.
                prepopulateDb(db, R.raw.help, "Help");
                prepopulateDb(db, R.raw.hurricanelist, "Hurricane Plan");

            } catch (SQLException e) {
                Log.e("uc_oncreate", "Error while creating DB for the first time.",
                        e);
            }
        }

    }

}
