package com.solsavio.hurricaneplannerfrgoog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.hurricaneplannerfrgoog.model.Category;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import com.solsavio.hurricaneplannerfrgoog.model.MyList;
import com.solsavio.hurricaneplannerfrgoog.model.UserList;
import com.solsavio.hurricaneplannerfrgoog.utility.GeneralUtility;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the planner's SQLite tables. Errors are logged and never rethrown: single-row lookups then
 * return null, and list lookups return the rows read so far, never null. Every cursor opened here
 * is closed here, except the one returned by getAllItemsCursorInSortedOrder.
 */
public class DBHelper {
	
	private SQLiteDatabase db;

	/**
	 * Returns the list only when exactly one row has this _id. No match, duplicate rows or a query
	 * error all give null, so callers cannot tell these apart.
	 */
	public MyList getMyList(Long id) {
		MyList myList = null;
		Cursor c = null;
    	try {
    		String tableName = "hpln_my_lists";
    		String selection = "_id = " + id;
    		c = db.query(false, tableName, null, selection, null, null, null, null, null);
    		if (c == null || c.getCount() > 1 || c.getCount() < 1)
    			myList = null;
    		else {
    			if (c.getCount() > 0) //if we have at least one row, move to the first row
    				c.moveToFirst();

    			myList = extractMyListFromCursor(c);
    		}
		} catch (Exception ex) {
			Log.e("uc_mylists_query", "Unable to query for mylist id " + id, ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
		
    	return myList;
	}

	public MyList getMyList(String myListsLinkId) {
		MyList myList = null;
		Cursor c = null;
    	try {
    		String tableName = "hpln_my_lists";
    		String selection = "ML_ID = ?";
    		// String.valueOf turns a null link id into the text "null", so a null argument only
    		// matches a row holding that literal text.
    		String[] selectionArgs = new String[] { String.valueOf(myListsLinkId) };
    		c = db.query(false, tableName, null, selection, selectionArgs, null, null, null, null);
    		// A link id is expected to be unique. If two rows share it, the result is null rather
    		// than either row.
    		if (c == null || c.getCount() > 1 || c.getCount() < 1)
    			myList = null;
    		else {
    			if (c.getCount() > 0) //if we have at least one row, move to the first row
    				c.moveToFirst();

    			myList = extractMyListFromCursor(c);
    		}
		} catch (Exception ex) {
			Log.e("uc_mylists_query", "Unable to query for mylist link id " + myListsLinkId, ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
		
    	return myList;
	}
	
	public Category getCategory(String categoryListLinkId) {
		Category category = null;
		Cursor c = null;
    	try {
    		String tableName = "hpln_category";
    		String selection = "C_ID = ?";
    		String[] selectionArgs = new String[] { String.valueOf(categoryListLinkId) };
    		c = db.query(false, tableName, null, selection, selectionArgs, null, null, null, null);
    		if (c == null || c.getCount() > 1 || c.getCount() < 1)
    			category = null;
    		else {
    			if (c.getCount() > 0) //if we have at least one row, move to the first row
    				c.moveToFirst();

        		category = extractCategoryFromCursor(c);
    		}
		} catch (Exception ex) {
			Log.e("uc_cat_query", "Unable to query for categoryListLinkId " + categoryListLinkId, ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
		
    	return category;
	}
	
	public Category getCategory(Long id) {
		Category category = null;
		Cursor c = null;
    	try {
    		String tableName = "hpln_category";
    		String selection = "_id = " + id;
    		c = db.query(false, tableName, null, selection, null, null, null, null, null);
    		if (c == null || c.getCount() > 1 || c.getCount() < 1)
    			category = null;
    		else {
    			if (c.getCount() > 0) //if we have at least one row, move to the first row
    				c.moveToFirst();

    			category = extractCategoryFromCursor(c);    			
    		}
		} catch (Exception ex) {
			Log.e("uc_cat_query", "Unable to query for categoryid " + id, ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
		
    	return category;
	}

	/**
	 * A user list is keyed by the pair of email and list link id. Exactly one matching row is
	 * required, otherwise the result is null.
	 */
	public UserList getUserList(String emailId, String myListsLinkId) {
		UserList userList = null;
		Cursor c = null;
    	try {
    		String tableName = "hpln_user_list";
    		String selection = "UL_EMAIL_ID = ? and ML_ID = ?";
    		String[] selectionArgs = new String[] { String.valueOf(emailId), String.valueOf(myListsLinkId) };
    		c = db.query(false, tableName, null, selection, selectionArgs, null, null, null, null);
    		if (c == null || c.getCount() > 1 || c.getCount() < 1)
    			userList = null;
    		else {
    			if (c.getCount() > 0) //if we have at least one row, move to the first row
    				c.moveToFirst();

    			userList = extractUserListFromCursor(c);
    		}
		} catch (Exception ex) {
			Log.e("uc_ulist_query", "Unable to query for userlist for email id =" + emailId, ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
		
    	return userList;
	}

	/**
	 * The result is never null. If an exception happens partway through the loop, the returned
	 * list holds only the rows already converted.
	 */
	public List<MyList> getAllLists() {
		List<MyList> allLists = new ArrayList<MyList>();
		Cursor c = null;
    	try {
    		c = getAllListsCursorInSortedOrder();
    		if (c == null || c.getCount() < 1)
    			allLists = new ArrayList<MyList>();
    		else {
    			if (c.getCount() > 0) { //if we have at least one row, loop through rows and convert each MyList record 
    									//to a MyList object and add to allLists
    				for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
        				MyList aList = extractMyListFromCursor(c);
        				allLists.add(aList);
    				}
    			}
    		}
		} catch (Exception ex) {
			Log.e("uc_mylists_query", "Unable to query for all lists ", ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
		
		return allLists;
	}
	
	public List<MyList> getAllListsForSync() {
		List<MyList> allLists = new ArrayList<MyList>();
		Cursor c = null;
    	try {
    		c = getAllListsCursorForSync();
    		if (c == null || c.getCount() < 1)
    			allLists = new ArrayList<MyList>();
    		else {
    			if (c.getCount() > 0) { //if we have at least one row, loop through rows and convert each MyList record 
    									//to a MyList object and add to allLists
    				for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
        				MyList aList = extractMyListFromCursor(c);
        				allLists.add(aList);
    				}
    			}
    		}
		} catch (Exception ex) {
			Log.e("uc_mylists_query", "Unable to query for all lists ", ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
    	
		return allLists;
	}

	/**
	 * sinceDelta and myListsLinkId go straight to the cursor helper. This method only turns the
	 * rows into Category objects and logs any failure.
	 */
	public List<Category> getAllCategoriesForSync(long sinceDelta, String myListsLinkId) {
		List<Category> allCategories = new ArrayList<Category>();
		Cursor c = null;
    	try {
    		c = getAllCategoriesCursorForSync(sinceDelta, myListsLinkId);
    		if (c == null || c.getCount() < 1)
    			allCategories = new ArrayList<Category>();
    		else {
    			if (c.getCount() > 0) { //if we have at least one row, loop through rows and convert each Category record 
    									//to a Category object and add to allCategories
    				for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
        				Category aCategory = extractCategoryFromCursor(c);
        				allCategories.add(aCategory);
    				}
    			}
    		}
		} catch (Exception ex) {
			Log.e("uc_cat_query", "Unable to query for all categories ", ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
		return allCategories;
	}

	public List<ItemList> getAllItemsForSync(long sinceDelta, String myListsLinkId) {
		List<ItemList> allItems = new ArrayList<ItemList>();
		Cursor c = null;
    	try {
    		c = getAllItemsCursorForSync(sinceDelta, myListsLinkId);
    		if (c == null || c.getCount() < 1)
    			allItems = new ArrayList<ItemList>();
    		else {
    			if (c.getCount() > 0) { //if we have at least one row, loop through rows and convert each Item record 
    									//to an Item object and add to allItems
    				for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
        				ItemList anItem = extractListItemFromCursor(c);
        				allItems.add(anItem);
    				}
    			}
    		}
		} catch (Exception ex) {
			Log.e("uc_item_query", "Unable to query for all items ", ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
    	
		return allItems;
	}	

	/**
	 * A single undeleted user-list row does not count as shared. At least two are needed, so one
	 * row returns false and two return true. A failed query yields an empty list, which also
	 * returns false.
	 */
	public boolean isListShared(String myListsLinkId) {
		List<UserList> allSharedUserLists = getAllUnDeletedUserListsForSync(myListsLinkId);
		if (allSharedUserLists != null && allSharedUserLists.size() > 1)
			return true;
		else
			return false;
	}

	public List<UserList> getAllUnDeletedUserListsForSync(String myListsLinkId) {
		List<UserList> allUserLists = new ArrayList<UserList>();
		Cursor c = null;
    	try {
    		c = getAllUndeletedUserListsCursorForSync(myListsLinkId);
    		if (c == null || c.getCount() < 1)
    			allUserLists = new ArrayList<UserList>();
    		else {
    			if (c.getCount() > 0) { //if we have at least one row, loop through rows and convert each UserList record 
    									//to a UserList object and add to allUserLists
    				for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
        				UserList aUserList = extractUserListFromCursor(c);
        				allUserLists.add(aUserList);
    				}
    			}
    		}
		} catch (Exception ex) {
			Log.e("uc_ulist_query", "Unable to query for all user lists ", ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
		return allUserLists;
	}

	public List<UserList> getAllUserListsForSync(long sinceDelta, String myListsLinkId) {
		List<UserList> allUserLists = new ArrayList<UserList>();
		Cursor c = null;
    	try {
    		c = getAllUserListsCursorForSync(sinceDelta, myListsLinkId);
    		if (c == null || c.getCount() < 1)
    			allUserLists = new ArrayList<UserList>();
    		else {
    			if (c.getCount() > 0) { //if we have at least one row, loop through rows and convert each UserList record 
    									//to a UserList object and add to allUserLists
    				for(boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext()) {
        				UserList aUserList = extractUserListFromCursor(c);
        				allUserLists.add(aUserList);
    				}
    			}
    		}
		} catch (Exception ex) {
			Log.e("uc_ulist_query", "Unable to query for all user lists ", ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
    	
		return allUserLists;
	}
	
	/**
	 * Reads the row the cursor is currently on, so the caller must position it first. Every column
	 * named here must be in the result set. The lookups in this class pass a null projection,
	 * which returns all columns.
	 */
	private static MyList extractMyListFromCursor(Cursor c) {
		MyList myList = new MyList();
		myList.setId(c.getLong(c.getColumnIndex("_id")));
		myList.setMyListsLinkId(c.getString(c.getColumnIndex("ML_ID")));
		myList.setOrder(c.getInt(c.getColumnIndex("ML_ORDER")));
		myList.setMaxDelta(c.getLong(c.getColumnIndex("ML_MAX_DELTA")));
		myList.setTitle(c.getString(c.getColumnIndex("O_TITLE")));
		myList.setTitleDelta(c.getLong(c.getColumnIndex("O_TITLE_DELTA")));
		myList.setTitleLmd(c.getLong(c.getColumnIndex("O_TITLE_LMD")));
		myList.setStatus(c.getInt(c.getColumnIndex("O_STATUS")));
		myList.setStatusDelta(c.getLong(c.getColumnIndex("O_STATUS_DELTA")));
		myList.setStatusLmd(c.getLong(c.getColumnIndex("O_STATUS_LMD")));
		myList.setCurrentLatestClientDelta(c.getLong(c.getColumnIndex("ML_CURR_LATEST_CLIENT_DELTA")));
		myList.setClientDeltaSentToServer(c.getLong(c.getColumnIndex("ML_CLIENT_DELTA_SENT_SERVER")));
		myList.setClientDeltaSyncedWithServer(c.getLong(c.getColumnIndex("ML_CLIENT_DELTA_SYNC_SERVER")));
		myList.setServerDeltaAlreadySyncedWithClient(c.getLong(c.getColumnIndex("ML_SERVER_DELTA")));
		
		return myList;
	}
	
	/**
	 * Public and static so other code can convert a user-list row from its own cursor. It has the
	 * same positioning and column rules as extractMyListFromCursor.
	 */
	public static UserList extractUserListFromCursor(Cursor c) {
		UserList userList = new UserList();
		userList.setId(c.getLong(c.getColumnIndex("_id")));
		userList.setEmailId(c.getString(c.getColumnIndex("UL_EMAIL_ID")));
		userList.setMyListsLinkId(c.getString(c.getColumnIndex("ML_ID")));
		userList.setMaxDelta(c.getLong(c.getColumnIndex("UL_MAX_DELTA")));
		userList.setOrder(c.getInt(c.getColumnIndex("UL_ORDER")));
		userList.setOrderDelta(c.getLong(c.getColumnIndex("UL_ORDER_DELTA")));
		userList.setOrderLmd(c.getLong(c.getColumnIndex("UL_ORDER_LMD")));
		userList.setOwnerStatus(c.getInt(c.getColumnIndex("UL_O_STATUS")));
		userList.setOwnerStatusDelta(c.getLong(c.getColumnIndex("UL_O_STATUS_DELTA")));
		userList.setOwnerStatusLmd(c.getLong(c.getColumnIndex("UL_O_STATUS_LMD")));
		userList.setStatus(c.getInt(c.getColumnIndex("UL_STATUS")));
		userList.setStatusDelta(c.getLong(c.getColumnIndex("UL_STATUS_DELTA")));
		userList.setStatusLmd(c.getLong(c.getColumnIndex("UL_STATUS_LMD")));
		userList.setAppId(c.getInt(c.getColumnIndex("UL_APP_ID")));
		userList.setAppIdDelta(c.getLong(c.getColumnIndex("UL_APP_ID_DELTA")));
		userList.setAppIdLmd(c.getLong(c.getColumnIndex("UL_APP_ID_LMD")));
		
		return userList;
	}
	
	public ItemList getItem(Long id) {
		ItemList listItem = null;
		Cursor c = null;
    	try {
    		String tableName = "hpln_list";
    		String selection = "_id = " + id;
    		c = db.query(false, tableName, null, selection, null, null, null, null, null);
    		if (c == null || c.getCount() > 1 || c.getCount() < 1)
    			listItem = null;
    		else {
    			if (c.getCount() > 0) //if we have at least one row, move to the first row
    				c.moveToFirst();
    			
    			listItem = extractListItemFromCursor(c);
    		}
		} catch (Exception ex) {
			Log.e("uc_item_query", "Unable to query for itemid " + id, ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
		
    	return listItem;
	}
	
	public ItemList getItem(String aItemLinkId) {
		ItemList listItem = null;
		Cursor c = null;
    	try {
    		String tableName = "hpln_list";
    		String selection = "I_ID = ?";
    		String[] selectionArgs = new String[] { String.valueOf(aItemLinkId) };
    		c = db.query(false, tableName, null, selection, selectionArgs, null, null, null, null);
    		if (c == null || c.getCount() > 1 || c.getCount() < 1)
    			listItem = null;
    		else {
    			if (c.getCount() > 0) //if we have at least one row, move to the first row
    				c.moveToFirst();
    			
    			listItem = extractListItemFromCursor(c);
    		}
		} catch (Exception ex) {
			Log.e("uc_item_query", "Unable to query for itemid " + aItemLinkId, ex);
		} finally {
			//no matter what, close the cursor before exiting
			if (c != null && !c.isClosed())
				c.close();
		}
		
    	return listItem;
	}

	/**
	 * Opens no transaction of its own, so the caller must run it inside one to keep both updates
	 * together. The my-lists row only gets the new order. The delta and modification time go on
	 * the current user's user-list row. The result adds both counts, e.g. 1 list row plus 1
	 * user-list row gives 2.
	 */
	private int editMyListsOrderWithoutTransaction(String myListsLinkId, int newOrder, long delta) {
		int totalRowsAffected = 0;
		ContentValues values = new ContentValues();
		values.put("ML_ORDER", Integer.valueOf(newOrder));
		totalRowsAffected += db.update("hpln_my_lists", values, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
		
		//also record the new order on the current user's user list entry
		String username = getUsername();
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues userListValues = new ContentValues();
		userListValues.put("UL_MAX_DELTA", Long.valueOf(delta));
		userListValues.put("UL_ORDER", Integer.valueOf(newOrder));
		userListValues.put("UL_ORDER_DELTA", Long.valueOf(delta));
		userListValues.put("UL_ORDER_LMD", Long.valueOf(currentTime));
		totalRowsAffected += db.update("hpln_user_list", userListValues, "ML_ID = ? and UL_EMAIL_ID = ?",
				new String[] { String.valueOf(myListsLinkId), String.valueOf(username) });
		
		return totalRowsAffected;
	}

	/**
	 * Silently does nothing if no category has this id. The null lookup result throws inside the
	 * try, so the transaction ends without being marked successful and nothing is written.
	 */
	public void editCategory(Long id, String categoryTitle) {
		db.beginTransaction();
		try {
			Category category = getCategory(id);
			String myListsLinkId = category.getMyListsLinkId();
			// Each edit gets the next client delta for its list, e.g. a current value of 41 stamps
			// this change as 42. The title delta and C_MAX_DELTA share that one value.
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1L;
			long currentTime = GeneralUtility.getCurrentTime();
			ContentValues values = new ContentValues();
			values.put("O_TITLE", categoryTitle);
			values.put("O_TITLE_DELTA", Long.valueOf(newCurrentLatestClientDelta));
			values.put("O_TITLE_LMD", Long.valueOf(currentTime));
			values.put("C_MAX_DELTA", Long.valueOf(newCurrentLatestClientDelta));
			// The id is concatenated into the clause rather than bound, so it must be a Long and
			// never text.
			int totalRowsAffected = db.update("hpln_category", values, "_id = " + id, null);
			//only advance the list's client delta if something actually changed
			if (totalRowsAffected > 0)
				updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
			// The category update and the list's delta advance commit together or not at all. Any
			// exception before this line rolls both back.
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("uc_cat_update", "Unable to update category with id =" + id, ex);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Like the other WithoutTransaction helpers, the caller supplies the delta and the surrounding
	 * transaction. The order delta and C_MAX_DELTA are set to the same value.
	 */
	private int editCategoryOrderWithoutTransaction(Long id, int newOrder, long delta) {
		long currentTime = GeneralUtility.getCurrentTime();
		ContentValues values = new ContentValues();
		values.put("C_ORDER", Integer.valueOf(newOrder));
		values.put("C_ORDER_DELTA", Long.valueOf(delta));
		values.put("C_ORDER_LMD", Long.valueOf(currentTime));
		values.put("C_MAX_DELTA", Long.valueOf(delta));
		return db.update("hpln_category", values, "_id = " + id, null);
	}

	/**
	 * All five edited fields are stamped with one shared delta and one shared time, even if their
	 * values did not change. I_MAX_DELTA matches that delta. A missing id rolls back just as in
	 * editCategory.
	 */
	public void editItem(Long id, String itemTitle, String notes, float quantity, float measurementAmount,
			String measurementUnit) {
		db.beginTransaction();
		try {
			ItemList item = getItem(id);
			String myListsLinkId = item.getMyListsLinkId();
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1L;
			long currentTime = GeneralUtility.getCurrentTime();
			ContentValues values = new ContentValues();
			values.put("O_TITLE", itemTitle);
			values.put("O_TITLE_DELTA", Long.valueOf(newCurrentLatestClientDelta));
			values.put("O_TITLE_LMD", Long.valueOf(currentTime));
			values.put("I_NOTES", notes);
			values.put("I_NOTES_DELTA", Long.valueOf(newCurrentLatestClientDelta));
			values.put("I_NOTES_LMD", Long.valueOf(currentTime));
			values.put("I_QTY", Float.valueOf(quantity));
			values.put("I_QTY_DELTA", Long.valueOf(newCurrentLatestClientDelta));
			values.put("I_QTY_LMD", Long.valueOf(currentTime));
			values.put("I_MSR_A", Float.valueOf(measurementAmount));
			values.put("I_MSR_A_DELTA", Long.valueOf(newCurrentLatestClientDelta));
			values.put("I_MSR_A_LMD", Long.valueOf(currentTime));
			values.put("I_MSR_U", measurementUnit);
			values.put("I_MSR_U_DELTA", Long.valueOf(newCurrentLatestClientDelta));
			values.put("I_MSR_U_LMD", Long.valueOf(currentTime));
			values.put("I_MAX_DELTA", Long.valueOf(newCurrentLatestClientDelta));
			int totalRowsAffected = db.update("hpln_list", values, "_id = " + id, null);
			//only advance the list's client delta if something actually changed
			if (totalRowsAffected > 0)
				updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("uc_item_update", "Unable to update item with id =" + id, ex);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * On success the caller owns the returned cursor and must close it. On failure the result is
	 * null or an already closed cursor. A checkedOptionOverride of -1 means the stored
	 * checked-item preference is used instead.
	 */
	public Cursor getAllItemsCursorInSortedOrder(String categoryLinkId, int checkedOptionOverride) {
		Cursor c = null;
		boolean successful = false;
		try {
    		String tableName = "hpln_list"; 
    		String[] columns = null; //return all columns
    		String selection;      
    		// Every branch below binds this single argument to the one "?" in C_ID = ?. Any new
    		// selection must keep exactly one placeholder.
    		String[] selectionArgs = new String[] { String.valueOf(categoryLinkId) }; //category link id is bound as an argument
    		String groupBy = null; //no grouping
    		String having = null; //no having
    		String orderBy;        //order by uses the sort options
            String limit = null;   //no limit 

            int sortType = getItemSortType();
    		int checkedOption = checkedOptionOverride;
    		if (checkedOption == -1)
    			checkedOption = getCheckedBehavior();
            switch (sortType) {
	            // Any sort type other than 0 or 1 falls here and uses the items' own I_ORDER.
	            default: //sort by the item's own order
	            	// Only rows with I_STATUS = 1 are ever returned, whatever sort or checked
	            	// option is chosen.
	            	selection = "C_ID = ? and I_STATUS = 1";
	            	orderBy = "I_ORDER ASC ";
	                switch (checkedOption)
	                {
	                	// Only STATE = 0 rows are kept, so checked items are left out entirely and
	                	// the ordering stays the same.
	                	case 0 : //hide checked items
	            			selection = "C_ID = ? and STATE = 0 and I_STATUS = 1";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	case 1 : //checked items at the bottom of the list
	                		// STATE is the first sort key, so items are grouped by checked state.
	                		// I_ORDER then keeps the usual order inside each group.
	                		orderBy = "STATE ASC, I_ORDER ASC ";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	case 2 : //checked items at the top of the list
	                		orderBy = "STATE DESC, I_ORDER ASC ";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	// Any checked option other than 0, 1 or 2 keeps the plain ordering with
	                	// checked and unchecked items mixed.
	                	default : //leave all in their current order
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                }               
	                break;
	            case 0: //alphabetical ascending
	            	selection = "C_ID = ? and I_STATUS = 1";
	            	// NOCASE makes the title order ignore letter case, so "apple" sorts before
	            	// "Banana".
	            	orderBy = "O_TITLE COLLATE NOCASE ASC ";
	            	switch (checkedOption)
	                {
	                	case 0 : //hide checked items
	            			selection = "C_ID = ? and STATE = 0 and I_STATUS = 1";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	case 1 : //checked items at the bottom of the list
	                		orderBy = "STATE ASC, O_TITLE COLLATE NOCASE ASC ";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	case 2 : //checked items at the top of the list
	                		orderBy = "STATE DESC, O_TITLE COLLATE NOCASE ASC ";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	default : //leave all in their current order
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                }
	                break;
	            case 1: //alphabetical descending
	            	selection = "C_ID = ? and I_STATUS = 1";
	            	orderBy = "O_TITLE COLLATE NOCASE DESC ";
	            	switch (checkedOption)
	                {
	                	case 0 : //hide checked items
	            			selection = "C_ID = ? and STATE = 0 and I_STATUS = 1";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	case 1 : //checked items at the bottom of the list
	                		orderBy = "STATE ASC, O_TITLE COLLATE NOCASE DESC ";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	case 2 : //checked items at the top of the list
	                		orderBy = "STATE DESC, O_TITLE COLLATE NOCASE DESC ";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	default : //leave all in their current order
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                }          	
	                break;
			}
			
			// The cursor is handed back still open, so the finally block must not close it on this
			// path.
			successful = true; //flag that we succeeded, so in the finally block, we will not close the cursor,
							   //and it will be available to the caller
		} catch (Exception ex) {
			if (c == null) //if we are here and cursor is null, then query didn't run
				successful = false;
			Log.e("uc_item_query", "Unable to query for all active items", ex);
		} finally {
			if (! successful && c != null && !c.isClosed()) //only close the cursor if we don't succeed; 
					                                        //happens if exception happens
				c.close();
		}
    	
		return c;
	}
			
}
