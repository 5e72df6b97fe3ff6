package com.solsavio.hurricaneplannerfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.hurricaneplannerfrgoog.model.Category;
import com.solsavio.hurricaneplannerfrgoog.model.IPasteable;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import com.solsavio.hurricaneplannerfrgoog.model.MyList;
import com.solsavio.hurricaneplannerfrgoog.model.PasteableCategory;
import com.solsavio.hurricaneplannerfrgoog.model.PasteableItem;
import com.solsavio.hurricaneplannerfrgoog.model.PasteableList;
import com.solsavio.hurricaneplannerfrgoog.utility.GeneralUtility;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * This class provides utility functions to persist and retrieve lists, categories and items from the sqlite database
 *
 */
public class DBHelper {
    /**
     * Every method uses db directly, so it must be open before any call. ctx is handed to the
     * pasteable built by getPasteable.
     */
    private SQLiteDatabase db;
    private Context ctx;

    public void deleteAllCheckedItems(String myListsLinkId, String categoryLinkId) {
        db.beginTransaction();
        try {
            // categoryLinkId wins when both ids are given. When both are null, checked items are
            // cleared in every list returned by getAllLists.
            if (categoryLinkId != null) {
                // The delta counter is read from the category's own list, not from myListsLinkId,
                // which may be null here.
                Category category = getCategory(categoryLinkId);
                String listLinkId = category.getMyListsLinkId();
                // Every row changed in one call is stamped with the same delta, one above the
                // list's latest client delta. For example, if the latest is 41, the rows get 42
                // and the list counter becomes 42. The counter is only advanced when at least one
                // row changed, so a call with nothing to clear uses no delta.
                long newDelta = getCurrentLatestClientDelta(listLinkId) + 1;
                long currentTime = GeneralUtility.getCurrentTime();

                ContentValues values = new ContentValues();
                // Rows are not removed. I_STATUS moves from 1 to 2, which drops them from every
                // query here that filters on I_STATUS = 1, while the sync queries, which filter
                // only on delta, still return them.
                values.put("I_STATUS", 2);

                values.put("I_STATUS_DELTA", newDelta);
                values.put("I_STATUS_LMD", currentTime);
                // I_MAX_DELTA is raised together with the status delta so that
                // getAllItemsCursorForSync picks these rows up for any sinceDelta below newDelta.
                values.put("I_MAX_DELTA", newDelta);

                int rowsUpdated = db.update("hpln_list", values, "C_ID = ? AND STATE = 1 AND I_STATUS = 1",
                        new String[]{String.valueOf(categoryLinkId)});
                if (rowsUpdated > 0) {
                    updateCurrentLatestClientDeltaWithoutTransaction(listLinkId, newDelta);
                }
            } else if (myListsLinkId != null) {
                long newDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                long currentTime = GeneralUtility.getCurrentTime();

                ContentValues values = new ContentValues();
                values.put("I_STATUS", 2);
                values.put("I_STATUS_DELTA", newDelta);
                values.put("I_STATUS_LMD", currentTime);
                values.put("I_MAX_DELTA", newDelta);
                int rowsUpdated = db.update("hpln_list", values, "ML_ID = ? AND STATE = 1 AND I_STATUS = 1",
                        new String[]{String.valueOf(myListsLinkId)});
                if (rowsUpdated > 0) {
                    updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newDelta);
                }
            } else if (myListsLinkId == null && categoryLinkId == null) {
                List<MyList> myLists = getAllLists();

                // Each list keeps its own delta counter, so each gets its own newDelta. All lists
                // still share one transaction, so a failure on any list rolls back every list.
                for (MyList myList : myLists) {

                    long newDelta = getCurrentLatestClientDelta(myList.getMyListsLinkId()) + 1;
                    long currentTime = GeneralUtility.getCurrentTime();

                    ContentValues values = new ContentValues();
                    values.put("I_STATUS", 2);
                    values.put("I_STATUS_DELTA", newDelta);
                    values.put("I_STATUS_LMD", currentTime);
                    values.put("I_MAX_DELTA", newDelta);
                    int rowsUpdated = db.update("hpln_list", values, "ML_ID = ? AND STATE = 1 AND I_STATUS = 1",
                            new String[]{String.valueOf(myList.getMyListsLinkId())});
                    if (rowsUpdated > 0) {
                        updateCurrentLatestClientDeltaWithoutTransaction(myList.getMyListsLinkId(), newDelta);
                    }
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to delete all checked items ", e);
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Reorders items in one transaction and returns false if anything throws, after rolling back.
     * The delta comes from the list of whichever item is read first, so all items in the map are
     * expected to share that list. An empty map changes nothing and returns true.
     */
    public boolean updateOrderForAllItems(Map<Integer, Integer> updatedItemOrderMap) {
        db.beginTransaction();
        try {
            Set<Integer> keys = updatedItemOrderMap.keySet();
            Long newDelta = null;
            String listId = null;
            int rowsAffected = 0;

            for (Integer key : keys) {
                int itemId = key;
                int order = updatedItemOrderMap.get(itemId);
                // The delta is computed once so that every reordered row carries the same value.
                if (newDelta == null) {
                    ItemList itemList = getItem((long)itemId);
                    listId = itemList.getMyListsLinkId();
                    newDelta = getCurrentLatestClientDelta(listId) + 1;
                }

                rowsAffected += editItemOrderWithoutTransaction((long) itemId, order, newDelta);
            }
            // The list counter is advanced only if some row changed, so an unchanged order does
            // not use up a delta.
            if (newDelta != null && listId != null && rowsAffected > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(listId, newDelta);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while updating order", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Same rules as updateOrderForAllItems: one transaction, a single delta taken from the first
     * category's list, and false on failure with everything rolled back.
     */
    public boolean updateOrderForAllCategories(Map<Integer, Integer> updatedCategoryOrderMap) {
        db.beginTransaction();
        try {
            Set<Integer> keys = updatedCategoryOrderMap.keySet();
            Long newDelta = null;
            String listId = null;
            int rowsAffected = 0;
            for (Integer key : keys) {
                int categoryId = key;
                int order = updatedCategoryOrderMap.get(categoryId);

                if (newDelta == null) {
                    Category category = getCategory((long)categoryId);
                    listId = category.getMyListsLinkId();
                    newDelta = getCurrentLatestClientDelta(listId) + 1;
                }
                rowsAffected += editCategoryOrderWithoutTransaction((long) categoryId, order, newDelta);
            }
            if (newDelta != null && listId != null && rowsAffected > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(listId, newDelta);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_cat_update", "Exception while updating order", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Unlike items and categories, each list here gets its own delta, because the counter is kept
     * per list. All updates still commit or roll back together.
     */
    public boolean updateOrderForAllMyLists(Map<Integer, Integer> updatedMyListsOrderMap) {
        db.beginTransaction();
        try {
            Set<Integer> keys = updatedMyListsOrderMap.keySet();
            for (Integer key : keys) {
                int myListId = key;
                int order = updatedMyListsOrderMap.get(myListId);
                //get List Link id
                MyList myList = getMyList((long)myListId);
                String myListLinkId = myList.getMyListsLinkId();
                long newDelta = getCurrentLatestClientDelta(myListLinkId) + 1;

                int rowsAffected = editMyListsOrderWithoutTransaction(myListLinkId, order, newDelta);
                if (rowsAffected > 0) {
                    updateCurrentLatestClientDeltaWithoutTransaction(myListLinkId, newDelta);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Exception while updating order", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Sets STATE on every active item in the category. Callers pass 1 to check and 0 to uncheck.
     * Failures are logged and rolled back without being reported.
     */
    public void updateAllActiveItems(String categoryLinkId, int itemStatus) {
        db.beginTransaction();
        try {
            Category category = getCategory(categoryLinkId);
            String listLinkId = category.getMyListsLinkId();
            long newDelta = getCurrentLatestClientDelta(listLinkId) + 1;

            long currentTime = GeneralUtility.getCurrentTime();

            ContentValues values = new ContentValues();
            values.put("STATE", itemStatus);

            values.put("STATE_DELTA", newDelta);
            values.put("STATE_LMD", currentTime);
            values.put("I_MAX_DELTA", newDelta);

            // Rows already in the target state are excluded, so their deltas are not restamped. If
            // every row already matches, rowsUpdated is 0 and the counter stays put.
            int rowsUpdated = db.update("hpln_list", values,
                    "C_ID = ? and STATE != " + itemStatus + " and I_STATUS = 1",
                    new String[]{String.valueOf(categoryLinkId)});
            if (rowsUpdated > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(listLinkId, newDelta);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to update items with category link id =" + categoryLinkId, e);
        } finally {
            db.endTransaction();
        }
    }

    public void updateAllActiveItemsInList(String myListLinkId, int itemStatus) {
        db.beginTransaction();
        try {
            long newDelta = getCurrentLatestClientDelta(myListLinkId) + 1;

            long currentTime = GeneralUtility.getCurrentTime();

            ContentValues values = new ContentValues();
            values.put("STATE", itemStatus);

            values.put("STATE_DELTA", newDelta);
            values.put("STATE_LMD", currentTime);
            values.put("I_MAX_DELTA", newDelta);

            // Same exclusion as updateAllActiveItems, applied across the whole list instead of one
            // category.
            int rowsUpdated = db.update("hpln_list", values,
                    "ML_ID = ? and STATE != " + itemStatus + " and I_STATUS = 1",
                    new String[]{String.valueOf(myListLinkId)});
            if (rowsUpdated > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(myListLinkId, newDelta);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to update all items with state =" + itemStatus, e);
        } finally {
            db.endTransaction();
        }
    }

    public void checkAllItems(String categoryLinkId) {
        updateAllActiveItems(categoryLinkId, 1);
    }

    public void checkAllItemsInList(String myListsLinkId) {
        updateAllActiveItemsInList(myListsLinkId, 1);
    }

    public void unCheckAllItemsInList(String myListsLinkId) {
        updateAllActiveItemsInList(myListsLinkId, 0);
    }

    public void unCheckAllItems(String categoryLinkId) {
        updateAllActiveItems(categoryLinkId, 0);
    }


    /**
     * Counts only rows with I_STATUS = 1, so cleared items are not counted. A failed query and an
     * empty category both return 0.
     */
    public int getNumberOfItems(String categoryLinkId) {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_list", null, "C_ID = ? and I_STATUS = 1",
                    new String[]{String.valueOf(categoryLinkId)}, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for number of items for categoryid " + categoryLinkId, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    public int getNumberOfItemsInList(String myListLinkId) {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_list", null, "ML_ID = ? and I_STATUS = 1",
                    new String[]{String.valueOf(myListLinkId)}, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for number of items for list link id " + myListLinkId, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    public int getNumberOfUnCheckedItems(String categoryLinkId) {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_list", null, "C_ID = ? and STATE = 0 and I_STATUS = 1",
                    new String[]{String.valueOf(categoryLinkId)}, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for categoryid " + categoryLinkId, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    public int getNumberOfUnCheckedItemsInMyList(String myListLinkId) {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_list", null, "ML_ID = ? and STATE = 0 and I_STATUS = 1",
                    new String[]{String.valueOf(myListLinkId)}, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for my list link id " + myListLinkId, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    public IPasteable getPasteable() {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_copmov", null, null, null, null, null,
                    null, null);
            // A paste source exists only when hpln_copmov holds exactly one row. Zero rows or
            // several rows both give null.
            if (cursor == null || (cursor.getCount() < 1) || (cursor.getCount() > 1)) {
                return null;
            }
            cursor.moveToFirst();
            // If a column is missing, getColumnIndex returns -1 and the getter throws. The catch
            // then turns that into null.
            int type = cursor.getInt(cursor.getColumnIndex("CM_TY"));
            long id = cursor.getLong(cursor.getColumnIndex("CM_TY_ID"));
            String name = cursor.getString(cursor.getColumnIndex("CM_TY_NAME"));
            int copyOrMove = cursor.getInt(cursor.getColumnIndex("CM_CP_MV"));

            IPasteable pasteable;
            // 1 is a list, 2 a category and 3 an item. Any other stored type gives null rather
            // than an exception.
            switch (type) {
                case 1: {
                    pasteable = new PasteableList();
                    break;
                }
                case 2: {
                    pasteable = new PasteableCategory();
                    break;
                }
                case 3: {
                    pasteable = new PasteableItem();
                    break;
                }
                default: {
                    return null;
                }
            }
            pasteable.setCopyOrMove(copyOrMove);
            pasteable.setId(id);
            pasteable.setName(name);
            pasteable.setContext(ctx);

            return pasteable;
        } catch (Exception e) {
            Log.e("uc_cop_mov", "Unable to query for copy move items", e);
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Counts only lists with O_STATUS = 1 and ML_PERMIT = 1, the same filter
     * getAllListsCursorInSortedOrder uses.
     */
    public int getTotalNumberOfLists() {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_my_lists", null, "O_STATUS = 1 and ML_PERMIT = 1", null, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for total number of lists", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    public int getTotalNumberOfItemsInList(String myListLinkId) {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_list", null, "ML_ID = ? and I_STATUS = 1",
                    new String[]{String.valueOf(myListLinkId)}, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for total number of items", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    public int getTotalNumberOfUnCheckedItemsInList(String myListLinkId) {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_list", null, "STATE = 0 and ML_ID = ? and I_STATUS = 1",
                    new String[]{String.valueOf(myListLinkId)}, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for total number of unchecked items ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns an open cursor that the caller must close. Sort type 0 orders by title A to Z
     * ignoring case, 1 orders Z to A, and any other value uses the stored C_ORDER.
     */
    public Cursor getAllCategoriesCursorInSortedOrder(String myListLinkId) {
        Cursor cursor = null;
        try {
            int sortType = getCategorySortType();
            switch (sortType) {
                case 0:
                    cursor = db.query(false, "hpln_category", null, "ML_ID = ? and O_STATUS = 1",
                            new String[]{String.valueOf(myListLinkId)}, null, null,
                            "O_TITLE COLLATE NOCASE ASC ", null);break;
                case 1:
                    cursor = db.query(false, "hpln_category", null, "ML_ID = ? and O_STATUS = 1",
                            new String[]{String.valueOf(myListLinkId)}, null, null,
                            "O_TITLE COLLATE NOCASE DESC ", null);break;
                default:
                     cursor = db.query(false, "hpln_category", null, "ML_ID = ? and O_STATUS = 1",
                            new String[]{String.valueOf(myListLinkId)}, null, null,
                            "C_ORDER ASC ", null);break;
            }
            return cursor;
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for all active categories ", e);
        }
        // Reached only after an exception. Any cursor is closed and null is returned, so callers
        // must check for null.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Same ownership and sort-type rules as getAllCategoriesCursorInSortedOrder, using ML_ORDER
     * for the manual order.
     */
    public Cursor getAllListsCursorInSortedOrder() {
        Cursor cursor = null;
        try {
            int sortType = getMyListsSortType();
            switch (sortType) {
                case 0:
                    cursor = db.query(false, "hpln_my_lists", null, "O_STATUS = 1 and ML_PERMIT = 1", null, null, null, "O_TITLE COLLATE NOCASE ASC ", null); break;
                case 1:
                    cursor = db.query(false, "hpln_my_lists", null, "O_STATUS = 1 and ML_PERMIT = 1", null, null, null, "O_TITLE COLLATE NOCASE DESC ", null); break;
                default:
                    cursor = db.query(false, "hpln_my_lists", null, "O_STATUS = 1 and ML_PERMIT = 1", null, null, null, "ML_ORDER ASC ", null); break;
            }
            return cursor;
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for all active my lists ", e);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Has no status or permit filter, so sync sees every stored list, including ones hidden from
     * the sorted view.
     */
    public Cursor getAllListsCursorForSync() {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_my_lists", null,
                    null, null, null, null, null,
                    null);
            return cursor;
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for all lists ", e);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * The comparison is strictly greater, so rows stamped exactly sinceDelta are excluded. With
     * sinceDelta 41, only rows at 42 or above are returned.
     */
    public Cursor getAllCategoriesCursorForSync(long sinceDelta, String myListsLinkId) {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_category", null,
                    "ML_ID = ? and C_MAX_DELTA > " + sinceDelta,
                    new String[]{String.valueOf(myListsLinkId)}, null, null, null,
                    null);
            return cursor;
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for all categories ", e);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Has no I_STATUS filter, so items cleared by deleteAllCheckedItems are still returned once
     * their delta is newer than sinceDelta.
     */
    public Cursor getAllItemsCursorForSync(long sinceDelta, String myListsLinkId) {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_list", null,
                    "ML_ID = ? and I_MAX_DELTA > " + sinceDelta,
                    new String[]{String.valueOf(myListsLinkId)}, null, null, null,
                    null);
            return cursor;
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for all items ", e);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    public Cursor getAllUserListsCursorForSync(long sinceDelta, String myListsLinkId) {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_user_list", null,
                    "ML_ID = ? and UL_MAX_DELTA > " + sinceDelta,
                    new String[]{String.valueOf(myListsLinkId)}, null, null, null,
                    null);
            return cursor;
        } catch (Exception e) {
            Log.e("uc_ulist_query", "Unable to query for all User Lists ", e);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Filters only on UL_STATUS = 1 and ignores deltas, so every active user list of this list is
     * returned regardless of when it changed.
     */
    public Cursor getAllUndeletedUserListsCursorForSync(String myListsLinkId) {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_user_list", null,
                    "ML_ID = ? and UL_STATUS = 1",
                    new String[]{String.valueOf(myListsLinkId)}, null, null, null,
                    null);
            return cursor;
        } catch (Exception e) {
            Log.e("uc_ulist_query", "Unable to query for all User Lists ", e);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

}
