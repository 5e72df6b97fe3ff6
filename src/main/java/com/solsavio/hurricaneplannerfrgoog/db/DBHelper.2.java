package com.solsavio.hurricaneplannerfrgoog.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;
import com.solsavio.hurricaneplannerfrgoog.model.Category;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import com.solsavio.hurricaneplannerfrgoog.model.MyList;

public class DBHelper {

    private SQLiteDatabase db;

    /**
     * Swaps this category with the nearest active category above it in the same list. Returns the
     * category's new order, or -1 when it is already first, has no active neighbour, or the update
     * fails. Example: the category is at order 3 and the previous active one is at 1 (2 is
     * inactive). They swap to 1 and 3, and 1 is returned.
     */
    public int moveUpCategory(Long categoryId) {
        int result = -1;
        // Any early return or exception below skips setTransactionSuccessful, so endTransaction
        // rolls back. The early returns happen before anything is written, so nothing is lost.
        db.beginTransaction();
        try {
            Category category = getCategory(categoryId);
            int targetOrder;
            int currentOrder = category.getOrder();
            // Order 1 or below is treated as already at the top.
            if (currentOrder <= 1) {
                return result;
            }
            Category previousCategory = getPreviousCategory(category.getMyListsLinkId(), currentOrder);
            if (previousCategory == null) {
                return result;
            }
            targetOrder = previousCategory.getOrder();
            // Both swapped rows get the same new delta, one past the list's current counter. For
            // example, with a counter of 41, both rows are stamped 42.
            long newCurrentLatestClientDeltaForCategory = getCurrentLatestClientDelta(category.getMyListsLinkId()) + 1;
            int totalRowsAffected = editCategoryOrderWithoutTransaction(category.getId(), targetOrder, newCurrentLatestClientDeltaForCategory);
            totalRowsAffected += editCategoryOrderWithoutTransaction(previousCategory.getId(), currentOrder, newCurrentLatestClientDeltaForCategory);
            // The counter is only advanced when at least one row changed, so a swap that touches
            // nothing leaves it alone.
            if (totalRowsAffected > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(category.getMyListsLinkId(), newCurrentLatestClientDeltaForCategory);
            }
            db.setTransactionSuccessful();
            // Set only after setTransactionSuccessful, so a failed swap still returns -1.
            result = targetOrder;
        } catch (Exception e) {
            Log.e("uc_cat_update", "Exception while trying to update order of category with id = " + categoryId, e);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Unlike moveUpCategory, there is no lower bound check and no result. Moving stops only when
     * no active category with a higher order exists.
     */
    public void moveDownCategory(Long categoryId) {
        db.beginTransaction();
        try {
            Category category = getCategory(categoryId);
            int currentOrder = category.getOrder();
            Category nextCategory = getNextCategory(category.getMyListsLinkId(), currentOrder);
            if (nextCategory == null) {
                return;
            }
            int targetOrder = nextCategory.getOrder();
            long newCurrentLatestClientDeltaForCategory = getCurrentLatestClientDelta(category.getMyListsLinkId()) + 1;
            int totalRowsAffected = editCategoryOrderWithoutTransaction(category.getId(), targetOrder, newCurrentLatestClientDeltaForCategory);
            totalRowsAffected += editCategoryOrderWithoutTransaction(nextCategory.getId(), currentOrder, newCurrentLatestClientDeltaForCategory);
            if (totalRowsAffected > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(category.getMyListsLinkId(), newCurrentLatestClientDeltaForCategory);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_cat_update", "Exception while trying to update order of category with id = " + categoryId, e);
        } finally {
            db.endTransaction();
        }
    }


    private MyList getPreviousMyList(int currentOrder) {

        Cursor c = null;
        MyList myList = null;
        try {

            // currentOrder is an int, so the quoted literal holds only digits and an optional
            // sign. Rows whose status or permit flag is not 1 are skipped, so moves jump over
            // them.
            String query = "ML_ORDER < '" + currentOrder + "' and O_STATUS = 1 and ML_PERMIT = 1";

            c = db.query(false, "hpln_my_lists", null, query, null, null, null, "ML_ORDER DESC ", "1");

            // Together with the limit of "1", this accepts exactly one row. Zero rows leaves the
            // result null. The inner count check is always true at this point.
            if (c != null && c.getCount() <= 1 && c.getCount() >= 1) {

                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                myList = extractMyListFromCursor(c);
            }
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for previous my list with current order as =" + currentOrder, e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return myList;
    }

    private Category getPreviousCategory(String myListsLinkId, int currentOrder) {

        Cursor c = null;
        Category category = null;
        try {

            // Only active categories of the same list are candidates. Descending order with limit
            // 1 picks the nearest lower order.
            String query = "C_ORDER < '" + currentOrder + "' and ML_ID = ?" + " and O_STATUS = 1";

            c = db.query(false, "hpln_category", null, query, new String[]{String.valueOf(myListsLinkId)}, null, null,
                    "C_ORDER DESC ", "1");

            if (c != null && c.getCount() <= 1 && c.getCount() >= 1) {

                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                category = extractCategoryFromCursor(c);
            }
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for previous category with current order as =" + currentOrder, e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return category;
    }


    /**
     * The cursor must already be on a row, and every column read here must be in the projection.
     * The callers pass null columns, which selects all columns.
     */
    private static Category extractCategoryFromCursor(Cursor c) {
        Category category = new Category();
        category.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));
        category.setListLinkId(c.getString(c.getColumnIndex("C_ID")));
        category.setMyListsLinkId(c.getString(c.getColumnIndex("ML_ID")));
        category.setMyListsLinkIdDelta(c.getLong(c.getColumnIndex("ML_ID_DELTA")));
        category.setMyListsLinkIdLmd(c.getLong(c.getColumnIndex("ML_ID_LMD")));
        category.setMaxDelta(c.getLong(c.getColumnIndex("C_MAX_DELTA")));
        category.setTitle(c.getString(c.getColumnIndex("O_TITLE")));
        category.setTitleDelta(c.getLong(c.getColumnIndex("O_TITLE_DELTA")));
        category.setTitleLmd(c.getLong(c.getColumnIndex("O_TITLE_LMD")));
        category.setStatus(c.getInt(c.getColumnIndex("O_STATUS")));
        category.setStatusDelta(c.getLong(c.getColumnIndex("O_STATUS_DELTA")));
        category.setStatusLmd(c.getLong(c.getColumnIndex("O_STATUS_LMD")));
        category.setOrder(c.getInt(c.getColumnIndex("C_ORDER")));
        category.setOrderDelta(c.getLong(c.getColumnIndex("C_ORDER_DELTA")));
        category.setOrderLmd(c.getLong(c.getColumnIndex("C_ORDER_LMD")));
        return category;
    }

    private MyList getNextMyList(int currentOrder) {

        Cursor c = null;
        MyList myList = null;
        try {

            // Mirror of getPreviousMyList. Ascending order with limit 1 picks the nearest higher
            // order.
            String query = "ML_ORDER > '" + currentOrder + "' and O_STATUS = 1 and ML_PERMIT = 1";

            c = db.query(false, "hpln_my_lists", null, query, null, null, null, "ML_ORDER ASC ", "1");

            if (c != null && c.getCount() <= 1 && c.getCount() >= 1) {

                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                myList = extractMyListFromCursor(c);
            }
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for previous my list with current order as =" + currentOrder, e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return myList;
    }

    private Category getNextCategory(String myListsLinkId, int currentOrder) {

        Cursor c = null;
        Category category = null;
        try {

            // Only active categories of the same list are candidates, ordered upward so the first
            // row is the immediate successor.
            String query = "C_ORDER > '" + currentOrder + "' and ML_ID = ?" + " and O_STATUS = 1";

            c = db.query(false, "hpln_category", null, query, new String[]{String.valueOf(myListsLinkId)}, null, null,
                    "C_ORDER ASC ", "1");

            if (c != null && c.getCount() <= 1 && c.getCount() >= 1) {

                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                category = extractCategoryFromCursor(c);
            }
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for next category with current order as =" + currentOrder, e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return category;
    }

    /**
     * Returns 1 for the "TEMP" user name in any letter case, otherwise 2. getUsername must not
     * return null, since equalsIgnoreCase is called on its result.
     */
    public int getCloudSyncStatus() {
        String username = getUsername();
        if (username.equalsIgnoreCase("TEMP")) {
            return 1;
        } else {
            return 2;
        }
    }

    public int getMyListsSortType() {
        return getSortType("myl_s");
    }

    public int getCategorySortType() {
        return getSortType("c_s");
    }

    public int getItemSortType() {
        return getSortType("i_s");
    }

    /**
     * Returns -1 when the l_mu setting is absent or stored more than once.
     */
    public int getDefaultMeasurementUnitIndex() {
        int sortType = -1;
        Cursor c = null;
        try {
            String query = "SE_KEY = 'l_mu'";

            c = db.query(false, "hpln_settings", null, query, null, null, null, null, null);

            if (c != null && c.getCount() <= 1 && c.getCount() >= 1) {

                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                sortType = c.getInt(c.getColumnIndex("SE_VALUE"));
            }
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for sort type ", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return sortType;
    }

    /**
     * Settings are SE_KEY/SE_VALUE rows. No limit is given, so a key stored twice gives a count of
     * 2, and the result is -1, the same as a missing key.
     */
    public int getSortType(String se_key) {
        int sortType = -1;
        Cursor c = null;
        try {
            String query = "SE_KEY = ?";

            c = db.query(false, "hpln_settings", null, query, new String[]{String.valueOf(se_key)}, null, null, null, null);

            if (c != null && c.getCount() <= 1 && c.getCount() >= 1) {

                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                sortType = c.getInt(c.getColumnIndex("SE_VALUE"));
            }
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for sort type ", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return sortType;
    }

    /**
     * Same lookup rule as getSortType for the i_cb key. Returns -1 when the key is missing or
     * duplicated.
     */
    public int getCheckedBehavior() {
        int key = -1;
        Cursor c = null;
        try {
            String query = "SE_KEY = 'i_cb'";

            c = db.query(false, "hpln_settings", null, query, null, null, null, null, null);

            if (c != null && c.getCount() <= 1 && c.getCount() >= 1) {

                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                key = c.getInt(c.getColumnIndex("SE_VALUE"));
            }
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for checked behavior type ", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return key;
    }

    /**
     * Returns null when ex_p is missing or duplicated. The value is returned as stored text.
     */
    public String getCurrentExportPath() {
        String path = null;
        Cursor c = null;
        try {
            String query = "SE_KEY = 'ex_p'";

            c = db.query(false, "hpln_settings", null, query, null, null, null, null, null);

            if (c != null && c.getCount() <= 1 && c.getCount() >= 1) {

                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                path = c.getString(c.getColumnIndex("SE_VALUE"));
            }
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for export path ", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return path;
    }

    /**
     * Returns null when l_b is missing or duplicated. The value is returned as the stored string,
     * unparsed.
     */
    public String getLastBackupTime() {
        String lastBackupTime = null;
        Cursor c = null;
        try {
            String query = "SE_KEY = 'l_b'";

            c = db.query(false, "hpln_settings", null, query, null, null, null, null, null);

            if (c != null && c.getCount() <= 1 && c.getCount() >= 1) {

                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                lastBackupTime = c.getString(c.getColumnIndex("SE_VALUE"));
            }
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for last backup ", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return lastBackupTime;
    }

    public int moveUpItemListWithoutTransaction(Long itemListId, long delta) {
        // Runs inside the caller's transaction
        int result = -1;
        // The caller supplies the delta and must advance the list's counter itself. This method
        // never updates it.
        ItemList itemList = getItem(itemListId);
        int currentOrder = itemList.getOrder();
        // Order 1 or below is never moved up.
        if (currentOrder > 1) {
            ItemList previousItemList = getPreviousItemList(currentOrder, itemList.getCategoryLinkId());
            if (previousItemList != null) {
                // The row counts from these edits are ignored. A swap is reported by result
                // whether or not rows changed.
                editItemOrderWithoutTransaction(itemList.getId(), previousItemList.getOrder(), delta);
                editItemOrderWithoutTransaction(previousItemList.getId(), currentOrder, delta);
                result = previousItemList.getOrder();
            }
        }

        return result;
    }

    /**
     * Swaps the item with the next active item in the same category. The delta counter is the one
     * for the item's list, not for its category.
     */
    public void moveDownItemList(Long itemListId) {
        db.beginTransaction();
        try {
            ItemList itemList = getItem(itemListId);
            int currentOrder = itemList.getOrder();
            ItemList nextItemList = getNextItemList(currentOrder, itemList.getCategoryLinkId());
            // Returning here skips setTransactionSuccessful, but nothing has been written yet.
            if (nextItemList == null) {
                return;
            }
            int targetOrder = nextItemList.getOrder();
            long newCurrentLatestClientDeltaForItem = getCurrentLatestClientDelta(itemList.getMyListsLinkId()) + 1;
            int totalRowsAffected = editItemOrderWithoutTransaction(itemList.getId(), targetOrder, newCurrentLatestClientDeltaForItem);
            totalRowsAffected += editItemOrderWithoutTransaction(nextItemList.getId(), currentOrder, newCurrentLatestClientDeltaForItem);
            if (totalRowsAffected > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(itemList.getMyListsLinkId(), newCurrentLatestClientDeltaForItem);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to update order of item with id = " + itemListId, e);
        } finally {
            db.endTransaction();
        }
    }

    private ItemList getPreviousItemList(int currentOrder, String categoryId) {
        Cursor c = null;
        ItemList listItem = null;
        try {
            // Candidates are limited to active items of the same category. Descending order with
            // limit 1 gives the immediate predecessor.
            String query = "I_ORDER < '" + currentOrder + "' and C_ID = ? and I_STATUS = 1";

            c = db.query(false, "hpln_list", null, query, new String[]{String.valueOf(categoryId)}, null, null,
                    "I_ORDER DESC ", "1");

            if (c != null && c.getCount() <= 1 && c.getCount() >= 1) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                listItem = extractListItemFromCursor(c);
            }
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for previous item list with current order as =" + currentOrder, e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return listItem;
    }

    private ItemList getNextItemList(int currentOrder, String categoryId) {
        Cursor c = null;
        ItemList listItem = null;
        try {
            // Ascending order with limit 1 gives the immediate successor among active items of the
            // same category.
            String query = "I_ORDER > '" + currentOrder + "' and C_ID = ? and I_STATUS = 1";

            c = db.query(false, "hpln_list", null, query, new String[]{String.valueOf(categoryId)}, null, null,
                    "I_ORDER ASC ", "1");

            if (c != null && c.getCount() <= 1 && c.getCount() >= 1) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                listItem = extractListItemFromCursor(c);
            }
        } catch (Exception e) {
            Log.e("uc_item_query", "Unable to query for next item list with current order as =" + currentOrder, e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return listItem;
    }

    /**
     * Reads one item from the row the cursor is currently on. Quantity and measurement amount are
     * read as floats, and all other deltas and timestamps as longs.
     */
    public static ItemList extractListItemFromCursor(Cursor c) {
        ItemList listItem = new ItemList();
        listItem.setId(c.getLong(c.getColumnIndex(BaseColumns._ID)));
        listItem.setItemId(c.getString(c.getColumnIndex("I_ID")));
        listItem.setMaxDelta(c.getLong(c.getColumnIndex("I_MAX_DELTA")));
        listItem.setCategoryLinkId(c.getString(c.getColumnIndex("C_ID")));
        listItem.setCategoryLinkIdDelta(c.getLong(c.getColumnIndex("C_ID_DELTA")));
        listItem.setCategoryLinkIdLmd(c.getLong(c.getColumnIndex("C_ID_LMD")));
        listItem.setMyListsLinkId(c.getString(c.getColumnIndex("ML_ID")));
        listItem.setMyListsLinkIdDelta(c.getLong(c.getColumnIndex("ML_ID_DELTA")));
        listItem.setMyListsLinkIdLmd(c.getLong(c.getColumnIndex("ML_ID_LMD")));
        listItem.setTitle(c.getString(c.getColumnIndex("O_TITLE")));
        listItem.setTitleDelta(c.getLong(c.getColumnIndex("O_TITLE_DELTA")));
        listItem.setTitleLmd(c.getLong(c.getColumnIndex("O_TITLE_LMD")));
        listItem.setState(c.getInt(c.getColumnIndex("STATE")));
        listItem.setStateDelta(c.getLong(c.getColumnIndex("STATE_DELTA")));
        listItem.setStateLmd(c.getLong(c.getColumnIndex("STATE_LMD")));
        listItem.setOrder(c.getInt(c.getColumnIndex("I_ORDER")));
        listItem.setOrderDelta(c.getLong(c.getColumnIndex("I_ORDER_DELTA")));
        listItem.setOrderLmd(c.getLong(c.getColumnIndex("I_ORDER_LMD")));
        listItem.setNotes(c.getString(c.getColumnIndex("I_NOTES")));
        listItem.setNotesDelta(c.getLong(c.getColumnIndex("I_NOTES_DELTA")));
        listItem.setNotesLmd(c.getLong(c.getColumnIndex("I_NOTES_LMD")));
        listItem.setQuantity(c.getFloat(c.getColumnIndex("I_QTY")));
        listItem.setQuantityDelta(c.getLong(c.getColumnIndex("I_QTY_DELTA")));
        listItem.setQuantityLmd(c.getLong(c.getColumnIndex("I_QTY_LMD")));
        listItem.setMeasurementAmount(c.getFloat(c.getColumnIndex("I_MSR_A")));
        listItem.setMeasurementAmountDelta(c.getLong(c.getColumnIndex("I_MSR_A_DELTA")));
        listItem.setMeasurementAmountLmd(c.getLong(c.getColumnIndex("I_MSR_A_LMD")));
        listItem.setMeasurementUnit(c.getString(c.getColumnIndex("I_MSR_U")));
        listItem.setMeasurementUnitDelta(c.getLong(c.getColumnIndex("I_MSR_U_DELTA")));
        listItem.setMeasurementUnitLmd(c.getLong(c.getColumnIndex("I_MSR_U_LMD")));
        listItem.setStatus(c.getInt(c.getColumnIndex("I_STATUS")));
        listItem.setStatusDelta(c.getLong(c.getColumnIndex("I_STATUS_DELTA")));
        listItem.setStatusLmd(c.getLong(c.getColumnIndex("I_STATUS_LMD")));
        return listItem;
    }

    /**
     * The delete and the counter bump share one transaction, so either both are kept or neither
     * is. The counter only moves when the delete affected rows.
     */
    public void deleteItem(Long itemId) {
        db.beginTransaction();
        try {
            ItemList item = getItem(itemId);
            long newCurrentLatestClientDelta = getCurrentLatestClientDelta(item.getMyListsLinkId()) + 1;
            int totalRowsAffected = deleteItemWithoutTransaction(itemId, newCurrentLatestClientDelta);
            if (totalRowsAffected > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(item.getMyListsLinkId(), newCurrentLatestClientDelta);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_item_update", "Exception while trying to delete an item with id =" + itemId, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes the share under the list's next delta. The list's counter advances only if a share
     * row was actually removed.
     */
    public void deleteUserShare(String email, String myListsLinkId) {
        db.beginTransaction();
        try {
            // With a null list id nothing is written, yet the empty transaction is still marked
            // successful.
            if (myListsLinkId != null) {
                long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                int totalRowsAffected = deleteUserShareWithoutTransaction(email, myListsLinkId, newCurrentLatestClientDelta);
                if (totalRowsAffected > 0) {
                    updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_ulist_query", "Exception while trying to delete user share =" + email + " and myListsLinkId =" + myListsLinkId, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same as deleteUserShare, but it also clears the permit status in my lists. That only happens
     * when a share row was removed, and inside the same transaction as the counter bump.
     */
    public void deleteMyUserShare(String email, String myListsLinkId) {
        db.beginTransaction();
        try {
            if (myListsLinkId != null) {
                long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                int totalRowsAffected = deleteUserShareWithoutTransaction(email, myListsLinkId, newCurrentLatestClientDelta);
                if (totalRowsAffected > 0) {
                    deletePermitStatusInMyListsWithoutTransaction(myListsLinkId);
                    updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_ulist_query", "Exception while trying to delete user share =" + email + " and myListsLinkId =" + myListsLinkId, e);
        } finally {
            db.endTransaction();
        }
    }
}
