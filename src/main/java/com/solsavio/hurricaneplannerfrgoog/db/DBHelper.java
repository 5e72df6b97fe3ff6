/*
 * Stores the planner's lists, categories, items, sharing rows and key/value settings in one SQLite
 * database, reached through a single shared instance. Each user action writes the fields it
 * changes together with a per-list change number and a timestamp. getSyncableContent then collects
 * the fields changed after the last accepted change number into a JSON payload.
 * applyCloudSyncChanges merges the server's reply field by field, and the field with the newer
 * timestamp wins. A one-row table serves as the copy/move clipboard between the copyOrMove* and
 * paste* calls. The nested open helper creates the schema, seeds the settings, upgrades old
 * schemas and imports CSV lists.
 */
package com.solsavio.hurricaneplannerfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;

import com.solsavio.hurricaneplannerfrgoog.R;
import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import com.solsavio.hurricaneplannerfrgoog.dto.CategoryDto;
import com.solsavio.hurricaneplannerfrgoog.dto.ItemDto;
import com.solsavio.hurricaneplannerfrgoog.dto.ListDto;
import com.solsavio.hurricaneplannerfrgoog.dto.SyncDto;
import com.solsavio.hurricaneplannerfrgoog.dto.UserListDto;
import com.solsavio.hurricaneplannerfrgoog.model.Category;
import com.solsavio.hurricaneplannerfrgoog.model.FileRow;
import com.solsavio.hurricaneplannerfrgoog.model.IPasteable;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import com.solsavio.hurricaneplannerfrgoog.model.MyList;
import com.solsavio.hurricaneplannerfrgoog.model.PasteableCategory;
import com.solsavio.hurricaneplannerfrgoog.model.PasteableItem;
import com.solsavio.hurricaneplannerfrgoog.model.PasteableList;
import com.solsavio.hurricaneplannerfrgoog.model.UserList;
import com.solsavio.hurricaneplannerfrgoog.utility.CsvReader;
import com.solsavio.hurricaneplannerfrgoog.utility.GeneralUtility;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * This class provides utility functions to persist and retrieve lists, categories and items from the sqlite database
 *
 * Wraps the planner's SQLite tables. Errors are logged and never rethrown: single-row lookups then
 * return null, and list lookups return the rows read so far, never null. Every cursor opened here
 * is closed here, except the one returned by getAllItemsCursorInSortedOrder.
 *
 * Database access for lists, categories, items, user lists and settings. Public mutators open a
 * transaction, take delta = latest client delta + 1, write through a ...WithoutTransaction method
 * and then store that delta. The ...WithoutTransaction methods expect the caller to hold the
 * transaction and supply the delta.
 *
 * Opens and upgrades the local SQLite database. Upgrades target version 5 only, with each step run
 * inside one transaction.
 */
public class DBHelper {
	/**
	 * The one instance handed out by getDBHelper. cleanup sets it back to null, so the next
	 * getDBHelper call builds a new instance and reopens the database.
	 */
	private static DBHelper dbHelper;
	/**
	 * The writable handle opened by establishDb. The methods here use it directly, so it must be
	 * open; close sets it to null.
	 */
	private SQLiteDatabase db;
	/**
	 * Creates, upgrades and seeds the database file. It also supplies the username lookup, the
	 * new-list insert and the CSV import used by the methods below.
	 */
	private final DBOpenHelper dbOpenHelper;

	/**
	 * The context given to each pasteable object that getPasteable builds.
	 */
	private Context ctx;
	/**
	 * Private, so instances come only through getDBHelper. Opening the database here can run the
	 * helper's onCreate or onUpgrade before the first query.
	 */
	private DBHelper(Context context){
		dbOpenHelper = new DBOpenHelper(context, Constants.DB_NAME, null, Constants.DB_VERSION);
    	establishDb();
    	ctx = context;
	}

    /**
     * Builds the shared instance on the first call. Later calls ignore the context passed in and
     * return the existing object.
     */
    public static DBHelper getDBHelper(Context context){
        if(dbHelper == null){
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }

    /**
     * Empties the copy/move clipboard before closing, so a pending copy or move does not outlive
     * the instance. Does nothing when no instance exists.
     */
    public static void cleanup(){
        if(dbHelper != null){
            dbHelper.clearCopyMoveTable();
        	dbHelper.close();
        	dbHelper = null;
        }
    }       

    /**
     * Clipboard clear for callers outside a transaction. A failure is logged, not thrown.
     */
    public void clearCopyMoveTable(){
        try{
            clearCopyMoveTableWithException();
        }
        catch (Exception e) {
            Log.e("uc_cop_mov","Exception while trying to delete entries in copy move table", e);            
        }
    }
    
    /**
     * Throwing variant used inside the paste and copyOrMove transactions. A failure here rolls the
     * whole operation back.
     */
    public void clearCopyMoveTableWithException(){
        db.delete("hpln_copmov", null, null);
    }
	
	/**
	 * Called only from cleanup. Setting the handle to null keeps establishDb able to reopen it.
	 */
	private void close(){    	
    	if(db != null){
           db.close();
           db = null;
        }       
    }

    /**
     * Opens the database only when no handle is held, so repeated calls reuse one connection.
     */
    public void establishDb(){
        if (db == null) {
            db = dbOpenHelper.getWritableDatabase();
        }
    } 
    
    /**
     * Copies every category and item of the source list into the target list as new rows with
     * fresh ids, in the current sort orders and including checked items. A move then soft-deletes
     * the source list. Returns false when either list is missing or any step throws. Those exits
     * end the transaction without marking it successful, so nothing from the attempt is kept.
     */
    public boolean pasteListIntoList(Long fromListId, Long toListId, int copyOrMove){
    	boolean result = true;
    	db.beginTransaction();
    	try{
    		MyList fromList = getMyList(fromListId);
    		if(fromList == null){
    			return false;
    		}
    		MyList toList = getMyList(toListId);
    		if(toList == null){
    			return false;
    		}    		
    		String fromListLinkId = fromList.getMyListsLinkId();
    		String toListLinkId = toList.getMyListsLinkId();
    		// All rows added to the target share one change number: the target's latest client
    		// delta plus one. For example, 7 becomes 8, and 8 is stored back after the loop.
    		long delta = getCurrentLatestClientDelta(toListLinkId);
    		delta++;
			// The rows arrive flat: a category row followed by one row per item. The loop keeps
			// the newest category id for the item rows that follow it.
			List<FileRow> rows = getAllCategoriesAndItems(fromListLinkId);	    					
			String categoryLinkId = null;
			for(FileRow row: rows){
				String category = row.getCategory();
				// Item rows built by getAllCategoriesAndItems set no category name. Only category
				// rows create a new category in the target list.
				if(category != null){
					categoryLinkId = addNewCategoryWithExceptionWithoutTransaction(toListLinkId, category, delta);
				}
				String item = row.getItem();
				// Only rows whose item name GeneralUtility.isValid accepts become new items, added
				// at the end of the category created last.
				if(GeneralUtility.isValid(item)){
					addNewItemWithExceptionWithoutTransaction(item, categoryLinkId, toListLinkId, row.getNotes(), row.getQuantity(), row.getMeasurementAmount(), row.getMeasurementUnit(), delta);
				}
			}
			// On a move, the source list is deleted after pasting
			if(copyOrMove == Constants.MOVE){
				// The source list has its own counter, so its deletion gets a separate change
				// number from the target's.
				long fromDelta = getCurrentLatestClientDelta(fromListLinkId);
				fromDelta++;
				deleteListWithoutTransaction(fromListLinkId, fromDelta);
				updateCurrentLatestClientDeltaWithoutTransaction(fromListLinkId, fromDelta);
			}    	   		
			// A successful paste consumes the clipboard row.
			clearCopyMoveTableWithException();
			// Stored last, so the target counter equals the delta written on every new row.
			updateCurrentLatestClientDeltaWithoutTransaction(toListLinkId, delta);
			db.setTransactionSuccessful();
		}
    	catch(Exception e){
    		result = false;
    		Log.e("uc_item_update","Exception while trying to paste category into list = ", e);
    	}
    	finally{
    		db.endTransaction();
    	}
		return result;
    }
    
    /**
     * Appends copies of every item in the source category to the end of the target category. A
     * move then soft-deletes the source category and its items. The two categories may be in
     * different lists, so each list's counter is advanced on its own.
     */
    public boolean pasteCategoryIntoCategory(Long fromCategoryId, Long toCategoryId, int copyOrMove){
    	boolean result = true;
    	db.beginTransaction();
    	try{
    		Category fromCategory = getCategory(fromCategoryId);
    		if(fromCategory == null){
    			return false;
    		}
    		Category toCategory = getCategory(toCategoryId);
    		if(toCategory == null){
    			return false;
    		}    		
    		String fromCategoryLinkId = fromCategory.getListLinkId();
    		String fromListLinkId = fromCategory.getMyListsLinkId();
    		String toCategoryLinkId = toCategory.getListLinkId();
    		String toListLinkId = toCategory.getMyListsLinkId();
    		long delta = getCurrentLatestClientDelta(toListLinkId);
    		delta++;
			// getAllItems returns null only when no cursor could be opened. An empty category
			// yields an empty list, and the paste still succeeds.
			List<ItemList> itemLists = getAllItems(fromCategoryLinkId);	    	
			if(itemLists == null){
				return false;
			}
			for(ItemList list: itemLists){
				String item = list.getTitle();
				if(item != null){
					addNewItemWithExceptionWithoutTransaction(item, toCategoryLinkId, toListLinkId, list.getNotes(), list.getQuantity(), list.getMeasurementAmount(), list.getMeasurementUnit(), delta);
				}
			}
			// The target counter is stored before the move branch reads the source list's counter.
			// If both categories share a list, the move gets the next number, for example 8 for
			// the copies and 9 for the deletion.
			updateCurrentLatestClientDeltaWithoutTransaction(toListLinkId, delta);
			if(copyOrMove == Constants.MOVE){
				delta = getCurrentLatestClientDelta(fromListLinkId);
				delta++;
				deleteCategoryWithoutTransaction(fromCategoryLinkId, delta);
				updateCurrentLatestClientDeltaWithoutTransaction(fromListLinkId, delta);
			}    	   		
			clearCopyMoveTableWithException();
			db.setTransactionSuccessful();
		}
    	catch(Exception e){
    		result = false;
    		Log.e("uc_item_update","Exception while trying to paste category into list = ", e);
    	}
    	finally{
    		db.endTransaction();
    	}
		return result;
    }
    
    /**
     * Appends a copy of one item, with its notes, quantity and measurement, to the end of the
     * target category. A move then soft-deletes the original by its row id.
     */
    public boolean pasteItemIntoCategory(Long fromItemId, Long toCategoryId, int copyOrMove){
    	boolean result = true;
    	db.beginTransaction();
    	try{
    		ItemList list = getItem(fromItemId);
    		if(list == null){
    			return false;
    		}
    		Category category = getCategory(toCategoryId);
    		if(category == null){
    			return false;
    		}    		
    		String categoryLinkId = category.getListLinkId();
    		String listLinkId = category.getMyListsLinkId();
    		long delta = getCurrentLatestClientDelta(listLinkId);
    		delta++;
			String item = list.getTitle();
			if(item != null){
				addNewItemWithExceptionWithoutTransaction(item, categoryLinkId, listLinkId, list.getNotes(), list.getQuantity(), list.getMeasurementAmount(), list.getMeasurementUnit(), delta);
			}
			updateCurrentLatestClientDeltaWithoutTransaction(listLinkId, delta);
			if(copyOrMove == Constants.MOVE){
				// The deletion takes its change number from the original item's list, not from the
				// target's.
				delta = getCurrentLatestClientDelta(list.getMyListsLinkId());
				delta++;
				deleteItemWithoutTransaction(list.getId(), delta);
				updateCurrentLatestClientDeltaWithoutTransaction(list.getMyListsLinkId(), delta);
			}    	   		
			clearCopyMoveTableWithException();
			db.setTransactionSuccessful();
		}
    	catch(Exception e){
    		result = false;
    		Log.e("uc_item_update","Exception while trying to paste category into list = ", e);
    	}
    	finally{
    		db.endTransaction();
    	}
		return result;
    }
    
    /**
     * Creates a new category with the source's title at the end of the target list, then copies
     * the source's items into it. A move soft-deletes the source category and its items.
     */
    public boolean pasteCategoryIntoList(Long fromCategoryId, Long toListId, int copyOrMove){
    	boolean result = true;
    	db.beginTransaction();
    	try{
    		MyList toList = getMyList(toListId);
    		if(toList == null){
    			return false;
    		}    		
    		String toListLinkId = toList.getMyListsLinkId();
    		Category fromCategory = getCategory(fromCategoryId);
    		if(fromCategory == null){
    			return false;
    		}    		
    		String categoryName = fromCategory.getTitle();
    		String fromCategoryLinkId = fromCategory.getListLinkId();
    		long delta = getCurrentLatestClientDelta(toListLinkId);
    		delta++;
			// The new category and its copied items carry the same target delta.
			String categoryLinkId = addNewCategoryWithExceptionWithoutTransaction(toListLinkId, categoryName, delta);    					
			List<ItemList> itemLists = getAllItems(fromCategoryLinkId);	    	
			if(itemLists == null){
				return false;
			}
			for(ItemList list: itemLists){
				String item = list.getTitle();
				if(item != null){
					addNewItemWithExceptionWithoutTransaction(item, categoryLinkId, toListLinkId, list.getNotes(), list.getQuantity(), list.getMeasurementAmount(), list.getMeasurementUnit(), delta);
				}
			}
			updateCurrentLatestClientDeltaWithoutTransaction(toListLinkId, delta);
			if(copyOrMove == Constants.MOVE){
				// Reads the source list's counter after the target's was stored. When source and
				// target are the same list, the move gets the following number.
				delta = getCurrentLatestClientDelta(fromCategory.getMyListsLinkId());
				delta++;
				deleteCategoryWithoutTransaction(fromCategoryLinkId, delta);
				updateCurrentLatestClientDeltaWithoutTransaction(fromCategory.getMyListsLinkId(), delta);
			}    	   		
			clearCopyMoveTableWithException();
			db.setTransactionSuccessful();
		}
    	catch(Exception e){
    		result = false;
    		Log.e("uc_item_update","Exception while trying to paste category into list = ", e);
    	}
    	finally{
    		db.endTransaction();
    	}
		return result;
    }
    
    /**
     * Soft-deletes a category and its live items. The row id appears only in the error log; the
     * lookup uses the link id. A missing category throws inside the try, so the error is logged
     * and the transaction ends unsuccessful.
     */
    public void deleteCategory(Long id, String categoryLinkId){
    	db.beginTransaction();
    	try{
    		Category category = getCategory(categoryLinkId);
    		long delta = getCurrentLatestClientDelta(category.getMyListsLinkId());
    		delta++;
    		deleteCategoryWithoutTransaction(categoryLinkId, delta);
    		updateCurrentLatestClientDeltaWithoutTransaction(category.getMyListsLinkId(), delta);
    		db.setTransactionSuccessful();
    	}
    	catch(Exception e){
    		Log.e("uc_item_update","Exception while trying to delete category and items under it for category id = " + id, e);
    	}
    	finally{
    		db.endTransaction();
    	}    	
    }

	/**
	 * Collects every live item of a category in the current item sort order. It passes the
	 * show-all option, so the stored checked-items setting is ignored here. Returns null if no
	 * cursor opened and a list otherwise. An error part way through leaves the items read so far.
	 */
	public List<ItemList> getAllItems(String categoryLinkId){
		Cursor c = null;
		List<ItemList> list = null;
		try{
			c = getAllItemsCursorInSortedOrder(categoryLinkId, Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_SHOW_ALL);
			if(c == null){
				return list;
			}
			try{
		    	list = new ArrayList<ItemList>();
		    	if (c.getCount() > 0) {
        			for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
        				list.add(extractListItemFromCursor(c));
                	}        			
    			}       			
		    }
			catch(Exception e){
				Log.e("uc_item_query","Exception while trying to query items for category link id = " + categoryLinkId, e);				
			}
    	}
		finally{
			// This method owns the cursor and closes it whether or not reading succeeded.
			if(c != null && !c.isClosed())
			{
				c.close();
			}
		}
		return list;
	}
    
    /**
     * Soft-deletes the live, permitted list whose title matches, ignoring case. Nothing happens
     * when no title matches or more than one does, because getMyListsLinkId then returns null.
     */
    public void deleteListWithListName(String listName){
    	db.beginTransaction();
    	try{
    		String myListsLinkId = getMyListsLinkId(listName);
    		if(myListsLinkId != null){
    			long delta = getCurrentLatestClientDelta(myListsLinkId);
    			delta++;
    			int rowCount = deleteListWithoutTransaction(myListsLinkId, delta);
    			// The counter moves only when some row was marked deleted. Repeating the call on a
    			// list that is already deleted leaves the counter alone.
    			if(rowCount > 0){
    				updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, delta);
    			}
    		}
    		db.setTransactionSuccessful();    		
    	}
    	catch(Exception e){
    		Log.e("uc_item_update","Exception while trying to delete category, items and lists for list name = " + listName, e);    		
    	}
    	finally{
    		db.endTransaction();
    	}
    }
    
    /**
     * Marks one item deleted by row id. It stamps the status, the status delta and time, and the
     * item's max delta, so the next sync picks the change up. The status = 1 filter makes a second
     * call change nothing and return 0. The caller owns the transaction and the list counter.
     */
    public int deleteItemWithoutTransaction(Long id, long delta){
    	long time = GeneralUtility.getCurrentTime();
    	ContentValues cv = new ContentValues();
	    cv.put("I_STATUS", Constants.STATUS_DELETED);
	    cv.put("I_STATUS_DELTA", delta);
	    cv.put("I_STATUS_LMD", time);
	    cv.put("I_MAX_DELTA", delta);
	    String where = "_id = " + id + " and I_STATUS = 1";
    	int updatedRows = db.update("hpln_list", cv, where, null);
    	return updatedRows;
    }										
    
    /**
     * Removes from this device every list on which the current user's sharing row has status 2.
     * The rows are deleted outright in all four list tables, not marked. Returns the sum of rows
     * removed across those tables, not a count of lists.
     */
    public int purgeNotSharedLists(){
    	int deletedLists = 0;
    	String emailId = getUsername();
    	Cursor c = null;
    	// The link ids are gathered first and purged after the loop, so rows are not deleted from
    	// the table the cursor is still reading.
    	List<String> listLinkIds = new ArrayList<String>();
		db.beginTransaction();
		try{
			String selection = "UL_EMAIL_ID = ? and UL_STATUS = 2"; 
			c = db.query(false, "hpln_user_list", null, selection, new String[]{String.valueOf(emailId)}, null, null, null, null);
			if(c != null && c.getCount() > 0){
				for (boolean more = c.moveToFirst(); more; more = c.moveToNext()) {
					String myListsLinkId = c.getString(c.getColumnIndex("ML_ID"));
					listLinkIds.add(myListsLinkId);
	        	}		 
			}
			for(String listLinkId: listLinkIds){
				deletedLists += purgeMyListsWithoutTransaction(listLinkId);
			}
			db.setTransactionSuccessful();
    	}
		catch(Exception e){
			Log.e("uc_ulist_query", "Unable to query for user lists for which access is removed ", e);
       	}
		finally{
			db.endTransaction();
			if(c != null){
				if(!c.isClosed()){
					c.close();
				}
			}		
		}
		return deletedLists;
    }
    
    /**
     * Hard-deletes the items, the categories, the list row and its sharing rows for one link id.
     * Nothing is stamped with a delta. Returns the total rows removed, for example 5 items + 2
     * categories + 1 list + 2 sharing rows = 10.
     */
    public int purgeMyListsWithoutTransaction(String myListsLinkId){
    	int totalRowsDeleted = 0;
    	String where = "ML_ID = ?";
    	String[] whereArgs = new String[]{myListsLinkId};
    	int localRowsDeleted = db.delete("hpln_list", where, whereArgs);
    	totalRowsDeleted += localRowsDeleted;
    	localRowsDeleted = db.delete("hpln_category", where, whereArgs);
    	totalRowsDeleted += localRowsDeleted;
    	localRowsDeleted = db.delete("hpln_my_lists", where, whereArgs);
    	totalRowsDeleted += localRowsDeleted;
    	localRowsDeleted = db.delete("hpln_user_list", where, whereArgs);
    	totalRowsDeleted += localRowsDeleted;
    	return totalRowsDeleted;
    }
    
    /**
     * Marks one user's sharing row for a list as deleted. It stamps the status delta, time and max
     * delta, so sync sends the change. Rows are matched by email and list, so the method returns 0
     * when that user has no row.
     */
    public int deleteUserShareWithoutTransaction(String emailId, String myListsLinkId, long delta){
    	long time = GeneralUtility.getCurrentTime();
	    ContentValues cv = new ContentValues();
	    cv.put("UL_STATUS", Constants.STATUS_DELETED);
	    cv.put("UL_STATUS_DELTA", delta);
	    cv.put("UL_STATUS_LMD", time);
	    cv.put("UL_MAX_DELTA", delta);
	    String where = "UL_EMAIL_ID = ? and ML_ID = ?";
    	int updatedRows = db.update("hpln_user_list", cv, where, new String[]{String.valueOf(emailId), myListsLinkId});
    	return updatedRows;
    }        
    
    /**
     * Hides a list on this device by clearing its permit flag. No delta is written, so
     * getSyncableContent has nothing to send for it.
     */
    public int deletePermitStatusInMyListsWithoutTransaction(String myListsLinkId){
    	ContentValues cv = new ContentValues();
    	cv.put("ML_PERMIT", Constants.PERMIT_STATUS_NO);
    	String where = "ML_ID = ?";
    	int updatedRows = db.update("hpln_my_lists", cv, where, new String[]{myListsLinkId});
    	return updatedRows;
    }
    
    /**
     * Soft-deletes the live items of a category, then the category itself, all with the same delta
     * and timestamp. Returns the combined count, for example 3 items + 1 category = 4. The status
     * = 1 filters skip rows already deleted.
     */
    public int deleteCategoryWithoutTransaction(String categoryLinkId, long delta){
    	long time = GeneralUtility.getCurrentTime();
    	int totalDeleted = 0;
    	ContentValues cv = new ContentValues();
	    cv.put("I_STATUS", Constants.STATUS_DELETED);
	    cv.put("I_STATUS_DELTA", delta);
	    cv.put("I_STATUS_LMD", time);
	    cv.put("I_MAX_DELTA", delta);
	    String where = "C_ID = ? and I_STATUS = 1";
    	int updatedRows = db.update("hpln_list", cv, where, new String[]{categoryLinkId});
    	totalDeleted += updatedRows;
    	cv = new ContentValues();
    	cv.put("O_STATUS", Constants.STATUS_DELETED);
    	cv.put("O_STATUS_DELTA", delta);
	    cv.put("O_STATUS_LMD", time);
	    cv.put("C_MAX_DELTA", delta);
	    where = "C_ID = ? and O_STATUS = 1";
    	updatedRows = db.update("hpln_category", cv, where, new String[]{categoryLinkId});
    	totalDeleted += updatedRows;
    	return totalDeleted;
    }
    
    /**
     * Soft-deletes a list in three passes: items, then categories, then the list row. Each pass
     * touches only rows still live and stamps the same delta and time. Returns the rows changed
     * across all three passes.
     */
    public int deleteListWithoutTransaction(String myListsLinkId, long delta){
    	long time = GeneralUtility.getCurrentTime();
    	int totalDeleted = 0;
    	ContentValues cv = new ContentValues();
	    cv.put("I_STATUS", Constants.STATUS_DELETED);
	    cv.put("I_STATUS_DELTA", delta);
	    cv.put("I_STATUS_LMD", time);
	    cv.put("I_MAX_DELTA", delta);
	    String where = "ML_ID = ? and I_STATUS = 1";
    	int updatedRows = db.update("hpln_list", cv, where, new String[]{myListsLinkId});
    	totalDeleted += updatedRows;
    	cv = new ContentValues();
    	cv.put("O_STATUS", Constants.STATUS_DELETED);
    	cv.put("O_STATUS_DELTA", delta);
	    cv.put("O_STATUS_LMD", time);
	    cv.put("C_MAX_DELTA", delta);
	    where = "ML_ID = ? and "
	             + "O_STATUS = 1";
    	updatedRows = db.update("hpln_category", cv, where, new String[]{myListsLinkId});
    	totalDeleted += updatedRows;
    	cv = new ContentValues();
    	cv.put("O_STATUS", Constants.STATUS_DELETED);
    	cv.put("O_STATUS_DELTA", delta);
	    cv.put("O_STATUS_LMD", time);
	    cv.put("ML_MAX_DELTA", delta);
	    where = "ML_ID = ? and O_STATUS = 1";
    	updatedRows = db.update("hpln_my_lists", cv, where, new String[]{myListsLinkId});
    	totalDeleted += updatedRows;
    	return totalDeleted;
    }
    
    /**
     * Soft-deletes the list with the given row id. An unknown id leaves the tables unchanged and
     * still commits the empty transaction.
     */
    public void deleteList(long id){
    	db.beginTransaction();
    	try{
    		String myListLinkId = null;
    		MyList myList = getMyList(Long.valueOf(id));
    		if(myList != null){
    			myListLinkId = myList.getMyListsLinkId();
    		}
    		if(myListLinkId != null){
    			long delta = getCurrentLatestClientDelta(myListLinkId);
    			delta++;
    			int rowCount = deleteListWithoutTransaction(myListLinkId, delta);
    			if(rowCount > 0){
    				updateCurrentLatestClientDeltaWithoutTransaction(myListLinkId, delta);
    			}
    		}
    		db.setTransactionSuccessful();    		
    	}
    	catch(Exception e){
    		Log.e("uc_item_update","Exception while trying to delete category, items and lists for list  = " + id, e);    		
    	}
    	finally{
    		db.endTransaction();
    	}    	
    }    
    
    /**
     * Swaps a list with the nearest live, permitted list above it and returns the order the list
     * moved to. Returns -1 when the list is first, has nothing above it, or an error occurs.
     * Orders need not be consecutive: a list at 5 whose neighbour above is at 2 ends at 2, and the
     * neighbour takes 5.
     */
    public int moveUpMyList(Long myListId){
    	int previousOrder = -1; // error condition
    	MyList myList = null;
    	db.beginTransaction();
    	try{
    		myList = getMyList(myListId);
    		int myOrder = myList.getOrder();
    		// An order of 1 or below is already the top, so there is nothing to swap.
    		if(myOrder <= 1){
    			// NO need to do anything 
    			return previousOrder;
    		}
    		// A null here means no live, permitted list has a lower order.
    		MyList previousLink = getPreviousMyList(myOrder);
    		if(previousLink == null){
    			return previousOrder;
    		}
    		
    		// Each list keeps its own counter, so the two lists in the swap get separate deltas.
    		long delta = getCurrentLatestClientDelta(myList.getMyListsLinkId());
    		delta++;
    	    // The helper writes the new order to the list row and to the current user's sharing
    	    // row. Only the sharing row records the delta.
    	    int rows = editMyListsOrderWithoutTransaction(myList.getMyListsLinkId(), previousLink.getOrder(), delta);
    	    if(rows > 0){
    	    	updateCurrentLatestClientDeltaWithoutTransaction(myList.getMyListsLinkId(),delta);
    	    }
    	    
    	    long previousDelta = getCurrentLatestClientDelta(previousLink.getMyListsLinkId());
    	    previousDelta++;
    	    rows = editMyListsOrderWithoutTransaction(previousLink.getMyListsLinkId(), myOrder, previousDelta);
    	    if(rows > 0){
    	    	updateCurrentLatestClientDeltaWithoutTransaction(previousLink.getMyListsLinkId(), previousDelta);
    	    }
    	    db.setTransactionSuccessful();
    	    return previousLink.getOrder();
    	}
    	catch(Exception e){
    		Log.e("uc_mylists_query","Exception while trying to update order of MY LIST with id = " + myListId, e);    		
    	}
    	finally{
    		db.endTransaction();
    	}
    	return previousOrder;
    }       


    /**
     * Swaps a category's order with the nearest live category above it in the same list. Returns
     * the order it moved to, or -1 when it is first, has nothing above it, or an error occurs. A
     * missing category throws inside the try and is logged.
     */
    public int moveUpCategory(Long categoryId) {
        int result = -1;
        db.beginTransaction();
        try {
            Category category = getCategory(categoryId);
            int targetOrder;
            int currentOrder = category.getOrder();
            if (currentOrder <= 1) {
                return result;
            }
            Category previousCategory = getPreviousCategory(category.getMyListsLinkId(), currentOrder);
            if (previousCategory == null) {
                return result;
            }
            targetOrder = previousCategory.getOrder();
            // Both categories belong to one list, so a single change number covers both updates.
            long newCurrentLatestClientDeltaForCategory = getCurrentLatestClientDelta(category.getMyListsLinkId()) + 1;
            int totalRowsAffected = editCategoryOrderWithoutTransaction(category.getId(), targetOrder, newCurrentLatestClientDeltaForCategory);
            totalRowsAffected += editCategoryOrderWithoutTransaction(previousCategory.getId(), currentOrder, newCurrentLatestClientDeltaForCategory);
            // The counter moves only when at least one of the two rows was actually updated.
            if (totalRowsAffected > 0) {
                updateCurrentLatestClientDeltaWithoutTransaction(category.getMyListsLinkId(), newCurrentLatestClientDeltaForCategory);
            }
            db.setTransactionSuccessful();
            result = targetOrder;
        } catch (Exception e) {
            Log.e("uc_cat_update", "Exception while trying to update order of category with id = " + categoryId, e);
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Swaps a category's order with the nearest live category below it in the same list. The last
     * category returns early and leaves both orders as they were.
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
            // Both categories are in the same list, so the swap shares one delta.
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


    /**
     * Finds the live, permitted list with the highest order below the given one. The order is
     * written as a quoted literal, but SQLite applies the integer column's affinity to it, so the
     * comparison is numeric. From order 3, with lists at 1 and 2, it returns the list at 2.
     * Returns null when none exists or on error.
     */
    private MyList getPreviousMyList(int currentOrder) {

        Cursor c = null;
        MyList myList = null;
        try {

            String query = "ML_ORDER < '" + currentOrder + "' and O_STATUS = 1 and ML_PERMIT = 1";

            // Sorting by descending order with a limit of 1 keeps only the closest list above.
            c = db.query(false, "hpln_my_lists", null, query, null, null, null, "ML_ORDER DESC ", "1");

            // The limit of 1 makes the count 0 or 1. A row is converted only when present.
            if (c != null && c.getCount() == 1) {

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

    /**
     * The same search as getPreviousMyList, among the live categories of one list, by C_ORDER.
     */
    private Category getPreviousCategory(String myListsLinkId, int currentOrder) {

        Cursor c = null;
        Category category = null;
        try {

            String query = "C_ORDER < '" + currentOrder + "' and ML_ID = ?" + " and O_STATUS = 1";

            c = db.query(false, "hpln_category", null, query, new String[]{String.valueOf(myListsLinkId)}, null, null,
                    "C_ORDER DESC ", "1");

            if (c != null && c.getCount() == 1) {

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
     * Copies the category row at the cursor's current position into a Category. The cursor must
     * select every listed column and already sit on a row.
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

    /**
     * Mirror of getPreviousMyList: returns the live, permitted list with the lowest order above
     * the given one. duplicateList uses it to find the slot its copy should take.
     */
    private MyList getNextMyList(int currentOrder) {

        Cursor c = null;
        MyList myList = null;
        try {

            String query = "ML_ORDER > '" + currentOrder + "' and O_STATUS = 1 and ML_PERMIT = 1";

            c = db.query(false, "hpln_my_lists", null, query, null, null, null, "ML_ORDER ASC ", "1");

            if (c != null && c.getCount() == 1) {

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

    /**
     * Returns the live category with the lowest order above the given one in the same list.
     * moveDownCategory and duplicateCategory use it.
     */
    private Category getNextCategory(String myListsLinkId, int currentOrder) {

        Cursor c = null;
        Category category = null;
        try {

            String query = "C_ORDER > '" + currentOrder + "' and ML_ID = ?" + " and O_STATUS = 1";

            c = db.query(false, "hpln_category", null, query, new String[]{String.valueOf(myListsLinkId)}, null, null,
                    "C_ORDER ASC ", "1");

            if (c != null && c.getCount() == 1) {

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
     * The placeholder username TEMP, which database creation writes, is compared ignoring case and
     * means no cloud account is set. Any other stored name counts as initialized.
     */
    public int getCloudSyncStatus() {
        String username = getUsername();
        if (username.equalsIgnoreCase("TEMP")) {
            return Constants.CLOUD_SYNC_NOT_INITIALIZED;
        } else {
            return Constants.CLOUD_SYNC_INITIALIZED;
        }
    }

    /**
     * Each sort setting lives under its own key in the settings table. These three wrappers only
     * pick the key.
     */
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
     * Returns the stored default unit index, or NO_EXISTING_VALUE_INT when the setting row is
     * missing or duplicated. SE_VALUE is a text column; getInt converts the stored digits to a
     * number.
     */
    public int getDefaultMeasurementUnitIndex() {
        int unitIndex = Constants.NO_EXISTING_VALUE_INT;
        Cursor c = null;
        try {
            String query = "SE_KEY = 'l_mu'";

            c = db.query(false, "hpln_settings", null, query, null, null, null, null, null);

            if (c != null && c.getCount() == 1) {

                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                unitIndex = c.getInt(c.getColumnIndex("SE_VALUE"));
            }
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for default measurement unit ", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return unitIndex;
    }

    /**
     * Reads an integer setting by key. A missing or duplicated key yields NO_EXISTING_VALUE_INT.
     * The key is bound as an argument, not concatenated.
     */
    public int getSortType(String settingsKey) {
        int sortType = Constants.NO_EXISTING_VALUE_INT;
        Cursor c = null;
        try {
            String query = "SE_KEY = ?";

            c = db.query(false, "hpln_settings", null, query, new String[]{String.valueOf(settingsKey)}, null, null, null, null);

            if (c != null && c.getCount() == 1) {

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
     * The value getAllItemsCursorInSortedOrder reads when it gets no override. The missing-row
     * rule is the same as in getSortType.
     */
    public int getCheckedBehavior() {
        int checkedBehavior = Constants.NO_EXISTING_VALUE_INT;
        Cursor c = null;
        try {
            String query = "SE_KEY = 'i_cb'";

            c = db.query(false, "hpln_settings", null, query, null, null, null, null, null);

            if (c != null && c.getCount() == 1) {

                if (c.getCount() > 0) {
                    c.moveToFirst();
                }
                checkedBehavior = c.getInt(c.getColumnIndex("SE_VALUE"));
            }
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for checked behavior type ", e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
        return checkedBehavior;
    }

    /**
     * Returns the export folder text, or null when the row is missing or duplicated.
     */
    public String getCurrentExportPath() {
        String path = null;
        Cursor c = null;
        try {
            String query = "SE_KEY = 'ex_p'";

            c = db.query(false, "hpln_settings", null, query, null, null, null, null, null);

            if (c != null && c.getCount() == 1) {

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
     * Returns the raw stored text, not a parsed number. updateLastBackup writes a millisecond
     * count there.
     */
    public String getLastBackupTime() {
        String lastBackupTime = null;
        Cursor c = null;
        try {
            String query = "SE_KEY = 'l_b'";

            c = db.query(false, "hpln_settings", null, query, null, null, null, null, null);

            if (c != null && c.getCount() == 1) {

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

    /**
     * Swaps an item's order with the nearest live item above it in the same category, writing the
     * given delta on both. Returns the item's new order, or -1 when it is at order 1 or below or
     * has nothing above it. Opens no transaction and does not store the list counter; callers do
     * both. The id must exist.
     */
    public int moveUpItemListWithoutTransaction(Long itemListId, long delta) {
        // Runs inside the caller's transaction
        int result = -1;
        ItemList itemList = getItem(itemListId);
        int currentOrder = itemList.getOrder();
        if (currentOrder > 1) {
            ItemList previousItemList = getPreviousItemList(currentOrder, itemList.getCategoryLinkId());
            if (previousItemList != null) {
                editItemOrderWithoutTransaction(itemList.getId(), previousItemList.getOrder(), delta);
                // The neighbour takes the item's old order, so repeated calls walk the item up one
                // live slot at a time.
                editItemOrderWithoutTransaction(previousItemList.getId(), currentOrder, delta);
                result = previousItemList.getOrder();
            }
        }

        return result;
    }

    /**
     * Swaps an item with the nearest live item below it in its category. The last item returns
     * early with nothing changed.
     */
    public void moveDownItemList(Long itemListId) {
        db.beginTransaction();
        try {
            ItemList itemList = getItem(itemListId);
            int currentOrder = itemList.getOrder();
            ItemList nextItemList = getNextItemList(currentOrder, itemList.getCategoryLinkId());
            if (nextItemList == null) {
                return;
            }
            int targetOrder = nextItemList.getOrder();
            // The two items share a category and therefore a list, so one change number covers
            // both.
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

    /**
     * Returns the live item with the highest order below the given one in the category, or null.
     * Ties on I_ORDER are broken by whichever row SQLite returns first.
     */
    private ItemList getPreviousItemList(int currentOrder, String categoryId) {
        Cursor c = null;
        ItemList listItem = null;
        try {
            String query = "I_ORDER < '" + currentOrder + "' and C_ID = ? and I_STATUS = 1";

            c = db.query(false, "hpln_list", null, query, new String[]{String.valueOf(categoryId)}, null, null,
                    "I_ORDER DESC ", "1");

            if (c != null && c.getCount() == 1) {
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

    /**
     * Returns the live item with the lowest order above the given one in the category.
     * addNewItemAfterThis and duplicateItem use it to pick the slot a new item should take.
     */
    private ItemList getNextItemList(int currentOrder, String categoryId) {
        Cursor c = null;
        ItemList listItem = null;
        try {
            String query = "I_ORDER > '" + currentOrder + "' and C_ID = ? and I_STATUS = 1";

            c = db.query(false, "hpln_list", null, query, new String[]{String.valueOf(categoryId)}, null, null,
                    "I_ORDER ASC ", "1");

            if (c != null && c.getCount() == 1) {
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
     * Public and static, so other code can map rows from cursors returned here, such as
     * getAllItemsCursorInSortedOrder. Every item column is read, so the cursor must select all
     * columns and sit on a row.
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
     * Soft-deletes one item and advances its list's counter when a row changed. An unknown id
     * throws on the null item and is logged.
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
     * Soft-deletes a user's sharing row for a list. A null link id skips the work but still
     * commits the transaction.
     */
    public void deleteUserShare(String email, String myListsLinkId) {
        db.beginTransaction();
        try {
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
     * Same as deleteUserShare. When a row changed, it also clears the list's permit flag, which
     * removes the list from every permitted-list query on this device.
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


    /**
     * Soft-deletes checked items (STATE = 1) in the narrowest scope given. A category link id wins
     * over a list link id. With both null, every live, permitted list is processed, each with its
     * own delta.
     */
    public void deleteAllCheckedItems(String myListsLinkId, String categoryLinkId) {
        db.beginTransaction();
        try {
            // The category decides which list's counter moves, so the list id argument is not used
            // in this branch.
            if (categoryLinkId != null) {
                Category category = getCategory(categoryLinkId);
                String listLinkId = category.getMyListsLinkId();
                long newDelta = getCurrentLatestClientDelta(listLinkId) + 1;
                long currentTime = GeneralUtility.getCurrentTime();

                ContentValues values = new ContentValues();
                values.put("I_STATUS", Constants.STATUS_DELETED);

                values.put("I_STATUS_DELTA", newDelta);
                values.put("I_STATUS_LMD", currentTime);
                values.put("I_MAX_DELTA", newDelta);

                // The category id is bound as an argument. Items that are unchecked or already
                // deleted are left as they are.
                int rowsUpdated = db.update("hpln_list", values, "C_ID = ? AND STATE = 1 AND I_STATUS = 1",
                        new String[]{String.valueOf(categoryLinkId)});
                if (rowsUpdated > 0) {
                    updateCurrentLatestClientDeltaWithoutTransaction(listLinkId, newDelta);
                }
            } else if (myListsLinkId != null) {
                long newDelta = getCurrentLatestClientDelta(myListsLinkId) + 1;
                long currentTime = GeneralUtility.getCurrentTime();

                ContentValues values = new ContentValues();
                values.put("I_STATUS", Constants.STATUS_DELETED);
                values.put("I_STATUS_DELTA", newDelta);
                values.put("I_STATUS_LMD", currentTime);
                values.put("I_MAX_DELTA", newDelta);
                int rowsUpdated = db.update("hpln_list", values, "ML_ID = ? AND STATE = 1 AND I_STATUS = 1",
                        new String[]{String.valueOf(myListsLinkId)});
                if (rowsUpdated > 0) {
                    updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newDelta);
                }
            } else if (myListsLinkId == null && categoryLinkId == null) {
                // getAllLists returns only live, permitted lists, so hidden or deleted lists keep
                // their checked items.
                List<MyList> myLists = getAllLists();

                for (MyList myList : myLists) {

                    long newDelta = getCurrentLatestClientDelta(myList.getMyListsLinkId()) + 1;
                    long currentTime = GeneralUtility.getCurrentTime();

                    ContentValues values = new ContentValues();
                    values.put("I_STATUS", Constants.STATUS_DELETED);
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
     * Applies a map from item row id to new order in one transaction. The first id visited decides
     * the list and the delta for all of them, so every id should belong to that list. Returns
     * false only on an exception. An empty map writes nothing and returns true.
     */
    public boolean updateOrderForAllItems(Map<Integer, Integer> updatedItemOrderMap) {
        db.beginTransaction();
        try {
            Set<Integer> keys = updatedItemOrderMap.keySet();
            Long newDelta = null;
            String listId = null;
            int rowsAffected = 0;

            for (Integer key : keys) {
                // The map keys are int row ids, cast to long for the lookup and the update.
                int itemId = key;
                int order = updatedItemOrderMap.get(itemId);
                if (newDelta == null) {
                    ItemList itemList = getItem((long)itemId);
                    listId = itemList.getMyListsLinkId();
                    newDelta = getCurrentLatestClientDelta(listId) + 1;
                }

                rowsAffected += editItemOrderWithoutTransaction((long) itemId, order, newDelta);
            }
            // The counter is stored only when some row changed, and only for the list of the first
            // id.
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
     * Category version of updateOrderForAllItems. The first category visited decides the list and
     * delta, so all ids should share that list.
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
     * Applies new orders to several lists. Each list gets its own delta, because counters are kept
     * per list.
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

                // Writes both the list row's order and the current user's sharing row, so the
                // order syncs through the sharing row.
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
     * Sets STATE on every live item of a category whose state differs. Checking all when 2 of 5
     * are already checked changes 3 rows. The list counter moves only if a row changed. The
     * integer state is written directly into the where clause.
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

    /**
     * List-wide version of updateAllActiveItems, selecting items by list link id rather than
     * category.
     */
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

    /**
     * Thin wrappers that pick the checked or unchecked state for a whole category or list.
     */
    public void checkAllItems(String categoryLinkId) {
        updateAllActiveItems(categoryLinkId, Constants.LIST_ITEM_CHECKED);
    }

    public void checkAllItemsInList(String myListsLinkId) {
        updateAllActiveItemsInList(myListsLinkId, Constants.LIST_ITEM_CHECKED);
    }

    public void unCheckAllItemsInList(String myListsLinkId) {
        updateAllActiveItemsInList(myListsLinkId, Constants.LIST_ITEM_UNCHECKED);
    }

    public void unCheckAllItems(String categoryLinkId) {
        updateAllActiveItems(categoryLinkId, Constants.LIST_ITEM_UNCHECKED);
    }


    /**
     * Counts the live items of a category by running the query and reading the cursor's row count.
     * Returns 0 when the query fails.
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

    /**
     * Counts the live items of a whole list. Returns 0 on error.
     */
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

    /**
     * Counts live items with STATE = 0, the unchecked ones, in a category.
     */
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

    /**
     * Counts unchecked live items across a whole list.
     */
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

    /**
     * Turns the single clipboard row into a pasteable object of the matching kind. The object
     * carries the copied row id, the name, the copy-or-move flag and the context. Returns null
     * when the clipboard is empty, holds more than one row, has an unknown type, or cannot be
     * read.
     */
    public IPasteable getPasteable() {
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_copmov", null, null, null, null, null,
                    null, null);
            // The copyOrMove* methods clear the table before inserting, so exactly one row is the
            // expected state.
            if (cursor == null || (cursor.getCount() < 1) || (cursor.getCount() > 1)) {
                return null;
            }
            cursor.moveToFirst();
            int type = cursor.getInt(cursor.getColumnIndex("CM_TY"));
            long id = cursor.getLong(cursor.getColumnIndex("CM_TY_ID"));
            String name = cursor.getString(cursor.getColumnIndex("CM_TY_NAME"));
            int copyOrMove = cursor.getInt(cursor.getColumnIndex("CM_CP_MV"));

            IPasteable pasteable;
            switch (type) {
                case Constants.TYPE_LIST: {
                    pasteable = new PasteableList();
                    break;
                }
                case Constants.TYPE_CATEGORY: {
                    pasteable = new PasteableCategory();
                    break;
                }
                case Constants.TYPE_ITEM: {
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
     * Counts the lists shown to the user: live and permitted.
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

    /**
     * The same count as getNumberOfItemsInList: live items of one list.
     */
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

    /**
     * Counts unchecked, live items of one list.
     */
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
     * Opens a cursor over a list's live categories, ordered by the category sort setting: title
     * ascending or descending ignoring case, otherwise manual C_ORDER. The caller must close it.
     * The try returns directly, so the close after the catch runs only after an exception, and
     * null is returned then.
     */
    public Cursor getAllCategoriesCursorInSortedOrder(String myListLinkId) {
        Cursor cursor = null;
        try {
            int sortType = getCategorySortType();
            switch (sortType) {
                case Constants.SETTINGS_VALUE_SORT_ASC:
                    cursor = db.query(false, "hpln_category", null, "ML_ID = ? and O_STATUS = 1",
                            new String[]{String.valueOf(myListLinkId)}, null, null,
                            "O_TITLE COLLATE NOCASE ASC ", null);break;
                case Constants.SETTINGS_VALUE_SORT_DESC:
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
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * The same pattern for lists: live and permitted rows, ordered by the list sort setting. The
     * caller closes the cursor.
     */
    public Cursor getAllListsCursorInSortedOrder() {
        Cursor cursor = null;
        try {
            int sortType = getMyListsSortType();
            switch (sortType) {
                case Constants.SETTINGS_VALUE_SORT_ASC:
                    cursor = db.query(false, "hpln_my_lists", null, "O_STATUS = 1 and ML_PERMIT = 1", null, null, null, "O_TITLE COLLATE NOCASE ASC ", null); break;
                case Constants.SETTINGS_VALUE_SORT_DESC:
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
     * Returns every list row, including deleted and hidden ones, so status changes on them can
     * still reach the sync payload. The caller closes the cursor.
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
     * Returns the categories of one list whose max delta exceeds the given value, that is, those
     * changed after that change number. The value is concatenated as a long. The caller closes the
     * cursor.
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
     * The item equivalent of getAllCategoriesCursorForSync, filtered on I_MAX_DELTA.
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

    /**
     * Returns the sharing rows of one list changed after the given change number, including
     * deleted ones.
     */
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
     * Returns the sharing rows of a list whose status is 1, whatever their deltas. isListShared
     * counts them.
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



	/**
	 * Loads one list by row id. Returns null for no match, more than one match, or a query error.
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

	/**
	 * Loads one list by its global link id, with the same single-row rule.
	 */
	public MyList getMyList(String myListsLinkId) {
		MyList myList = null;
		Cursor c = null;
    	try {
    		String tableName = "hpln_my_lists";
    		String selection = "ML_ID = ?";
    		String[] selectionArgs = new String[] { String.valueOf(myListsLinkId) };
    		c = db.query(false, tableName, null, selection, selectionArgs, null, null, null, null);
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
	
	/**
	 * Loads a category by its global link id. Deleted categories are returned too, since the
	 * status is not filtered.
	 */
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
	
	/**
	 * Loads a category by row id, with the same rule: exactly one row or null.
	 */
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
	 * Loads the sharing row for one email on one list, or null when none or more than one exists.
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
	 * Builds a list from the sorted live, permitted lists and closes the cursor. Never returns
	 * null; on error it returns the lists read so far.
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
	
	/**
	 * Builds a list of every list row, deleted and hidden included, for getSyncableContent.
	 */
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
	 * Returns the categories changed after sinceDelta in one list, as objects. Empty on no match
	 * or error.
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

	/**
	 * Returns the items changed after sinceDelta in one list, as objects.
	 */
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
	 * A list counts as shared when it has more than one undeleted sharing row, so the creator's
	 * own row alone does not make it shared.
	 */
	public boolean isListShared(String myListsLinkId) {
		List<UserList> allSharedUserLists = getAllUnDeletedUserListsForSync(myListsLinkId);
		if (allSharedUserLists != null && allSharedUserLists.size() > 1)
			return true;
		else
			return false;
	}

	/**
	 * Builds a list of undeleted sharing rows for a list; empty when none.
	 */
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

	/**
	 * Returns the sharing rows changed after sinceDelta, deleted ones included, for the sync
	 * payload.
	 */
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
	 * Maps a full list row, including the four sync counters that getSyncableContent compares.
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
	 * Maps a full sharing row. Public and static so cursors returned by the sync queries can be
	 * read elsewhere.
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
	
	/**
	 * Loads one item by row id, whatever its status.
	 */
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
	
	/**
	 * Loads one item by global item id. updateServerSyncUpdates uses this to match server items.
	 */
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
	 * Writes the new order to the list row without any delta, and to the current user's sharing
	 * row with the delta and time. The list order therefore syncs through the sharing row. Returns
	 * the rows changed in both tables: 2 when both exist.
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
	 * Renames a category by row id and stamps the title delta, time and max delta. A missing id
	 * throws on the null category and is logged.
	 */
	public void editCategory(Long id, String categoryTitle) {
		db.beginTransaction();
		try {
			Category category = getCategory(id);
			String myListsLinkId = category.getMyListsLinkId();
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(myListsLinkId) + 1L;
			long currentTime = GeneralUtility.getCurrentTime();
			ContentValues values = new ContentValues();
			values.put("O_TITLE", categoryTitle);
			values.put("O_TITLE_DELTA", Long.valueOf(newCurrentLatestClientDelta));
			values.put("O_TITLE_LMD", Long.valueOf(currentTime));
			values.put("C_MAX_DELTA", Long.valueOf(newCurrentLatestClientDelta));
			int totalRowsAffected = db.update("hpln_category", values, "_id = " + id, null);
			//only advance the list's client delta if something actually changed
			if (totalRowsAffected > 0)
				updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, newCurrentLatestClientDelta);
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("uc_cat_update", "Unable to update category with id =" + id, ex);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Sets one category's order and stamps the order delta, time and max delta. Returns 1 when the
	 * row exists, otherwise 0.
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
	 * Rewrites every editable field of an item and stamps each with the same new delta. All of
	 * them are sent on the next sync, even if only one changed.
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
	 * Opens a cursor over a category's live items. The order follows the item sort setting and the
	 * checked-items behaviour, and an override other than NO_EXISTING_VALUE_INT replaces the
	 * stored behaviour. The caller owns and must close the returned cursor. Null means the query
	 * did not run.
	 */
	public Cursor getAllItemsCursorInSortedOrder(String categoryLinkId, int checkedOptionOverride) {
		Cursor c = null;
		boolean successful = false;
		try {
    		String tableName = "hpln_list"; 
    		String[] columns = null; //return all columns
    		String selection;      
    		String[] selectionArgs = new String[] { String.valueOf(categoryLinkId) }; //category link id is bound as an argument
    		String groupBy = null; //no grouping
    		String having = null; //no having
    		String orderBy;        //order by uses the sort options
            String limit = null;   //no limit 

            // Read on every call, so a changed setting applies to the next cursor.
            int sortType = getItemSortType();
    		int checkedOption = checkedOptionOverride;
    		if (checkedOption == Constants.NO_EXISTING_VALUE_INT)
    			checkedOption = getCheckedBehavior();
            // The sort picks the base order. The checked option either filters checked rows out or
            // puts STATE first. For example, alphabetical ascending with checked-to-bottom orders
            // by STATE ASC and then title, so unchecked rows (0) come before checked rows (1).
            switch (sortType) {
	            // Any sort value other than the two alphabetical constants, including a missing
	            // setting, uses the manual I_ORDER.
	            default: //sort by the item's own order
	            	selection = "C_ID = ? and I_STATUS = 1";
	            	orderBy = "I_ORDER ASC ";
	                switch (checkedOption)
	                {
	                	case Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_HIDE_CHECKED : //hide checked items
	            			selection = "C_ID = ? and STATE = 0 and I_STATUS = 1";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	case Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_MOVE_CHECKED_BOTTOM : //checked items at the bottom of the list
	                		orderBy = "STATE ASC, I_ORDER ASC ";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	case Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_MOVE_CHECKED_TOP : //checked items at the top of the list
	                		orderBy = "STATE DESC, I_ORDER ASC ";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	default : //leave all in their current order
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                }               
	                break;
	            case Constants.SETTINGS_VALUE_SORT_ASC: //alphabetical ascending
	            	selection = "C_ID = ? and I_STATUS = 1";
	            	orderBy = "O_TITLE COLLATE NOCASE ASC ";
	            	switch (checkedOption)
	                {
	                	case Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_HIDE_CHECKED : //hide checked items
	            			selection = "C_ID = ? and STATE = 0 and I_STATUS = 1";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	case Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_MOVE_CHECKED_BOTTOM : //checked items at the bottom of the list
	                		orderBy = "STATE ASC, O_TITLE COLLATE NOCASE ASC ";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	case Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_MOVE_CHECKED_TOP : //checked items at the top of the list
	                		orderBy = "STATE DESC, O_TITLE COLLATE NOCASE ASC ";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	default : //leave all in their current order
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                }
	                break;
	            case Constants.SETTINGS_VALUE_SORT_DESC: //alphabetical descending
	            	selection = "C_ID = ? and I_STATUS = 1";
	            	orderBy = "O_TITLE COLLATE NOCASE DESC ";
	            	switch (checkedOption)
	                {
	                	case Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_HIDE_CHECKED : //hide checked items
	            			selection = "C_ID = ? and STATE = 0 and I_STATUS = 1";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	case Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_MOVE_CHECKED_BOTTOM : //checked items at the bottom of the list
	                		orderBy = "STATE ASC, O_TITLE COLLATE NOCASE DESC ";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	case Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_MOVE_CHECKED_TOP : //checked items at the top of the list
	                		orderBy = "STATE DESC, O_TITLE COLLATE NOCASE DESC ";
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                	default : //leave all in their current order
	    	                c = db.query(false, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	                		break;
	                }          	
	                break;
			}
			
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
			


    /**
     * Sets one item's order and stamps the order delta, time and max delta. Returns 1 when the row
     * exists, otherwise 0.
     */
    private int editItemOrderWithoutTransaction(Long itemId, int itemOrder, long currMaxDelta){
        long currDateTime = GeneralUtility.getCurrentTime();
        ContentValues values = new ContentValues();
        values.put("I_ORDER", itemOrder);
        values.put("I_ORDER_DELTA", currMaxDelta);
        values.put("I_ORDER_LMD", currDateTime);
        values.put("I_MAX_DELTA", currMaxDelta);
        int rowsAffected =  db.update("hpln_list", values, "_id = " + itemId, null);
        return rowsAffected;
    }

    /**
     * Returns the highest C_ORDER in a list, counting deleted categories, so a new category also
     * goes after them. An empty list returns 0, which gives the first category order 1.
     */
    private int getMaxCategoryOrder(String sListGuid){
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_category", null, "ML_ID = ?", new String[]{String.valueOf(sListGuid)}, null, null, "C_ORDER DESC ", "1");
            if (cursor == null || cursor.getCount() < 1) {
                return 0;
            } else {
                if (cursor.getCount() > 0)
                    cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex("C_ORDER"));
            }
        } catch (Exception e) {
            Log.e("uc_cat_query", "Unable to query for maximum category order ", e);
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Reads a list's change counter. A missing list or an error returns 0, so a caller's +1 yields
     * 1.
     */
    private long getCurrentLatestClientDelta(String sMyListGuid){
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_my_lists", null, "ML_ID = ?", new String[]{String.valueOf(sMyListGuid)}, null, null, null, null);
            if (cursor == null || cursor.getCount() < 1) {
                return 0;
            } else {
                if (cursor.getCount() > 0)
                    cursor.moveToFirst();
                return cursor.getLong(cursor.getColumnIndex("ML_CURR_LATEST_CLIENT_DELTA"));
            }
        } catch (Exception e) {
            Log.e("uc_mylists_query", "Unable to query for current latest client delta ", e);
            return 0;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Delegates to the helper's reader. Returns null when the username row is missing or
     * duplicated.
     */
    public String getUsername(){
        return dbOpenHelper.getUsername(db);
    }

    /**
     * Returns the stored cloud password text, or null when the row is missing or duplicated.
     */
    public String getCloudPassword(){
        Cursor cursor = null;
        try {
            cursor = db.query(false, "hpln_settings", null, "SE_KEY = 'p'", null, null, null, null, null);
            if (cursor == null || cursor.getCount() > 1 || cursor.getCount() < 1) {   // should have only one key value pair
                return null;
            } else {
                if (cursor.getCount() > 0)
                    cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex("SE_VALUE"));
            }
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to query for cloud password ", e);
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Builds the outgoing sync JSON. Every list row, deleted or hidden too, contributes its id and
     * the server change number last applied here. When the list's counter is ahead of its synced
     * counter, each list field, category, item and sharing row changed after the synced counter is
     * added. For example, with synced 5 and counter 8, an item with state delta 7 and title delta
     * 3 sends only its state. A list with nothing to send is marked synced up to its counter;
     * otherwise its counter is recorded as sent.
     */
    public String getSyncableContent(){
        SyncDto rootSyncDto = new SyncDto();
        List<ListDto> listDtos = new ArrayList<>();
        rootSyncDto.setMyLists(listDtos);
        List<MyList> myLists;
        myLists = getAllListsForSync();
        for(MyList eachMyList : myLists){
            ListDto listDto = new ListDto();
            listDtos.add(listDto);
            listDto.setListGuid(eachMyList.getMyListsLinkId());
            // Sent on every sync, whether or not anything changed.
            listDto.setClientsServerDeltaBeforeSync(eachMyList.getServerDeltaAlreadySyncedWithClient() + "");
            boolean bChangesAvailableForProcessing = false;
            // A counter not past the synced value means nothing changed locally since the last
            // accepted sync.
            if(eachMyList.getCurrentLatestClientDelta() > eachMyList.getClientDeltaSyncedWithServer()){
                long lSinceDelta = eachMyList.getClientDeltaSyncedWithServer();
                // The list row's own fields are examined only when its max delta shows that one of
                // them changed.
                if (eachMyList.getMaxDelta() > lSinceDelta) {
                    if (eachMyList.getTitleDelta() > lSinceDelta) {
                        bChangesAvailableForProcessing = true;
                        listDto.setTitle(eachMyList.getTitle());
                        listDto.setTitleLmd(eachMyList.getTitleLmd() + "");
                    }
                    if (eachMyList.getStatusDelta() > lSinceDelta) {
                        bChangesAvailableForProcessing = true;
                        listDto.setStatus(eachMyList.getStatus() + "");
                        listDto.setStatusLmd(eachMyList.getStatusLmd() + "");
                    }
                }
                // Categories, items and sharing rows are queried by their max deltas, so unchanged
                // rows are never loaded.
                List<CategoryDto> categoryDtos = getSyncableCategoryUpdates(lSinceDelta, eachMyList.getMyListsLinkId());
                if (categoryDtos != null && categoryDtos.size() > 0) {
                    bChangesAvailableForProcessing = true;
                    listDto.setCategories(categoryDtos);
                }
                List<ItemDto> itemDtos = getSyncableItemUpdates(lSinceDelta, eachMyList.getMyListsLinkId());
                if (itemDtos != null && itemDtos.size() > 0) {
                    bChangesAvailableForProcessing = true;
                    listDto.setItems(itemDtos);
                }
                List<UserListDto> userListDtos = getSyncableUserListUpdates(lSinceDelta, eachMyList.getMyListsLinkId());
                if (userListDtos != null && userListDtos.size() > 0) {
                    bChangesAvailableForProcessing = true;
                    listDto.setUserLists(userListDtos);
                }
            }
            if(!bChangesAvailableForProcessing){
                // nothing to send: treat the current client delta as already synced
                updateClientDeltaSyncedWithServer(eachMyList.getMyListsLinkId(), eachMyList.getCurrentLatestClientDelta());
            } else{
                // The sent counter is stored apart from the synced counter, which stays as it is
                // until a reply is merged.
                listDto.setClientsClientDeltaSentToServer(eachMyList.getCurrentLatestClientDelta() + "");
                updateClientDeltaSentToServer(eachMyList.getMyListsLinkId(), eachMyList.getCurrentLatestClientDelta());
            }
        }
        return rootSyncDto.toJson();
    }

    /**
     * Turns each category changed after the since value into a DTO with its id plus only the
     * fields whose own delta is newer. The parent list travels only as its timestamp, because the
     * DTO sits under its list.
     */
    private List<CategoryDto> getSyncableCategoryUpdates(long lSinceDelta, String sMydbListGuid) {
        List<CategoryDto> categoryDtos = new ArrayList<>();
        List<Category> categories = getAllCategoriesForSync(lSinceDelta, sMydbListGuid);
        for(Category eachCategory : categories){
            CategoryDto eachCategoryDto = new CategoryDto();
            eachCategoryDto.setCategoryGuid(eachCategory.getListLinkId());
            if(eachCategory.getMyListsLinkIdDelta() > lSinceDelta){
                eachCategoryDto.setListGuidLmd(eachCategory.getMyListsLinkIdLmd() + "");
            }
            if(eachCategory.getTitleDelta() > lSinceDelta){
                eachCategoryDto.setTitle(eachCategory.getTitle());
                eachCategoryDto.setTitleLmd(eachCategory.getTitleLmd() + "");
            }
            if(eachCategory.getOrderDelta() > lSinceDelta){
                eachCategoryDto.setSortOrder(eachCategory.getOrder() + "");
                eachCategoryDto.setSortOrderLmd(eachCategory.getOrderLmd() + "");
            }
            if(eachCategory.getStatusDelta() > lSinceDelta){
                eachCategoryDto.setStatus(eachCategory.getStatus() + "");
                eachCategoryDto.setStatusLmd(eachCategory.getStatusLmd() + "");
            }
            categoryDtos.add(eachCategoryDto);
        }
        return categoryDtos;
    }

    /**
     * Applies the same per-field filter to items. The category id is sent with its timestamp when
     * its link delta is newer.
     */
    private List<ItemDto> getSyncableItemUpdates(long lSinceDelta, String sMydbListGuid) {
        List<ItemDto> itemDtos = new ArrayList<>();
        List<ItemList> itemLists = getAllItemsForSync(lSinceDelta, sMydbListGuid);
        for(ItemList eachItemList : itemLists){
            ItemDto eachItemDto = new ItemDto();
            eachItemDto.setItemGuid(eachItemList.getItemId());
            if(eachItemList.getCategoryLinkIdDelta() > lSinceDelta){
                eachItemDto.setCategoryGuid(eachItemList.getCategoryLinkId());
                eachItemDto.setCategoryGuidLmd(eachItemList.getCategoryLinkIdLmd() + "");
            }
            if(eachItemList.getMyListsLinkIdDelta() > lSinceDelta){
                eachItemDto.setListGuidLmd(eachItemList.getMyListsLinkIdLmd() + "");
            }
            if(eachItemList.getTitleDelta() > lSinceDelta){
                eachItemDto.setTitle(eachItemList.getTitle());
                eachItemDto.setTitleLmd(eachItemList.getTitleLmd() + "");
            }
            if(eachItemList.getOrderDelta() > lSinceDelta){
                eachItemDto.setSortOrder(eachItemList.getOrder() + "");
                eachItemDto.setSortOrderLmd(eachItemList.getOrderLmd() + "");
            }
            if(eachItemList.getNotesDelta() > lSinceDelta){
                eachItemDto.setNotes(eachItemList.getNotes());
                eachItemDto.setNotesLmd(eachItemList.getNotesLmd() + "");
            }
            if(eachItemList.getStateDelta() > lSinceDelta){
                eachItemDto.setState(eachItemList.getState() + "");
                eachItemDto.setStateLmd(eachItemList.getStateLmd() + "");
            }
            if(eachItemList.getQuantityDelta() > lSinceDelta){
                eachItemDto.setQuantity(eachItemList.getQuantity() + "");
                eachItemDto.setQuantityLmd(eachItemList.getQuantityLmd() + "");
            }
            if(eachItemList.getMeasurementAmountDelta() > lSinceDelta){
                eachItemDto.setMeasurementAmount(eachItemList.getMeasurementAmount() + "");
                eachItemDto.setMeasurementAmountLmd(eachItemList.getMeasurementAmountLmd() + "");
            }
            if(eachItemList.getMeasurementUnitDelta() > lSinceDelta){
                eachItemDto.setMeasurementUnit(eachItemList.getMeasurementUnit());
                eachItemDto.setMeasurementUnitLmd(eachItemList.getMeasurementUnitLmd() + "");
            }
            if(eachItemList.getStatusDelta() > lSinceDelta){
                eachItemDto.setStatus(eachItemList.getStatus() + "");
                eachItemDto.setStatusLmd(eachItemList.getStatusLmd() + "");
            }
            itemDtos.add(eachItemDto);
        }
        return itemDtos;
    }

    /**
     * Sharing rows are keyed by email. Order, owner status, status and app id are added only when
     * they are newer than the since value.
     */
    private List<UserListDto> getSyncableUserListUpdates(long lSinceDelta, String sMydbListGuid) {
        List<UserListDto> userListDtos = new ArrayList<>();
        List<UserList> userLists = getAllUserListsForSync(lSinceDelta, sMydbListGuid);
        for(UserList eachUserList : userLists){
            UserListDto eachUserListDto = new UserListDto();
            eachUserListDto.setEmailId(eachUserList.getEmailId());
            if(eachUserList.getOrderDelta() > lSinceDelta){
                eachUserListDto.setSortOrder(eachUserList.getOrder() + "");
                eachUserListDto.setSortOrderLmd(eachUserList.getOrderLmd() + "");
            }
            if(eachUserList.getOwnerStatusDelta() > lSinceDelta){
                eachUserListDto.setOwnerStatus(eachUserList.getOwnerStatus() + "");
                eachUserListDto.setOwnerStatusLmd(eachUserList.getOwnerStatusLmd() + "");
            }
            if(eachUserList.getStatusDelta() > lSinceDelta){
                eachUserListDto.setStatus(eachUserList.getStatus() + "");
                eachUserListDto.setStatusLmd(eachUserList.getStatusLmd() + "");
            }
            if(eachUserList.getAppIdDelta() > lSinceDelta){
                eachUserListDto.setAppId(eachUserList.getAppId() + "");
                eachUserListDto.setAppIdLmd(eachUserList.getAppIdLmd() + "");
            }
            userListDtos.add(eachUserListDto);
        }
        return userListDtos;
    }

    /**
     * Parses the server reply and, when the overall status is success, merges each list's changes
     * in that list's own transaction, so one failing list does not undo the others. Per-list
     * failure codes and local merge failures are folded into the returned status by
     * getConsolidatedSyncStatus. A list is merged even when its own status is not success.
     */
    public int applyCloudSyncChanges(String sContent) {
        SyncDto syncDto = new SyncDto();
        syncDto.fromJson(sContent);
        // Integer.parseInt throws on a missing or non-numeric status, and this line is outside any
        // catch, so the exception reaches the caller.
        int iConsolidatedGlobalSyncStatus = Integer.parseInt(syncDto.getSyncStatus());
        if(iConsolidatedGlobalSyncStatus == Constants.SYNC_RESPONSE_SUCCESS) {  // per-list results are only applied then
            List<ListDto> listDtos = syncDto.getMyLists();
            if(listDtos != null) {
                for(ListDto eachMyList : listDtos) {
                    int iSingleListSyncStatus = Integer.parseInt(eachMyList.getSyncStatus());
                    if(iSingleListSyncStatus != Constants.SYNC_RESPONSE_SUCCESS) {
                        // Only non-success codes are folded in, so all-success replies return the
                        // success status unchanged.
                        iConsolidatedGlobalSyncStatus = getConsolidatedSyncStatus(iConsolidatedGlobalSyncStatus, iSingleListSyncStatus);
                    }
                    try {
                        updateServerSyncUpdates(eachMyList);
                    } catch (Exception e) {
                        // failed to process this list
                        iConsolidatedGlobalSyncStatus = getConsolidatedSyncStatus(iConsolidatedGlobalSyncStatus, Constants.SYNC_RESPONSE_LIST_SYNC_FAILURE);
                    }
                }
            }
        }
        return iConsolidatedGlobalSyncStatus;
    }



    /** Method called to update client tables for a particular synced list with server updates.
     * Also creates the client table data for a list that is not yet stored on the client.
     *
     * @param serverListDto  List object from the response
     * @throws Exception     when a server value can't be parsed or a database call fails
     */
    private void updateServerSyncUpdates(ListDto serverListDto)
            throws Exception
    {
        // A null entry is skipped before any transaction opens.
        if (serverListDto == null)
        {
            return;
        }

        this.db.beginTransaction();
        try
        {
            String myListsLinkId = serverListDto.getListGuid();
            MyList dbMyList = getMyList(myListsLinkId);

            // Every server value merged below is stamped with this synced counter as its delta.
            // getSyncableContent sends only deltas greater than the synced counter, so merged
            // fields are not echoed back to the server.
            long clientDeltaSyncedWithServer = Constants.INITIAL_DELTA;
            if (dbMyList != null)
            {
                clientDeltaSyncedWithServer = dbMyList.getClientDeltaSyncedWithServer();

                ContentValues newValuesMyListsTable = new ContentValues();

                if (GeneralUtility.isValid(serverListDto.getClientDeltaSyncedWithServer()))
                {
                    // the server's value replaces the local one for all changes below
                    clientDeltaSyncedWithServer = Long.parseLong(serverListDto.getClientDeltaSyncedWithServer());
                    if (dbMyList.getClientDeltaSyncedWithServer() != clientDeltaSyncedWithServer)
                        newValuesMyListsTable.put("ML_CLIENT_DELTA_SYNC_SERVER", clientDeltaSyncedWithServer);
                }

                // The server's change number after this sync. getSyncableContent sends it back on
                // the next request.
                if (GeneralUtility.isValid(serverListDto.getServerDeltaAfterSync()))
                {
                    long serverDeltaAlreadyAppliedToClientDeltaResp = Long.parseLong(serverListDto.getServerDeltaAfterSync());
                    if (dbMyList.getServerDeltaAlreadySyncedWithClient() != serverDeltaAlreadyAppliedToClientDeltaResp)
                        newValuesMyListsTable.put("ML_SERVER_DELTA", serverDeltaAlreadyAppliedToClientDeltaResp);
                }

                boolean maxDeltaVal = false;
                if (GeneralUtility.isValid(serverListDto.getTitleLmd()))
                {
                    long titleLmdResp = Long.parseLong(serverListDto.getTitleLmd());
                    // Last writer wins per field: the server title is taken only when its
                    // timestamp is strictly newer. With local 1000 and server 1200, the server
                    // title is kept; with equal timestamps, the local title stays.
                    if (dbMyList.getTitleLmd() < titleLmdResp)
                    {
                        maxDeltaVal = true;
                        newValuesMyListsTable.put("O_TITLE", serverListDto.getTitle());
                        newValuesMyListsTable.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
                        newValuesMyListsTable.put("O_TITLE_LMD", titleLmdResp);
                    }
                }

                if (GeneralUtility.isValid(serverListDto.getStatusLmd()))
                {
                    long statusLmdResp = Long.parseLong(serverListDto.getStatusLmd());
                    if (dbMyList.getStatusLmd() < statusLmdResp)
                    {
                        maxDeltaVal = true;
                        newValuesMyListsTable.put("O_STATUS", Integer.parseInt(serverListDto.getStatus()));
                        newValuesMyListsTable.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
                        newValuesMyListsTable.put("O_STATUS_LMD", statusLmdResp);
                    }
                }

                // The max delta is raised only when a list field was merged, and only upward, so a
                // pending local change with a higher delta stays marked.
                if (maxDeltaVal && dbMyList.getMaxDelta() < clientDeltaSyncedWithServer)
                    newValuesMyListsTable.put("ML_MAX_DELTA", clientDeltaSyncedWithServer);

                if (newValuesMyListsTable.size() > 0)
                    this.db.update("hpln_my_lists", newValuesMyListsTable, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
            }
            else
            {
                // A list new to this device gets every counter at the initial delta, order 1, and
                // the permit flag, so it shows among the permitted lists.
                clientDeltaSyncedWithServer = Constants.INITIAL_DELTA;

                ContentValues newValuesMyListsTable = new ContentValues();

                newValuesMyListsTable.put("ML_ID", myListsLinkId);
                newValuesMyListsTable.put("ML_CURR_LATEST_CLIENT_DELTA", clientDeltaSyncedWithServer);
                newValuesMyListsTable.put("ML_CLIENT_DELTA_SENT_SERVER", clientDeltaSyncedWithServer);
                newValuesMyListsTable.put("ML_CLIENT_DELTA_SYNC_SERVER", clientDeltaSyncedWithServer);
                if (GeneralUtility.isValid(serverListDto.getServerDeltaAfterSync()))
                    newValuesMyListsTable.put("ML_SERVER_DELTA", Long.parseLong(serverListDto.getServerDeltaAfterSync()));

                long maxClientServerDelta = clientDeltaSyncedWithServer;

                newValuesMyListsTable.put("ML_MAX_DELTA", maxClientServerDelta);
                if (GeneralUtility.isValid(serverListDto.getTitleLmd()))
                {
                    newValuesMyListsTable.put("O_TITLE", serverListDto.getTitle());
                    newValuesMyListsTable.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
                    newValuesMyListsTable.put("O_TITLE_LMD", Long.parseLong(serverListDto.getTitleLmd()));
                }

                if (GeneralUtility.isValid(serverListDto.getStatusLmd()))
                {
                    newValuesMyListsTable.put("O_STATUS", Integer.parseInt(serverListDto.getStatus()));
                    newValuesMyListsTable.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
                    newValuesMyListsTable.put("O_STATUS_LMD", Long.parseLong(serverListDto.getStatusLmd()));
                }

                newValuesMyListsTable.put("ML_ORDER", 1);

                newValuesMyListsTable.put("ML_PERMIT", Constants.PERMIT_STATUS_YES);

                this.db.insert("hpln_my_lists", null, newValuesMyListsTable);
            }

            List<CategoryDto> categories = serverListDto.getCategories();
            if (categories != null)
            {
                for (CategoryDto oneCategory : categories)
                {
                    String categoryGuid = oneCategory.getCategoryGuid();

                    // Categories are matched by global id across all lists, not only this one.
                    Category dbCategory = getCategory(categoryGuid);

                    if (dbCategory != null)
                    {
                        ContentValues newValuesCategoryTable = new ContentValues();

                        if (GeneralUtility.isValid(oneCategory.getListGuidLmd()))
                        {
                            long listGuidLmdResp = Long.parseLong(oneCategory.getListGuidLmd());
                            if (dbCategory.getMyListsLinkIdLmd() < listGuidLmdResp)
                            {
                                // A newer list-link timestamp moves the category into the list
                                // being merged. The server sends only the timestamp, not another
                                // list id.
                                newValuesCategoryTable.put("ML_ID", myListsLinkId);
                                newValuesCategoryTable.put("ML_ID_DELTA", clientDeltaSyncedWithServer);
                                newValuesCategoryTable.put("ML_ID_LMD", listGuidLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneCategory.getTitleLmd()))
                        {
                            long titleLmdResp = Long.parseLong(oneCategory.getTitleLmd());
                            if (dbCategory.getTitleLmd() < titleLmdResp)
                            {
                                newValuesCategoryTable.put("O_TITLE", oneCategory.getTitle());
                                newValuesCategoryTable.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
                                newValuesCategoryTable.put("O_TITLE_LMD", titleLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneCategory.getStatusLmd()))
                        {
                            long statusLmdResp = Long.parseLong(oneCategory.getStatusLmd());
                            if (dbCategory.getStatusLmd() < statusLmdResp)
                            {
                                newValuesCategoryTable.put("O_STATUS", Integer.parseInt(oneCategory.getStatus()));
                                newValuesCategoryTable.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
                                newValuesCategoryTable.put("O_STATUS_LMD", statusLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneCategory.getSortOrderLmd()))
                        {
                            long orderLmdResp = Long.parseLong(oneCategory.getSortOrderLmd());
                            if (dbCategory.getOrderLmd() < orderLmdResp)
                            {
                                newValuesCategoryTable.put("C_ORDER", Integer.parseInt(oneCategory.getSortOrder()));
                                newValuesCategoryTable.put("C_ORDER_DELTA", clientDeltaSyncedWithServer);
                                newValuesCategoryTable.put("C_ORDER_LMD", orderLmdResp);
                            }
                        }

                        // As with the list, the category's max delta only grows and changes only
                        // when some field was merged.
                        if (newValuesCategoryTable.size() > 0 && dbCategory.getMaxDelta() < clientDeltaSyncedWithServer)
                            newValuesCategoryTable.put("C_MAX_DELTA", clientDeltaSyncedWithServer);

                        if (newValuesCategoryTable.size() > 0)
                            this.db.update("hpln_category", newValuesCategoryTable, "C_ID = ?", new String[] { String.valueOf(categoryGuid) });
                    }
                    else
                    {
                        // first time entry for the category
                        ContentValues newValuesCategoryTable = new ContentValues();

                        // New categories get only the fields whose timestamps the server sent.
                        // CREATED_BY receives the guest tag its NOT NULL column needs.
                        newValuesCategoryTable.put("C_ID", categoryGuid);

                        if (GeneralUtility.isValid(oneCategory.getListGuidLmd()))
                        {
                            newValuesCategoryTable.put("ML_ID", myListsLinkId);
                            newValuesCategoryTable.put("ML_ID_DELTA", clientDeltaSyncedWithServer);
                            newValuesCategoryTable.put("ML_ID_LMD", Long.parseLong(oneCategory.getListGuidLmd()));
                        }

                        newValuesCategoryTable.put("C_MAX_DELTA", clientDeltaSyncedWithServer);

                        if (GeneralUtility.isValid(oneCategory.getTitleLmd()))
                        {
                            newValuesCategoryTable.put("O_TITLE", oneCategory.getTitle());
                            newValuesCategoryTable.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
                            newValuesCategoryTable.put("O_TITLE_LMD", Long.parseLong(oneCategory.getTitleLmd()));
                        }

                        if (GeneralUtility.isValid(oneCategory.getStatusLmd()))
                        {
                            newValuesCategoryTable.put("O_STATUS", Integer.parseInt(oneCategory.getStatus()));
                            newValuesCategoryTable.put("O_STATUS_DELTA", clientDeltaSyncedWithServer);
                            newValuesCategoryTable.put("O_STATUS_LMD", Long.parseLong(oneCategory.getStatusLmd()));
                        }

                        if (GeneralUtility.isValid(oneCategory.getSortOrderLmd()))
                        {
                            newValuesCategoryTable.put("C_ORDER", Integer.parseInt(oneCategory.getSortOrder()));
                            newValuesCategoryTable.put("C_ORDER_DELTA", clientDeltaSyncedWithServer);
                            newValuesCategoryTable.put("C_ORDER_LMD", oneCategory.getSortOrderLmd());
                        }

                        newValuesCategoryTable.put("CREATED_BY", "_guest");

                        this.db.insert("hpln_category", null, newValuesCategoryTable);
                    }
                }
            }

            List<ItemDto> items = serverListDto.getItems();
            if (items != null)
            {
                for (ItemDto oneItem : items)
                {
                    String itemGuid = oneItem.getItemGuid();

                    // Items are matched by global item id, whatever their list or status.
                    ItemList dbItem = getItem(itemGuid);

                    if (dbItem != null)
                    {
                        ContentValues newValuesItemTable = new ContentValues();

                        if (GeneralUtility.isValid(oneItem.getCategoryGuidLmd()))
                        {
                            long categoryGuidLmdResp = Long.parseLong(oneItem.getCategoryGuidLmd());
                            if (dbItem.getCategoryLinkIdLmd() < categoryGuidLmdResp)
                            {
                                // The item's category comes from the server's value. Its list, in
                                // contrast, is the list being merged.
                                newValuesItemTable.put("C_ID", oneItem.getCategoryGuid());
                                newValuesItemTable.put("C_ID_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("C_ID_LMD", categoryGuidLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getListGuidLmd()))
                        {
                            long listGuidLmdResp = Long.parseLong(oneItem.getListGuidLmd());
                            if (dbItem.getMyListsLinkIdLmd() < listGuidLmdResp)
                            {
                                newValuesItemTable.put("ML_ID", myListsLinkId);
                                newValuesItemTable.put("ML_ID_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("ML_ID_LMD", listGuidLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getTitleLmd()))
                        {
                            long titleLmdResp = Long.parseLong(oneItem.getTitleLmd());
                            if (dbItem.getTitleLmd() < titleLmdResp)
                            {
                                newValuesItemTable.put("O_TITLE", oneItem.getTitle());
                                newValuesItemTable.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("O_TITLE_LMD", titleLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getSortOrderLmd()))
                        {
                            long sortOrderLmdResp = Long.parseLong(oneItem.getSortOrderLmd());
                            if (dbItem.getOrderLmd() < sortOrderLmdResp)
                            {
                                newValuesItemTable.put("I_ORDER", Integer.parseInt(oneItem.getSortOrder()));
                                newValuesItemTable.put("I_ORDER_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("I_ORDER_LMD", sortOrderLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getNotesLmd()))
                        {
                            long notesLmdResp = Long.parseLong(oneItem.getNotesLmd());
                            if (dbItem.getNotesLmd() < notesLmdResp)
                            {
                                newValuesItemTable.put("I_NOTES", oneItem.getNotes());
                                newValuesItemTable.put("I_NOTES_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("I_NOTES_LMD", notesLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getStateLmd()))
                        {
                            long stateLmdResp = Long.parseLong(oneItem.getStateLmd());
                            if (dbItem.getStateLmd() < stateLmdResp)
                            {
                                newValuesItemTable.put("STATE", Integer.parseInt(oneItem.getState()));
                                newValuesItemTable.put("STATE_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("STATE_LMD", stateLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getQuantityLmd()))
                        {
                            long quantityLmdResp = Long.parseLong(oneItem.getQuantityLmd());
                            if (dbItem.getQuantityLmd() < quantityLmdResp)
                            {
                                newValuesItemTable.put("I_QTY", Float.parseFloat(oneItem.getQuantity()));
                                newValuesItemTable.put("I_QTY_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("I_QTY_LMD", quantityLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getMeasurementAmountLmd()))
                        {
                            long measurementAmountLmdResp = Long.parseLong(oneItem.getMeasurementAmountLmd());
                            if (dbItem.getMeasurementAmountLmd() < measurementAmountLmdResp)
                            {
                                newValuesItemTable.put("I_MSR_A", Float.parseFloat(oneItem.getMeasurementAmount()));
                                newValuesItemTable.put("I_MSR_A_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("I_MSR_A_LMD", measurementAmountLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getMeasurementUnitLmd()))
                        {
                            long measurementUnitLmdResp = Long.parseLong(oneItem.getMeasurementUnitLmd());
                            if (dbItem.getMeasurementUnitLmd() < measurementUnitLmdResp)
                            {
                                newValuesItemTable.put("I_MSR_U", oneItem.getMeasurementUnit());
                                newValuesItemTable.put("I_MSR_U_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("I_MSR_U_LMD", measurementUnitLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneItem.getStatusLmd()))
                        {
                            long statusLmdResp = Long.parseLong(oneItem.getStatusLmd());
                            if (dbItem.getStatusLmd() < statusLmdResp)
                            {
                                newValuesItemTable.put("I_STATUS", Integer.parseInt(oneItem.getStatus()));
                                newValuesItemTable.put("I_STATUS_DELTA", clientDeltaSyncedWithServer);
                                newValuesItemTable.put("I_STATUS_LMD", statusLmdResp);
                            }
                        }

                        // Raised only upward and only when something changed, matching the
                        // category rule.
                        if (newValuesItemTable.size() > 0 && dbItem.getMaxDelta() < clientDeltaSyncedWithServer)
                            newValuesItemTable.put("I_MAX_DELTA", clientDeltaSyncedWithServer);

                        if (newValuesItemTable.size() > 0)
                            this.db.update("hpln_list", newValuesItemTable, "I_ID = ?", new String[] { String.valueOf(itemGuid) });
                    }
                    else
                    {
                        // first time entry for the item
                        ContentValues newValuesItemTable = new ContentValues();

                        // Insert path for items new to this device, mirroring the category insert.
                        // Fields the server did not send fall back to column defaults, such as
                        // -1999999.0 for quantity and amount.
                        newValuesItemTable.put("I_ID", oneItem.getItemGuid());

                        if (GeneralUtility.isValid(oneItem.getCategoryGuidLmd()))
                        {
                            newValuesItemTable.put("C_ID", oneItem.getCategoryGuid());
                            newValuesItemTable.put("C_ID_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("C_ID_LMD", Long.parseLong(oneItem.getCategoryGuidLmd()));
                        }

                        newValuesItemTable.put("I_MAX_DELTA", clientDeltaSyncedWithServer);

                        if (GeneralUtility.isValid(oneItem.getListGuidLmd()))
                        {
                            newValuesItemTable.put("ML_ID", myListsLinkId);
                            newValuesItemTable.put("ML_ID_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("ML_ID_LMD", Long.parseLong(oneItem.getListGuidLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getTitleLmd()))
                        {
                            newValuesItemTable.put("O_TITLE", oneItem.getTitle());
                            newValuesItemTable.put("O_TITLE_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("O_TITLE_LMD", Long.parseLong(oneItem.getTitleLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getSortOrderLmd()))
                        {
                            newValuesItemTable.put("I_ORDER", Integer.parseInt(oneItem.getSortOrder()));
                            newValuesItemTable.put("I_ORDER_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("I_ORDER_LMD", Long.parseLong(oneItem.getSortOrderLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getNotesLmd()))
                        {
                            newValuesItemTable.put("I_NOTES", oneItem.getNotes());
                            newValuesItemTable.put("I_NOTES_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("I_NOTES_LMD", Long.parseLong(oneItem.getNotesLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getStateLmd()))
                        {
                            newValuesItemTable.put("STATE", Integer.parseInt(oneItem.getState()));
                            newValuesItemTable.put("STATE_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("STATE_LMD", Long.parseLong(oneItem.getStateLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getQuantityLmd()))
                        {
                            newValuesItemTable.put("I_QTY", Float.parseFloat(oneItem.getQuantity()));
                            newValuesItemTable.put("I_QTY_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("I_QTY_LMD", Long.parseLong(oneItem.getQuantityLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getMeasurementAmountLmd()))
                        {
                            newValuesItemTable.put("I_MSR_A", Float.parseFloat(oneItem.getMeasurementAmount()));
                            newValuesItemTable.put("I_MSR_A_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("I_MSR_A_LMD", Long.parseLong(oneItem.getMeasurementAmountLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getMeasurementUnitLmd()))
                        {
                            newValuesItemTable.put("I_MSR_U", oneItem.getMeasurementUnit());
                            newValuesItemTable.put("I_MSR_U_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("I_MSR_U_LMD", Long.parseLong(oneItem.getMeasurementUnitLmd()));
                        }

                        if (GeneralUtility.isValid(oneItem.getStatusLmd()))
                        {
                            newValuesItemTable.put("I_STATUS", Integer.parseInt(oneItem.getStatus()));
                            newValuesItemTable.put("I_STATUS_DELTA", clientDeltaSyncedWithServer);
                            newValuesItemTable.put("I_STATUS_LMD", Long.parseLong(oneItem.getStatusLmd()));
                        }

                        newValuesItemTable.put("CREATED_BY", "_guest");

                        this.db.insert("hpln_list", null, newValuesItemTable);
                    }
                }
            }

            List<UserListDto> userLists = serverListDto.getUserLists();
            if (userLists != null)
            {
                for (UserListDto oneUserList : userLists)
                {
                    String emailId = oneUserList.getEmailId();
                    // Sharing rows are matched by email within the list being merged.
                    UserList dbUserList = getUserList(emailId, myListsLinkId);

                    // A row without a status counts as normal, which keeps the purge test below
                    // from firing.
                    int userStatus = Constants.STATUS_NORMAL;
                    String thisAccount = getUsername();
                    if (GeneralUtility.isValid(oneUserList.getStatus()))
                        userStatus = Integer.parseInt(oneUserList.getStatus());

                    // - Check if ("sync user's status" is 2) AND ("my mail id" == "sync user's email id") = then remove entire local my list
                    if (userStatus == Constants.STATUS_DELETED && emailId.equals(thisAccount))
                    {
                        // purge my list locally and don't create user lists row here
                        this.purgeMyListsWithoutTransaction(myListsLinkId);
                    }
                    else if (dbUserList != null)
                    {
                        ContentValues newValuesUserListTable = new ContentValues();

                        // The same newer-timestamp rule as for lists, categories and items applies
                        // to every sharing field.
                        if (GeneralUtility.isValid(oneUserList.getSortOrderLmd()))
                        {
                            long orderLmdResp = Long.parseLong(oneUserList.getSortOrderLmd());
                            if (dbUserList.getOrderLmd() < orderLmdResp)
                            {
                                newValuesUserListTable.put("UL_ORDER", Integer.parseInt(oneUserList.getSortOrder()));
                                newValuesUserListTable.put("UL_ORDER_DELTA", clientDeltaSyncedWithServer);
                                newValuesUserListTable.put("UL_ORDER_LMD", orderLmdResp);

                                if (emailId.equals(thisAccount))
                                {
                                    // list order of this account's own lists
                                    ContentValues newValuesMyListsTableOrder = new ContentValues();
                                    newValuesMyListsTableOrder.put("ML_ORDER", Integer.parseInt(oneUserList.getSortOrder()));
                                    this.db.update("hpln_my_lists", newValuesMyListsTableOrder, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
                                }
                            }
                        }

                        if (GeneralUtility.isValid(oneUserList.getOwnerStatusLmd()))
                        {
                            long ownerStatusLmdResp = Long.parseLong(oneUserList.getOwnerStatusLmd());
                            if (dbUserList.getOwnerStatusLmd() < ownerStatusLmdResp)
                            {
                                newValuesUserListTable.put("UL_O_STATUS", Integer.parseInt(oneUserList.getOwnerStatus()));
                                newValuesUserListTable.put("UL_O_STATUS_DELTA", clientDeltaSyncedWithServer);
                                newValuesUserListTable.put("UL_O_STATUS_LMD", ownerStatusLmdResp);
                            }
                        }

                        if (GeneralUtility.isValid(oneUserList.getStatusLmd()))
                        {
                            long statusLmdResp = Long.parseLong(oneUserList.getStatusLmd());
                            if (dbUserList.getStatusLmd() < statusLmdResp)
                            {
                                int respUserListStatus = Integer.parseInt(oneUserList.getStatus());

                                newValuesUserListTable.put("UL_STATUS", respUserListStatus);
                                newValuesUserListTable.put("UL_STATUS_DELTA", clientDeltaSyncedWithServer);
                                newValuesUserListTable.put("UL_STATUS_LMD", statusLmdResp);

                                if (emailId.equals(thisAccount))
                                {
                                    // list permission of this account's own lists
                                    ContentValues newValuesMyListsRecord = new ContentValues();
                                    // A normal status grants the list on this device, and a
                                    // deleted status withdraws it.
                                    if (respUserListStatus == Constants.STATUS_NORMAL)
                                        newValuesMyListsRecord.put("ML_PERMIT", Constants.PERMIT_STATUS_YES);
                                    else if (respUserListStatus == Constants.STATUS_DELETED)
                                        newValuesMyListsRecord.put("ML_PERMIT", Constants.PERMIT_STATUS_NO);
                                    this.db.update("hpln_my_lists", newValuesMyListsRecord, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
                                }
                            }
                        }

                        if (GeneralUtility.isValid(oneUserList.getAppIdLmd()))
                        {
                            long appIdLmdResp = Long.parseLong(oneUserList.getAppIdLmd());
                            if (dbUserList.getAppIdLmd() < appIdLmdResp)
                            {
                                newValuesUserListTable.put("UL_APP_ID", Integer.parseInt(oneUserList.getAppId()));
                                newValuesUserListTable.put("UL_APP_ID_DELTA", clientDeltaSyncedWithServer);
                                newValuesUserListTable.put("UL_APP_ID_LMD", appIdLmdResp);
                            }
                        }

                        if (newValuesUserListTable.size() > 0 && dbUserList.getMaxDelta() < clientDeltaSyncedWithServer)
                            newValuesUserListTable.put("UL_MAX_DELTA", clientDeltaSyncedWithServer);

                        // The email and list pair identifies the row to update.
                        if (newValuesUserListTable.size() > 0)
                        {
                            this.db.update("hpln_user_list", newValuesUserListTable,
                                    "ML_ID = ? and UL_EMAIL_ID = ?",
                                    new String[] { String.valueOf(myListsLinkId), String.valueOf(emailId) });
                        }
                    }
                    else
                    {
                        // first time entry for the list in user lists
                        ContentValues newValuesUserListTable = new ContentValues();

                        // The first row for this email on this list. Fields the server did not
                        // send stay null.
                        newValuesUserListTable.put("UL_EMAIL_ID", emailId);
                        newValuesUserListTable.put("ML_ID", myListsLinkId);

                        newValuesUserListTable.put("UL_MAX_DELTA", clientDeltaSyncedWithServer);

                        if (GeneralUtility.isValid(oneUserList.getSortOrderLmd()))
                        {
                            newValuesUserListTable.put("UL_ORDER", Integer.parseInt(oneUserList.getSortOrder()));
                            newValuesUserListTable.put("UL_ORDER_DELTA", clientDeltaSyncedWithServer);
                            newValuesUserListTable.put("UL_ORDER_LMD", Long.parseLong(oneUserList.getSortOrderLmd()));

                            if (emailId.equals(thisAccount))
                            {
                                // list order of this account's own lists
                                ContentValues newValuesMyListsTableOrder = new ContentValues();
                                newValuesMyListsTableOrder.put("ML_ORDER", Integer.parseInt(oneUserList.getSortOrder()));
                                this.db.update("hpln_my_lists", newValuesMyListsTableOrder, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
                            }
                        }

                        if (GeneralUtility.isValid(oneUserList.getOwnerStatusLmd()))
                        {
                            newValuesUserListTable.put("UL_O_STATUS", Integer.parseInt(oneUserList.getOwnerStatus()));
                            newValuesUserListTable.put("UL_O_STATUS_DELTA", clientDeltaSyncedWithServer);
                            newValuesUserListTable.put("UL_O_STATUS_LMD", Long.parseLong(oneUserList.getOwnerStatusLmd()));
                        }

                        if (GeneralUtility.isValid(oneUserList.getStatusLmd()))
                        {
                            int respUserListStatus = Integer.parseInt(oneUserList.getStatus());

                            newValuesUserListTable.put("UL_STATUS", respUserListStatus);
                            newValuesUserListTable.put("UL_STATUS_DELTA", clientDeltaSyncedWithServer);
                            newValuesUserListTable.put("UL_STATUS_LMD", Long.parseLong(oneUserList.getStatusLmd()));

                            if (emailId.equals(thisAccount))
                            {
                                // list permission of this account's own lists
                                ContentValues newValuesMyListsRecord = new ContentValues();
                                if (respUserListStatus == Constants.STATUS_NORMAL)
                                    newValuesMyListsRecord.put("ML_PERMIT", Constants.PERMIT_STATUS_YES);
                                else if (respUserListStatus == Constants.STATUS_DELETED)
                                    newValuesMyListsRecord.put("ML_PERMIT", Constants.PERMIT_STATUS_NO);
                                this.db.update("hpln_my_lists", newValuesMyListsRecord, "ML_ID = ?", new String[] { String.valueOf(myListsLinkId) });
                            }
                        }

                        if (GeneralUtility.isValid(oneUserList.getAppIdLmd()))
                        {
                            newValuesUserListTable.put("UL_APP_ID", Integer.parseInt(oneUserList.getAppId()));
                            newValuesUserListTable.put("UL_APP_ID_DELTA", clientDeltaSyncedWithServer);
                            newValuesUserListTable.put("UL_APP_ID_LMD", Long.parseLong(oneUserList.getAppIdLmd()));
                        }

                        this.db.insert("hpln_user_list", null, newValuesUserListTable);
                    }
                }
            }

            // Reached only when every step above succeeded. The catch logs and rethrows, so
            // applyCloudSyncChanges can count this list as failed while endTransaction rolls its
            // changes back.
            this.db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.e("uc_syncupdate", "Exception while trying to update client tables after sync ", e);
            throw e;
        }
        finally
        {
            this.db.endTransaction();
        }
    }



    /**
     * Given the previous sync status and the new status, return the merged state.
     * @param previousStatus previous sync status
     * @param newStatus new sync status
     */
    private static int getConsolidatedSyncStatus(int previousStatus, int newStatus) {
        // Precedence: an internal client failure always replaces the previous status. Otherwise a
        // previous version mismatch is kept, and a previous locked status is kept unless the new
        // one is a version mismatch. Locked followed by a list failure stays locked; locked
        // followed by a version mismatch becomes a version mismatch.
        int mergedState = newStatus;
        if (previousStatus != newStatus && newStatus != Constants.SYNC_RESPONSE_CLIENT_INTERNAL_FAILURE) {
            if (previousStatus == Constants.SYNC_RESPONSE_SERVER_VERSION_MISMATCH) {
                mergedState = previousStatus;
            } else if (previousStatus == Constants.SYNC_RESPONSE_LIST_LOCKED && newStatus != Constants.SYNC_RESPONSE_SERVER_VERSION_MISMATCH)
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
        // Reads the login address from its settings key. Like the other address getters, it needs
        // exactly one row and returns null otherwise.
        Cursor c = null;

        try {
            // fetch entry corresponding to the desired slot, if any
            c = db.query(false, "hpln_settings",
                    null,
                    "SE_KEY = 'slu'",
                    null, null, null, null, null);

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
     * Get the cloud server URL to which the create account should be sent
     */
    public String getCloudServerCreateAccountUrl() {
        // updateCloudSettings can replace this address. Same single-row rule.
        Cursor c = null;

        try {
            c = db.query(false, "hpln_settings",
                    null,
                    "SE_KEY = 'scu'",
                    null, null, null, null, null);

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
        // Same single-row rule, for the forgotten-password address.
        Cursor c = null;

        try {
            c = db.query(false, "hpln_settings",
                    null,
                    "SE_KEY = 'sfu'",
                    null, null, null, null, null);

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
        // Same single-row rule, for the password-change address.
        Cursor c = null;

        try {
            c = db.query(false, "hpln_settings",
                    null,
                    "SE_KEY = 'scp'",
                    null, null, null, null, null);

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
        // Same single-row rule. This is the address the sync request goes to.
        Cursor c = null;

        try {
            c = db.query(false, "hpln_settings",
                    null,
                    "SE_KEY = 'ssu'",
                    null, null, null, null, null);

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
        // Same single-row rule, for the time-check address.
        Cursor c = null;

        try {
            c = db.query(false, "hpln_settings",
                    null,
                    "SE_KEY = 'tsu'",
                    null, null, null, null, null);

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
        // Counts deleted items too, so a new item goes after every existing order. An empty
        // category gives 0 and the first item order 1.
        Cursor c = null;

        try {
            // get max order sorted data of all items with this category id
            c = db.query(false, "hpln_list", null,
                    "C_ID = ?",
                    new String[] { String.valueOf(catLinkId) }, null, null, "I_ORDER DESC ", "1");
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
        return 0;
    }

    /**
     * Add a new category with given title to the given list. The category order is added to the end.
     * @param catTitle category title
     */
    public String addNewCategory(String myListsLinkId, String catTitle)
    {
        // Returns the new category's global id, or null when the insert failed and the transaction
        // rolled back.
        String catLinkId = null;

        db.beginTransaction();
        try {
            // get the latest/max delta
            long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
            catLinkId = addNewCategoryWithExceptionWithoutTransaction(myListsLinkId, catTitle, delta);
            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, delta);
            db.setTransactionSuccessful();
        }
        catch(Exception e) {
            Log.e("uc_cat_update", "Unable to add new category ", e);
        } finally {
            db.endTransaction();
        }
        return catLinkId;
    }

    /**
     * Add a new item with given title and the given category link ID.
     * The item is added to the end
     * @param itemTitle item title
     */
    public void addNewItem(String itemTitle, String catLinkId, String myListsLinkId)
    {
        // Adds an item with no notes and the no-value marker for quantity and amount, at the end
        // of the category.
        db.beginTransaction();
        try {
            // get the latest/max delta
            long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
            addNewItemWithExceptionWithoutTransaction(itemTitle, catLinkId, myListsLinkId, null, Constants.NO_EXISTING_VALUE, Constants.NO_EXISTING_VALUE, null, delta);
            updateCurrentLatestClientDeltaWithoutTransaction(myListsLinkId, delta);
            db.setTransactionSuccessful();
        }
        catch(Exception e) {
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
        // An existing row for the email, even a deleted one, is revived instead of duplicated, so
        // this path keeps at most one row per email and list.
        db.beginTransaction();
        try{
            // get the latest/max delta
            long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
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
        // Inserts the item at the end of the category, then moves it up until it holds the order
        // the item after the anchor had. With orders 1, 2, 3 and anchor 1, the new item gets 4,
        // the next item sits at 2, and moves take it from 4 to 3 to 2. The old 2 and 3 end at 3
        // and 4.
        db.beginTransaction();
        Long itemId = null;
        try {
            // The anchor is read before the insert, so its order reflects the category without the
            // new item.
            ItemList afterThisItem = getItem(afterThisItemId);
            if(afterThisItem == null)
            {
                return null;
            }
            // get the latest/max delta
            long delta = getCurrentLatestClientDelta(myListsLinkId) + 1;
            itemId = addNewItemWithExceptionWithoutTransaction(itemTitle, catLinkId, myListsLinkId, itemNotes, itemQuantity, itemMeasurementAmount, itemMeasurementUnit, delta);
            // insert returns the new row id, which is the key getItem expects.
            ItemList newItem = getItem(itemId);
            // find the next order index of a valid item order index
            int targetOrderIndex = afterThisItem.getOrder();
            int newItemCurrentIndex = newItem.getOrder();
            int nextOrderIndex;
            ItemList nextItem;
            // find the next valid item in the list
            nextItem = getNextItemList(targetOrderIndex, catLinkId);
            // When the anchor is the last live item, the next item found is the new item itself,
            // so the loop does not run.
            nextOrderIndex = nextItem.getOrder();
            // move up the item to the desired position
            while((newItemCurrentIndex != nextOrderIndex) && (newItemCurrentIndex > 0))
            {
                // A return of -1 makes the index non-positive and ends the loop when no neighbour
                // remains.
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
        // The same approach, stopping when the new item reaches the anchor's own order. The anchor
        // and the items after it shift down one live slot. With orders 1, 2, 3 and the new item
        // before 2, it goes 4, 3, 2.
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
                // Each call swaps the item with its nearest live neighbour above and returns its
                // new order.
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
        // Returns the new item's row id, or -1 when the insert failed or an exception was logged.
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
        // Places the category at the highest order + 1 with a fresh random id, every field stamped
        // with the given delta and the current time. insertOrThrow makes a failed insert throw, so
        // the caller's transaction can roll back.
        int order = getMaxCategoryOrder(myListsLinkId) + 1;
        long currentTime = GeneralUtility.getCurrentTime();

        // insert new entry
        ContentValues values = new ContentValues();

        // max delta which exists on the client.
        values.put("C_MAX_DELTA", delta);

        values.put("O_TITLE", catTitle);
        values.put("O_TITLE_DELTA", delta);
        values.put("O_TITLE_LMD", currentTime);

        values.put("O_STATUS", Constants.STATUS_NORMAL);
        values.put("O_STATUS_DELTA", delta);
        values.put("O_STATUS_LMD", currentTime);

        // order at end
        values.put("C_ORDER", order);
        values.put("C_ORDER_DELTA", delta);
        values.put("C_ORDER_LMD", currentTime);

        // create a new category id
        String catId = GeneralUtility.getUUID();
        values.put("C_ID", catId);
        values.put("ML_ID", myListsLinkId);
        values.put("ML_ID_DELTA", delta);
        values.put("ML_ID_LMD", currentTime);

        // created by the guest user
        values.put("CREATED_BY", "_guest");

        // now insert the category into the table
        db.insertOrThrow("hpln_category", null, values);
        return catId;
    }

    /**
     * Add a new user list entry for the given e-mail id to the given list
     * @param mailId user e-mail id
     * @param myListsLinkId list link id
     */
    public void addNewUserListWithExceptionWithoutTransaction(String mailId, String myListsLinkId, long delta)
    {
        // Adds an active, non-owner sharing row at order 1 for the email, every field stamped with
        // the delta. insert reports failure by returning -1 rather than throwing.
        long currentTime = GeneralUtility.getCurrentTime();
        ContentValues values = new ContentValues();
        values.put("UL_EMAIL_ID", mailId);
        values.put("ML_ID", myListsLinkId);
        values.put("UL_MAX_DELTA", delta);

        values.put("UL_APP_ID", Constants.APP_ID);
        values.put("UL_APP_ID_DELTA", delta);
        values.put("UL_APP_ID_LMD", currentTime);

        values.put("UL_ORDER", 1);
        values.put("UL_ORDER_DELTA", delta);
        values.put("UL_ORDER_LMD", currentTime);

        values.put("UL_O_STATUS", Constants.OWNER_STATUS_IS_NOT_OWNER);
        values.put("UL_O_STATUS_DELTA", delta);
        values.put("UL_O_STATUS_LMD", currentTime);

        values.put("UL_STATUS", Constants.STATUS_NORMAL);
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
        // Resets only the status to normal, with its delta and time. Order, owner status and app
        // id keep their earlier values.
        long currentTime = GeneralUtility.getCurrentTime();
        ContentValues values = new ContentValues();
        values.put("UL_MAX_DELTA", delta);

        values.put("UL_STATUS", Constants.STATUS_NORMAL);
        values.put("UL_STATUS_DELTA", delta);
        values.put("UL_STATUS_LMD", currentTime);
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
        // The item goes after the highest existing order in the category, starting unchecked and
        // live. Every field, even empty notes, is stamped with the delta, so the whole item syncs.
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
        values.put("I_ID", itemId);

        // created by the guest user
        values.put("CREATED_BY", "_guest");

        // set new title
        values.put("O_TITLE", itemTitle);
        values.put("O_TITLE_DELTA", delta);
        values.put("O_TITLE_LMD", currentTime);

        // initial state
        values.put("STATE", Constants.LIST_ITEM_UNCHECKED);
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
        values.put("I_STATUS", Constants.STATUS_NORMAL);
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
        // Returns the title of the list row with this link id, deleted or hidden rows included.
        // Null unless exactly one row matches.
        Cursor c = null;

        try {
            // fetch entry corresponding to given link id if any
            c = db.query(false, "hpln_my_lists",
                    null,
                    "ML_ID = ?",
                    new String[] { String.valueOf(myListLinkId) }, null, null, null, null);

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
        // Matches titles ignoring case among live, permitted lists. Two visible lists whose titles
        // differ only in case make this return null.
        Cursor c = null;

        try {
            // fetch entry corresponding to the list name if any
            c = db.query(false, "hpln_my_lists",
                    null,
                    "O_TITLE = ? COLLATE NOCASE and O_STATUS = 1 and ML_PERMIT = 1",
                    new String[] { String.valueOf(listName) }, null, null, null, null);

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



/**
 * Builds plain text for sharing: the title, a blank line, then each category name followed by its
 * items in display order, checked ones included. Each item shows [x] or [ ] with its title, then a
 * line for a valid quantity or measurement and one for notes. The ctx parameter provides the
 * quantity label.
 */
public String getAllCategoriesAndItemsForSharing(Context ctx, String listGuid, String title) {

       
        
            Cursor categoryCursor = null,
                    itemCursor = null;
            StringBuilder strb = new StringBuilder();
            strb.append(title).append("\n").append("\n");
            
        try {
        	categoryCursor = getAllCategoriesCursorInSortedOrder(listGuid);
            if(categoryCursor != null && categoryCursor.getCount() > 0) {
                
                // Categories follow the category sort setting, and items inside them follow the
                // item sort setting.
                categoryCursor.moveToFirst();
                while(!categoryCursor.isAfterLast()) {
                
                    String categoryName =  categoryCursor.getString(
                            categoryCursor.getColumnIndex("O_TITLE"));
                    
                    strb.append(categoryName).append("\n");

                    String categoryGuid = categoryCursor.getString(
                            categoryCursor.getColumnIndex("C_ID"));

                    // The category cursor is advanced here, after its id has been read, so the
                    // item loop below does not touch it.
                    categoryCursor.moveToNext();

                    itemCursor = getAllItemsCursorInSortedOrder(categoryGuid, Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_SHOW_ALL);

                    //start item
                    if(itemCursor != null && itemCursor.getCount() > 0) {
                        itemCursor.moveToFirst();
                        while(!itemCursor.isAfterLast()) {

                        	ItemList columnsWeNeed = extractListItemFromCursor(itemCursor);


                            strb.append("   ");
                            // STATE 1 prints as checked; any other value prints as unchecked.
                            if(itemCursor.getInt(itemCursor.getColumnIndex("STATE")) == 1) {
                                strb.append("[x]");
                            }
                            else {
                                strb.append("[ ]");
                            }
                            strb.append(" " + columnsWeNeed.getTitle());
                            strb.append("\n");
                            boolean isQuantityMeasurementExist = false;
                            // Example: quantity 3.0 with amount 2.5 and unit kg prints one line of
                            // seven spaces, 3.0, the quantity label, four spaces, then 2.5 kg.
                            if(GeneralUtility.isValid(columnsWeNeed.getQuantity())) {
                            	
                            	strb.append("       ");
                            	isQuantityMeasurementExist = true;
                            	strb.append(columnsWeNeed.getQuantity());
                            	strb.append(" ");
                            	strb.append(ctx.getResources().getText(R.string.qtyinitemscreen));
                            	strb.append("    ");
                            }
                            
                            
                            if(GeneralUtility.isValid(columnsWeNeed.getMeasurementAmount())) {

                            	if(!isQuantityMeasurementExist) {
                            		strb.append("       ");
                            		isQuantityMeasurementExist = true;
                            	}
                            	
                            	strb.append(columnsWeNeed.getMeasurementAmount());
                            	// The unit is printed only next to a valid amount.
                            	if(GeneralUtility.isValid(columnsWeNeed.getMeasurementUnit())) {
                            		strb.append(" ");
                            		strb.append(columnsWeNeed.getMeasurementUnit());
                            	}
                            	
                            }
                            
                            if(isQuantityMeasurementExist) {
                            	strb.append("\n");
                            }
                            if(GeneralUtility.isValid(columnsWeNeed.getNotes())) {
                            	strb.append("       ");
                            	strb.append(columnsWeNeed.getNotes());
                            	strb.append("\n");
                            }

                            itemCursor.moveToNext();
                        } //close inner item loop
                        
                        // Closed after each category, so only one item cursor is open at a time.
                        itemCursor.close();
                        strb.append("\n");
                    } else if(itemCursor != null) {
                        itemCursor.close();
                    }
                } //close category loop
            }
        }
        catch(Exception ex) {
            Log.e("uc_cat_query", "Unable to query for categories and items ", ex);
        }
        finally {
            if(categoryCursor != null && !categoryCursor.isClosed()) {
            	categoryCursor.close();
            }
            
            if(itemCursor != null && !itemCursor.isClosed()) {
            	itemCursor.close();
            }
            
        }

        return strb.toString();
    }
	/**
	 * True when a stored personal password hash exists and GeneralUtility.isValid accepts it.
	 */
	public boolean isPasswordSet() {
		
		return GeneralUtility.isValid(getPersonalPassword());		
	}
	
	/**
	 * Compares the stored beta timestamp with the clock. Once it has passed, the stored value
	 * moves to two days after now and true is returned, so calls within those two days return
	 * false. A missing or unparsable value counts as not expired.
	 */
	public boolean isAppBetaExpired() {
		String BETA = getBetaValue();
		if(GeneralUtility.isValid(BETA)) {
			try {
				long betaValue = Long.valueOf(BETA);
				Calendar cal = Calendar.getInstance();
				long currentTime = cal.getTimeInMillis();
				if(currentTime >= betaValue) {
					
					// 1000 × 60 × 60 × 24 × 2 = 172,800,000 ms, which fits in an int.
					long twoDays = 1000 * 60 * 60 * 24 * 2;
					updateBetaValue(currentTime + twoDays);
					return true;
				}
			}
			catch(Exception ex) {
				
			}
		}
		return false;
	}
	
	/**
	 * True when the server time was never checked (stored -1) or the interval has fully passed.
	 * With an interval of 172,800,000 ms and a last check at t, it returns true from t +
	 * 172,800,000. A missing interval reads as -1, which makes the test true whenever the clock is
	 * not behind the last check.
	 */
	public boolean isItTimeToCheckTime() {

		long lastServerTimeCheck =  getLastTimeCheck();
		if(lastServerTimeCheck == -1)
			return true;

		long currentTime = GeneralUtility.getCurrentTime();
		boolean isItTime = false;

		long timeCheckInterval = getTimeCheckInterval();

		if(currentTime - lastServerTimeCheck < timeCheckInterval) {
			isItTime = false;
		}
		else {
			isItTime = true;
		}

		return isItTime;

	}
    /**
     * Returns the raw text of the beta setting, or null when it is missing, duplicated, or
     * unreadable.
     */
    public String getBetaValue() {

        Cursor c = null;

        try {

            c = db.query(  false,
                    "hpln_settings",
                    null,
                    "SE_KEY = 'beta'",
                    null,
                    null,
                    null,
                    null,
                    null);

             if(c == null)
                 return null ;

             if(c.getCount() > 1 || c.getCount() < 1)
                 return null;
             if(c.getCount() > 0) {
            	 c.moveToFirst();
             }
             
             if(c.getColumnIndex("SE_VALUE")==-1)
                 return null;

             return c.getString(c.getColumnIndex("SE_VALUE"));

        }
        catch(Exception ex) {
            Log.e("uc_settings_query", "Unable to query for beta value", ex);
        }
        finally {
            if(c != null && !c.isClosed()) {
            	c.close();
            }
        }
        return null;
    }
	
	/**
	 * -1 stands for never checked and matches the seed value. The same -1 is returned on any
	 * lookup failure.
	 */
	public long getLastTimeCheck() {

        Cursor c = null;

        try {

            c = db.query(  false,
                    "hpln_settings",
                    null,
                    "SE_KEY = 'l_ts'",
                    null,
                    null,
                    null,
                    null,
                    null);

             if(c == null)
                 return -1;

             if(c.getCount() > 1 || c.getCount() < 1)
                 return -1;
             if(c.getCount() > 0) {
            	 c.moveToFirst();
             }
             
             if(c.getColumnIndex("SE_VALUE")==-1)
                 return -1;

             return c.getLong(c.getColumnIndex("SE_VALUE"));

        }
        catch(Exception ex) {
            Log.e("uc_settings_query", "Unable to query for last time check value", ex);
        }
        finally {
            if(c != null && !c.isClosed()) {
            	c.close();
            }
        }
        return -1;
    }
	
	/**
	 * Returns the stored interval in milliseconds, or -1 when missing, duplicated, or unreadable.
	 */
	public long getTimeCheckInterval() {

        Cursor c = null;

        try {

            c = db.query(  false,
                    "hpln_settings",
                    null,
                    "SE_KEY = 'ts_i'",
                    null,
                    null,
                    null,
                    null,
                    null);

             if(c == null)
                 return -1;

             if(c.getCount() > 1 || c.getCount() < 1)
                 return -1;
             if(c.getCount() > 0) {
            	 c.moveToFirst();
             }
             
             if(c.getColumnIndex("SE_VALUE")==-1)
                 return -1;

             return c.getLong(c.getColumnIndex("SE_VALUE"));

        }
        catch(Exception ex) {
            Log.e("uc_settings_query", "Unable to query for time check interval", ex);
        }
        finally {
            if(c != null && !c.isClosed()) {
            	c.close();
            }
        }
        return -1;
    }
	
	/**
	 * Deletes every settings row under the purchase key. Errors are logged.
	 */
	public void clearGoogleIAPPurchaseRecord() {
		
		try {

			db.delete("hpln_settings", "SE_KEY = 'com.solsavio.hurricaneplannerfrgoog.google.unlt'", null);
			
		}
		catch(Exception ex) {
			Log.e("uc_settings_query", "Unable to clear password", ex);
		}		
		
	}
	/**
	 * Clears any earlier record first, so at most one row exists. populateGoogleIAPPurchaseStatus
	 * accepts exactly one.
	 */
	public void insertGoogleIAPPurchaseRecord(String dataSignature) {
		
		try {

			clearGoogleIAPPurchaseRecord();

			ContentValues values = new ContentValues();
			values.put("SE_KEY", "com.solsavio.hurricaneplannerfrgoog.google.unlt");
			values.put("SE_VALUE", dataSignature);
			db.insert("hpln_settings", null, values);


		}
		catch(Exception ex) {

			Log.e("uc_settings_query", "Unable to insert Google IAP purchase", ex);
		}

	}

	/**
	 * Sets the shared purchase status field in Constants: 3 before the lookup, 1 when exactly one
	 * record with a valid signature exists, and 4 on an exception. A record with an invalid
	 * signature is deleted and the status stays 3, as it does when no record exists.
	 */
	public void populateGoogleIAPPurchaseStatus() {

		Cursor c = null;

		try {

			// Unknown until the stored purchase record has been checked
			Constants.GOOGLE_IAP_STATUS = 3;

            c = db.query(  false,
                    "hpln_settings",
                    null,
                    "SE_KEY = 'com.solsavio.hurricaneplannerfrgoog.google.unlt'",
                    null,
                    null,
                    null,
                    null,
                    null);

             if(c == null)
                 return  ;

             if(c.getCount() > 1 || c.getCount() < 1)
                 return;
             if(c.getCount() > 0) {
            	 c.moveToFirst();
             }
             
             if(c.getColumnIndex("SE_VALUE")==-1)
                 return ;

			String dataSignature = c.getString(c.getColumnIndex("SE_VALUE"));
             // Validity is whatever GeneralUtility.isValid accepts for the stored signature text.
             boolean hasOneTimeIAPPurchaseBeenMade = GeneralUtility.isValid(dataSignature);

			if(hasOneTimeIAPPurchaseBeenMade) {
				Constants.GOOGLE_IAP_STATUS = 1;
			}
			else {
				clearGoogleIAPPurchaseRecord();
			}
             
			
        }
        catch(Exception ex) {
            Log.e("uc_settings_query", "Unable to query for Google IAP Status = ", ex);
			Constants.GOOGLE_IAP_STATUS = 4;
        }
        finally {
            if(c != null && !c.isClosed()) {
            	c.close();
            }
        }
	}
	
	/**
	 * Returns the stored hash of the personal password. Null when no password is set or the row is
	 * duplicated, which the access checks treat as no password.
	 */
	public String getPersonalPassword() {

        Cursor c = null;

        try {

            c = db.query(  false,
                    "hpln_settings",
                    null,
                    "SE_KEY = 'p_p'",
                    null,
                    null,
                    null,
                    null,
                    null);

             if(c == null)
                 return null;

             if(c.getCount() > 1 || c.getCount() < 1)
                 return null;
             if(c.getCount() > 0) {
            	 c.moveToFirst();
             }
             
             if(c.getColumnIndex("SE_VALUE")==-1)
                 return null;

             return c.getString(c.getColumnIndex("SE_VALUE"));

        }
        catch(Exception ex) {
            Log.e("uc_settings_query", "Unable to query for password = ", ex);
        }
        finally {
            if(c != null && !c.isClosed()) {
            	c.close();
            }
        }
        return null;
    }
	/**
	 * Flattens a list into rows in display order: one row per category holding only its name,
	 * followed by one row per item with title, notes, quantity, measurement and checked flag.
	 * Categories without items still get their row. pasteListIntoList uses this to rebuild a list
	 * elsewhere.
	 */
	public List<FileRow> getAllCategoriesAndItems(String listGuid) {

		Cursor categoryCursor = null, 
				itemCursor = null;
	
		List<FileRow> listOfCategoryRowsOnly = new ArrayList<FileRow>();

		try {
			
			categoryCursor = getAllCategoriesCursorInSortedOrder(listGuid);
			if(categoryCursor != null && categoryCursor.getCount() > 0) {
				categoryCursor.moveToFirst();
				while(!categoryCursor.isAfterLast()) {
					
					FileRow categoryAndItemLine = new FileRow();
					
					String categoryName =  categoryCursor.getString(
								categoryCursor.getColumnIndex("O_TITLE"));
					
					categoryAndItemLine.setCategory(categoryName);
					
					listOfCategoryRowsOnly.add(categoryAndItemLine);
					

					String categoryGuid = categoryCursor.getString(
							categoryCursor.getColumnIndex("C_ID"));

					categoryCursor.moveToNext();

					//start item
				
				    itemCursor = getAllItemsCursorInSortedOrder(categoryGuid, Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_SHOW_ALL);

					if(itemCursor != null && itemCursor.getCount() > 0) {
						itemCursor.moveToFirst();
						while(!itemCursor.isAfterLast()) {
		
							ItemList itemList = extractListItemFromCursor(itemCursor);
		
							FileRow fileItemRow = new FileRow();
							fileItemRow.setItem(itemList.getTitle());
							fileItemRow.setMeasurementAmount(itemList.getMeasurementAmount());
							fileItemRow.setMeasurementUnit(itemList.getMeasurementUnit());
							fileItemRow.setNotes(itemList.getNotes());
							fileItemRow.setQuantity(itemList.getQuantity());
							// Only the checked constant sets the flag; every other state maps to
							// unchecked.
							if(itemList.getState() == Constants.LIST_ITEM_CHECKED) {
								fileItemRow.setChecked(true);
							}
							else {
								fileItemRow.setChecked(false);
							}
		
							listOfCategoryRowsOnly.add(fileItemRow);
		
							itemCursor.moveToNext();
					    } //close item loop
				
				        itemCursor.close();
					    
					} //close check if items exist
					else if(itemCursor != null) {
						itemCursor.close();
					}

				} //close category loop
			}
		}
		catch(Exception ex) {
			Log.e("uc_cat_query", "Unable to query for categories and items ", ex);
		}
		finally {
			if(categoryCursor != null && !categoryCursor.isClosed()) {
				categoryCursor.close();
			}
			
			if(itemCursor != null && !itemCursor.isClosed()) {
				itemCursor.close();
			}
			
		}

		return listOfCategoryRowsOnly;
	}
	
	
	
	/**
	 * Null input is refused. With no stored password, any text is accepted. Otherwise the hash
	 * GeneralUtility.md5 computes from the typed text must equal the stored value, and a match
	 * refreshes the last-access time that isAccessGranted reads.
	 */
	public boolean authorizeUser(String passwordTyped) {
		
		
		boolean hasPassedInStringPassword = false;
		
		if(passwordTyped != null) {
		
			//HashedPassword from Table
			String dbHashedPassword = getPersonalPassword();
			
			if(dbHashedPassword == null) {
				 hasPassedInStringPassword = true;
			}
			else {
				
				
				//HashedPassword from what user just typed in
				String hashedPassword = GeneralUtility.md5(passwordTyped);					
				if(dbHashedPassword.equals(hashedPassword)) {		
					//Update last accessed column
					updateLastAccessed();
					hasPassedInStringPassword = true;
				}
			}
		}
		
		return hasPassedInStringPassword;
	}
	
	/**
	 * Renames a list by row id and stamps the title delta, time and the list's max delta. The
	 * counter is stored even if no row matched.
	 */
	public void updateListName(Long id, String newName) {
		db.beginTransaction();
		try {
			
			//gets the list's GUID from id
			MyList myList = getMyList(id);
			// A missing id throws here on the null list, and the error is logged.
			String listGuid = myList.getMyListsLinkId();
			
			//increase the list's "Latest Client Delta" value by 1
			long newCurrentLatestClientDelta = getCurrentLatestClientDelta(listGuid) + 1;
			
			//set the name of the list to the given name
			long lastModifiedDate = GeneralUtility.getCurrentTime();
			
			
			ContentValues values = new ContentValues();
			values.put("O_TITLE", newName);
			values.put("O_TITLE_DELTA", newCurrentLatestClientDelta);
			values.put("O_TITLE_LMD", lastModifiedDate);
			
			
			//Also raise the list's max delta
			values.put("ML_MAX_DELTA", newCurrentLatestClientDelta);
			
			db.update(
					  "hpln_my_lists", 
					  values, 
					  "_id = " + id, 
					  null);
			
			updateCurrentLatestClientDeltaWithoutTransaction(listGuid, newCurrentLatestClientDelta);
			db.setTransactionSuccessful();
		}catch(Exception ex){
			Log.e("uc_mylists_query", "Exception while trying to update an list name with id =" + id, ex);
		}
		finally {
			db.endTransaction();
		}
		
	}
	
	/**
	 * 
	 * @param listGuid   GUID of the list to update
	 * @param newCurrentLatestClientDelta   The new current latest client delta of the list
	 */
	public void updateCurrentLatestClientDeltaWithoutTransaction(String listGuid, long newCurrentLatestClientDelta) {
		// Stores the counter the next change builds on: a value of 8 makes the next change 9.
		ContentValues values = new ContentValues();
		values.put("ML_CURR_LATEST_CLIENT_DELTA", newCurrentLatestClientDelta);
		
		db.update("hpln_my_lists",
				  values,
				  "ML_ID = ?",
				  new String[] { String.valueOf(listGuid) }
				  );
	}
	
	
	/**
	 * Updates a list with what change was last synced to the server
	 * @param listGuid  The GUID of the list to update
	 * @param newClientDelta  the last change synced to the server
	 */
	public void updateClientDeltaSyncedWithServer(String listGuid, long newClientDelta) {
		// Marks every change up to this counter as accepted by the server. getSyncableContent
		// looks only for changes above it.
		ContentValues values = new ContentValues();
		values.put("ML_CLIENT_DELTA_SYNC_SERVER", newClientDelta );
		
		db.update("hpln_my_lists",
				  values,
				  "ML_ID = ?",
				  new String[] { String.valueOf(listGuid) }
				  );
	}
	
	/**
	 * Updates a list with what change was last sent to the server
	 * @param listGuid The GUID of the list to update
	 * @param newClientDelta  The change sent to the server
	 */
	public void updateClientDeltaSentToServer(String listGuid, long newClientDelta) {
		// Records the counter sent in the latest request, separate from the accepted one.
		ContentValues values = new ContentValues();
		values.put("ML_CLIENT_DELTA_SENT_SERVER", newClientDelta );
		
		db.update("hpln_my_lists",
				  values,
				  "ML_ID = ?",
				  new String[] { String.valueOf(listGuid) }
				  );
	}
	

	/**
	 * Puts a list on the one-row clipboard. Earlier content is cleared, then the list's title, row
	 * id, type and copy-or-move flag are stored for getPasteable. A missing list returns false and
	 * leaves the transaction unsuccessful, so the clear is undone too.
	 */
	public boolean copyOrMoveList(Long listId, int copyOrMove) {

		boolean result = false;

			db.beginTransaction();

			try {

				clearCopyMoveTableWithException();

				MyList myList = getMyList(listId);

				if (myList == null)
					return result;

				ContentValues values = new ContentValues();
				values.put("CM_CP_MV", copyOrMove);
				values.put("CM_TY_NAME", myList.getTitle());
				values.put("CM_TY", Constants.TYPE_LIST);
				values.put("CM_TY_ID", listId);
				db.insert("hpln_copmov", null, values);
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception ex) {
				Log.e("uc_item_update", "Exception while trying to paste category into list = ", ex);
			}
			finally {
				db.endTransaction();
			}

		return result;
	}

	/**
	 * The category version of copyOrMoveList, with the same clear-then-insert order and the same
	 * rollback on a missing row.
	 */
	public boolean copyOrMoveCategory(Long categoryId, int copyOrMove) {

		boolean result = false;

		db.beginTransaction();

		try {

			clearCopyMoveTableWithException();

			Category cat = getCategory(categoryId);

			if(cat == null) {
				return result;
			}
			String categoryTitle = cat.getTitle();

			ContentValues values = new ContentValues();
			values.put("CM_CP_MV", copyOrMove);
			values.put("CM_TY_NAME", categoryTitle);
			values.put("CM_TY", Constants.TYPE_CATEGORY);
			values.put("CM_TY_ID", categoryId);
			db.insert("hpln_copmov", null, values);
			db.setTransactionSuccessful();
			result = true;

		}catch(Exception ex) {
			Log.e("uc_item_update", "Exception while trying to paste category into list = ", ex);
		}
		finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * The item version of copyOrMoveList.
	 */
	public boolean copyOrMoveItem(Long itemId, int copyOrMove) {
		boolean result = false;

		db.beginTransaction();

		try {

			clearCopyMoveTableWithException();

			ItemList item = getItem(itemId);

			if(item == null) {
				return result;
			}
			String itemTitle = item.getTitle();

			ContentValues values = new ContentValues();
			values.put("CM_CP_MV", copyOrMove);
			values.put("CM_TY_NAME", itemTitle);
			values.put("CM_TY", Constants.TYPE_ITEM);
			values.put("CM_TY_ID", itemId);
			db.insert("hpln_copmov", null, values);
			db.setTransactionSuccessful();
			result = true;

		}catch(Exception ex) {
			Log.e("uc_item_update", "Exception while trying to paste category into list = ", ex);
		}
		finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * Creates a copy named after the original with " Copy" appended, repeated until unused ("Kit
	 * Copy", then "Kit Copy Copy"). It pastes the original into the copy, then moves the copy up
	 * to sit right after the original. The nested paste and moves join this transaction, so any of
	 * them ending unsuccessful undoes the whole duplicate. The paste also clears the clipboard.
	 */
	public boolean duplicateList(Long listIdToDuplicate) {
		boolean result = false;

		//Duplicating a list creates a new empty list, pastes the list to
		//duplicate into it and places it right after the original.
		String toMyListsLinkId, currentNameOfList, newNameOfList;
		MyList toMyList, fromDuplicateList, nextMyList;
		int toMyListOrder, fromMyListOrder, nextMyListOrder;


		db.beginTransaction();
		try {
			fromDuplicateList = getMyList(listIdToDuplicate);

			if(fromDuplicateList == null)
				return false;

			currentNameOfList = fromDuplicateList.getTitle();
			newNameOfList = currentNameOfList + " Copy";

			//If the name already exists, append "Copy" to it
			while(isListNameExists(newNameOfList)) {
				// isListNameExists checks only live, permitted lists, so a deleted list's title
				// can be reused.
				newNameOfList = newNameOfList + " Copy";
			}


			//Create a new empty list that we will paste into
			toMyListsLinkId = createNewEmptyListWithException(newNameOfList);


			//Get this new empty list so that we can get its SQL ID
			toMyList = getMyList(toMyListsLinkId);
			
			
			//Now do the "Paste List into List" which is your logical "Copy list A into list B"
			//where list A is the one to duplicate, and list B is the newly created list
			result = pasteListIntoList(listIdToDuplicate, toMyList.getId(), Constants.COPY);


			if(!result)
				return false;
			
			fromMyListOrder = fromDuplicateList.getOrder();
			toMyListOrder = toMyList.getOrder();
			
			// Looked up after the copy exists. If the original was last, this finds the copy
			// itself and no move happens.
			nextMyList = getNextMyList(fromMyListOrder);
			
			
			nextMyListOrder = nextMyList.getOrder();

			//Position list so it is right after "listIdToDuplicate"
			while(toMyListOrder != nextMyListOrder && toMyListOrder > 0 ) {
				// Each call swaps with the list above. A -1 return ends the loop.
				toMyListOrder = moveUpMyList(toMyList.getId());
			}
			db.setTransactionSuccessful();

		} 
		catch(Exception ex) {
			result = false;
			Log.e("uc_mylists_query", "Exception while trying to duplicate list = ", ex);
		}
		finally {
			db.endTransaction();
		}



		return result;
	}

	/**
	 * Adds a category named after the original with " Copy" appended at the end of the same list,
	 * copies the items into it, and moves it up to just after the original. Unlike duplicateList,
	 * it does not check the name for uniqueness.
	 */
	public boolean duplicateCategory(Long categoryIdToDuplicate) {
		boolean result = false;

		//Duplicating a category creates a new category in the same list,
		//pastes the category to duplicate into it and places it right after the original.
		String myListsLinkId, currentNameOfCategory, newNameOfCategory, toCategoryListGuid;
		Category toCategory, fromDuplicateCategory, nextCategory;
		int toCategoryOrder, fromCategoryOrder, nextCategoryOrder;

		db.beginTransaction();
		try {
			fromDuplicateCategory = getCategory(categoryIdToDuplicate);
			
			if(fromDuplicateCategory == null)
				return false;
			
			myListsLinkId = fromDuplicateCategory.getMyListsLinkId();
			currentNameOfCategory = fromDuplicateCategory.getTitle();
			newNameOfCategory = currentNameOfCategory + " Copy";

			//Create a new empty category that we will paste into
			toCategoryListGuid = addNewCategory(myListsLinkId, newNameOfCategory);


			//Get this new empty category so that we can get its SQL ID
			toCategory = getCategory(toCategoryListGuid);
			
			
			//Now do the "Paste Category into Category", copying category A into category B
			//where category A is the one to duplicate, and category B is the newly created one

			result = pasteCategoryIntoCategory(categoryIdToDuplicate, toCategory.getId(), Constants.COPY);


			if(!result)
				return false;
			
			fromCategoryOrder = fromDuplicateCategory.getOrder();
			toCategoryOrder = toCategory.getOrder();
			
			// If the original was the last live category, this finds the copy itself, so the loop
			// below does not run.
			nextCategory = getNextCategory(myListsLinkId, fromCategoryOrder);
			nextCategoryOrder = nextCategory.getOrder();

			//Position category so it is right after "categoryIdToDuplicate"
			while(toCategoryOrder != nextCategoryOrder && toCategoryOrder > 0 ) {
				// moveUpCategory opens a nested transaction for each swap, inside this one.
				toCategoryOrder = moveUpCategory(toCategory.getId());
			}
			db.setTransactionSuccessful();

		} 
		catch(Exception ex) {
			result = false;
			Log.e("uc_cat_update", "Exception while trying to duplicate category = ", ex);
		}
		finally {
			db.endTransaction();
		}



		return result;
	}



    /**
     * Appends a copy with " Copy" added to the title and the same notes, quantity and measurement,
     * then moves it up until it sits just after the original. All the swaps share one delta,
     * stored once at the end.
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
            String newNameOfItem = currentNameOfItem + " Copy";
            // addNewItem opens its own transaction, which nests inside this one.
            long newItemId = addNewItem(newNameOfItem, categoryLinkId,
                    myListsLinkId,
                    oldItemList.getNotes(),
                    oldItemList.getQuantity(),
                    oldItemList.getMeasurementAmount(),
                    oldItemList.getMeasurementUnit());
            ItemList newItemList = getItem(Long.valueOf(newItemId));
            int oldItemOrder = oldItemList.getOrder();
            int newItemOrder = newItemList.getOrder();

            // When the original is the last live item, the next item is the copy itself, so no
            // move happens.
            ItemList nextItemList = getNextItemList(oldItemOrder, categoryLinkId);
            int nextItemOrder = nextItemList.getOrder();

            long moveDelta = getCurrentLatestClientDelta(nextItemList.getMyListsLinkId());
            moveDelta++;

            // Move the copy up until it sits right after the original item
            while (newItemOrder != nextItemOrder && newItemOrder > 0) {
                // moveUpItemListWithoutTransaction stores no counter, which is why it is stored
                // once after the loop.
                newItemOrder = moveUpItemListWithoutTransaction(newItemList
                    .getId(), moveDelta);
            }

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
     * Inserts the password hash and a last-access time of now as new rows. It expects no such rows
     * yet, because the getters need exactly one. updatePersonalPassword changes an existing hash.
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
     * Overwrites only the settings whose new value is valid, each row matched by its key, in one
     * transaction. Keys without a row are not created. The interval is trimmed before storing.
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

    /**
     * Stamps the current time in milliseconds. isAccessGranted measures from this value.
     */
    public void updateLastAccessed() {
        // Only tracked while a personal password is set
        if (getPersonalPassword() != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("SE_VALUE", new Date().getTime());
                db.update("hpln_settings", values, "SE_KEY = 'l_a'", null);
            } catch (Exception e) {
                Log.e("uc_settings_query", "Unable to update last accessed", e);
            }
        }
    }

    /**
     * Thin wrappers that pick the sort-setting key.
     */
    public void updateMyListsSortType(int sortType) {
        updateSortType("myl_s", sortType);
    }

    public void updateCategorySortType(int sortType) {
        updateSortType("c_s", sortType);
    }

    public void updateItemSortType(int sortType) {
        updateSortType("i_s", sortType);
    }

    /**
     * Updates the existing unit row only; a missing row stays missing.
     */
    public void updateDefaultMeasurementUnitIndex(int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", value);
            db.update("hpln_settings", values, "SE_KEY = 'l_mu'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        }
    }

    /**
     * Stores a new beta timestamp in milliseconds. isAppBetaExpired calls this to push the value
     * forward.
     */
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
     * Updates an existing setting row by key. A missing key changes nothing.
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
     * Stores the account name and password, then rewrites the email on every sharing row of every
     * list to the new name. Rows created under the placeholder name thus follow the account.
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
            db.update("hpln_user_list", userListValues, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces only the stored cloud password; the username is untouched.
     */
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

    /**
     * Stores the checked-items behaviour that getAllItemsCursorInSortedOrder reads.
     */
    public void updateCheckedBehavior(int value) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", value);
            db.update("hpln_settings", values, "SE_KEY = 'i_cb'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update sort type", e);
        }
    }

    /**
     * Records now, in milliseconds, as the last backup time.
     */
    public void updateLastBackup() {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", new Date().getTime());
            db.update("hpln_settings", values, "SE_KEY = 'l_b'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update last backup", e);
        }
    }

    /**
     * Stores when the server time was last checked. isItTimeToCheckTime compares against it.
     */
    public void updateLastTimeCheck(long updateTime) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", updateTime);
            db.update("hpln_settings", values, "SE_KEY = 'l_ts'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update last time check", e);
        }
    }

    /**
     * Changes an existing hash row. A missing row is not created.
     */
    public void updatePersonalPassword(String hashedPassword) {
        try {
            ContentValues values = new ContentValues();
            values.put("SE_VALUE", hashedPassword);
            db.update("hpln_settings", values, "SE_KEY = 'p_p'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to update password", e);
        }
    }

    /**
     * Replaces the export folder text.
     */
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
     * Removing both rows makes isAccessGranted grant access again.
     */
    public void clearPersonalPassword() {
        try {
            db.delete("hpln_settings", "SE_KEY = 'p_p'", null);
            db.delete("hpln_settings", "SE_KEY = 'l_a'", null);
        } catch (Exception e) {
            Log.e("uc_settings_query", "Unable to clear password", e);
        }
    }

    /**
     * Creates the list without a transaction of its own and without touching any counter. Errors
     * are logged.
     */
    public void createNewEmptyList(String newListName) {
        try {
            createNewEmptyListWithException(newListName);
        } catch (Exception e) {
            Log.e("uc_mylists_query",
                    "Exception while trying to create an empty list name with name =" + newListName, e);
        }
    }

    /**
     * Returns the new list's link id. Exceptions propagate to the caller.
     */
    public String createNewEmptyListWithException(String newListName) {
        return dbOpenHelper.addNewListWithoutTransaction(newListName, db);
    }

    /**
     * Returns -1 when the value is missing or unreadable, which isAccessGranted treats as expired.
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
     * With no personal password, access is open. With one, the last access must be less than
     * 300,000 ms old: a last access at t is granted until t + 299,999 and refused from t +
     * 300,000.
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
     * Despite the name, this sets the checked state (STATE), not the live/deleted status. It
     * stamps the state delta, time and max delta. An unknown id throws on the null item and is
     * logged.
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
     * Replaces any visible list with the same title by soft-deleting it, then imports the raw
     * resource as a new list. The two steps do not share a transaction. Returns true once the
     * import was attempted; prepopulateDb only logs import errors.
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
     * Matches titles ignoring case among live, permitted lists. An error counts as the name
     * existing.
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
     * True only when the current user's sharing row for the list has the owner status.
     */
    public boolean amIListOwner(String myListsLinkId) {
        String username = getUsername();
        UserList userList = getUserList(username, myListsLinkId);
        if (null == userList) {
            return false;
        }
        int ownerStatus = userList.getOwnerStatus();
        if (ownerStatus == Constants.OWNER_STATUS_IS_OWNER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Soft-deletes a visible list with the same title, then imports the CSV file at the path.
     * Returns false when the file cannot be opened or the import stops on a bad row.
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


    /**
     * Delegates to the helper so the folder is built in one place.
     */
    public static String getDefaultExternalStorageDirectory() {
        return DBOpenHelper.getDefaultExternalStorageDirectory();
    }

	/**
	 * Settings live in hpln_settings as key/value rows, with SE_KEY as the key and SE_VALUE as the
	 * value. Each prepopulate method adds one or more of these rows.
	 *
     * Reads from a file of pre-populated data and saves to a local database
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {

        /**
         * Used to open the raw resources holding the bundled lists.
         */
        private Context context;


        /**
         * Only stores the context; the database itself opens on the first getWritableDatabase
         * call.
         */
        public DBOpenHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }


        /**
         * Creates the six tables and their indexes for a new database, seeds the settings, and
         * imports two bundled lists.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {

                // The copy/move clipboard: type, source row id, display name, and copy-or-move
                // flag.
                String copyMoveTableSql = "CREATE TABLE hpln_copmov (_id INTEGER PRIMARY KEY autoincrement, "
                        + "CM_TY INTEGER, CM_TY_ID INTEGER, CM_TY_NAME TEXT, CM_CP_MV INTEGER);";

                db.execSQL(copyMoveTableSql);


                // Settings are free-form key/value text rows. The getters expect one row per key.
                String settingsSql = "CREATE TABLE hpln_settings (_id INTEGER PRIMARY KEY autoincrement, "
                        + "SE_KEY TEXT NOT NULL, SE_VALUE TEXT NOT NULL);";
                db.execSQL(settingsSql);


                // List rows carry four sync counters: the latest local change, the last change
                // sent, the last change accepted, and the server's own change number.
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

                // Each syncable field comes as a triple: the value, the change number of its last
                // edit (_DELTA), and its last-modified time (_LMD). The row's max delta is raised
                // along with them.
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

                // Item table. Quantity and measurement amount default to -1999999.0 when not
                // given.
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

                // One row per user and list, each field carrying its own delta and timestamp like
                // the other tables.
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

                // The indexes cover the columns used in the where and order-by clauses above: link
                // ids, statuses, orders, titles, and max deltas.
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


                // Settings go first, because the bundled imports read the username for their owner
                // sharing rows.
                prepopulateSettingsTable(db);

                prepopulateDb(db, R.raw.help, "Help");
                prepopulateDb(db, R.raw.hurricanelist, "Hurricane Plan");

            } catch (SQLException e) {
                Log.e("uc_oncreate", "Error while creating DB for the first time.",
                        e);
            }
        }


		/**
		 * Seeds the addresses for login, forgotten password, account creation, password change,
		 * sync, and time check, each under its own key.
		 */
		public void prepopulateSettingsTableWithCloudServerUrls(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "slu");
			settingsValues.put("SE_VALUE", "https://sync.acme.example/AcmeSyncServer/account/login");  
			db.insert("hpln_settings", null, settingsValues);
			
			settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "sfu");
			settingsValues.put("SE_VALUE", "https://sync.acme.example/AcmeSyncServer/account/forgotPassword");  
			db.insert("hpln_settings", null, settingsValues);
			
			settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "scu");
			settingsValues.put("SE_VALUE", "https://sync.acme.example/AcmeSyncServer/account/createAccount");  
			db.insert("hpln_settings", null, settingsValues);
			
			settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "scp");
			settingsValues.put("SE_VALUE", "https://sync.acme.example/AcmeSyncServer/account/changePassword");  
			db.insert("hpln_settings", null, settingsValues);
			
			settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "ssu");
			settingsValues.put("SE_VALUE", "https://sync.acme.example/AcmeSyncServer/sync/sync");  
			db.insert("hpln_settings", null, settingsValues);
			
			settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "tsu");
			settingsValues.put("SE_VALUE", "http://sync.acme.example/AcmeSyncServer/time/time");  
			db.insert("hpln_settings", null, settingsValues);
		}
		
		/**
		 * Seeds show-all as the starting checked-items behaviour.
		 */
		public void prepopulateSettingsTableWithCheckedBehavior(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "i_cb");
			settingsValues.put("SE_VALUE", Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_SHOW_ALL);  
			db.insert("hpln_settings", null, settingsValues);
		}
		
		/**
		 * Seeds the beta timestamp that isAppBetaExpired compares with the clock.
		 */
		public void prepopulateSettingsTableWithBetaFlag(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "beta");
			settingsValues.put("SE_VALUE", "1416027600000");  
			db.insert("hpln_settings", null, settingsValues);
		}
		
		/**
		 * Seeds the placeholder account that getCloudSyncStatus treats as no account, plus a
		 * placeholder password.
		 */
		public void prepopulateSettingsTableWithUserNamePassword(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "u");
			settingsValues.put("SE_VALUE", "TEMP");  
			db.insert("hpln_settings", null, settingsValues);
			
			settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "p");
			settingsValues.put("SE_VALUE", "TEMPPASS");  
			db.insert("hpln_settings", null, settingsValues);
		}
		
		/**
		 * Seeds manual ordering for lists, categories, and items.
		 */
		public void prepopulateSettingsTableWithSortTypes(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "myl_s");
			settingsValues.put("SE_VALUE", Constants.SETTINGS_VALUE_SORT_MANUAL);   
			db.insert("hpln_settings", null, settingsValues);
			
			settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "c_s");
			settingsValues.put("SE_VALUE", Constants.SETTINGS_VALUE_SORT_MANUAL);   
			db.insert("hpln_settings", null, settingsValues);
			
			settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "i_s");
			settingsValues.put("SE_VALUE", Constants.SETTINGS_VALUE_SORT_MANUAL);  
			db.insert("hpln_settings", null, settingsValues);
		}
		
		/**
		 * Seeds the default unit index that getDefaultMeasurementUnitIndex reads.
		 */
		public void prepopulateSettingsTableWithDefaultMeasurementUnit(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "l_mu");
			settingsValues.put("SE_VALUE", "13");  
			db.insert("hpln_settings", null, settingsValues);
		}

        /**
         * The default export folder under the device's external storage root.
         */
        public static String getDefaultExternalStorageDirectory() {
            String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            return externalStoragePath + "/acme/";
        }
		
		/**
		 * Seeds the export path with that default folder.
		 */
		public void prepopulateSettingsTableWithExportLocation(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
            String solsavioPath = getDefaultExternalStorageDirectory();
			settingsValues.put("SE_KEY", "ex_p");
			settingsValues.put("SE_VALUE", solsavioPath);  
			db.insert("hpln_settings", null, settingsValues);
		}
		
		/**
		 * Seeds the next backup reminder time, in milliseconds.
		 */
		public void prepopulateSettingsTableWithLastBackupTime(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "l_b");
			// One week from now
			settingsValues.put("SE_VALUE", new Date().getTime() + Constants.BACKUP_REMINDER_INTERVAL);  
			db.insert("hpln_settings", null, settingsValues);
		}
		
		/**
		 * -1 marks the time as never checked, which isItTimeToCheckTime treats as due.
		 */
		public void prepopulateSettingsTableWithTimeCheckValues(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "l_ts");
			settingsValues.put("SE_VALUE", Integer.valueOf(-1));  
			db.insert("hpln_settings", null, settingsValues);
			
			settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "ts_i");
			// Two days in milliseconds
			settingsValues.put("SE_VALUE", Long.valueOf(172800000L));  
			db.insert("hpln_settings", null, settingsValues);
		}
		
		/**
		 * Runs the seed steps in order. An exception stops the remaining steps and is logged, so
		 * later keys may be missing.
		 */
		public void prepopulateSettingsTable(SQLiteDatabase db) {
			try {
				prepopulateSettingsTableWithExportLocation(db);
				prepopulateSettingsTableWithLastBackupTime(db);
				prepopulateSettingsTableWithSortTypes(db);
				prepopulateSettingsTableWithDefaultMeasurementUnit(db);
				prepopulateSettingsTableWithCheckedBehavior(db);
				prepopulateSettingsTableWithBetaFlag(db);
				prepopulateSettingsTableWithUserNamePassword(db);
				prepopulateSettingsTableWithTimeCheckValues(db);
				prepopulateSettingsTableWithCloudServerUrls(db);
			} catch (Exception ex) {
				Log.e("uc_oncreate", "Error while creating settings table", ex);
			}
		}
		
		/**
		 * Inserts a list at the highest order + 1 with a fresh random id, its latest-change
		 * counter at the initial delta, and the sent, synced and server counters uninitialized.
		 * Also inserts an owner sharing row for the stored username with the same order. Returns
		 * the new link id. Runs inside the caller's transaction, if any.
		 */
		public String addNewListWithoutTransaction(String listName, SQLiteDatabase db) {
			int newListOrder = getMaxMyListsOrder(db) + 1;
			
			String myListsLinkId = GeneralUtility.getUUID();
			long currentTime = GeneralUtility.getCurrentTime();
			
			ContentValues values = new ContentValues();
			values.put("ML_ID", myListsLinkId);
			values.put("ML_CURR_LATEST_CLIENT_DELTA", Constants.INITIAL_DELTA);
			values.put("ML_CLIENT_DELTA_SENT_SERVER", Constants.UNINITIALIZED_DELTA);
			values.put("ML_CLIENT_DELTA_SYNC_SERVER", Constants.UNINITIALIZED_DELTA);
			values.put("ML_SERVER_DELTA", Constants.UNINITIALIZED_DELTA);
			values.put("ML_MAX_DELTA", Constants.INITIAL_DELTA);
			
			values.put("O_TITLE", listName);
			values.put("O_TITLE_DELTA", Constants.INITIAL_DELTA);
			values.put("O_TITLE_LMD", currentTime);
			
			values.put("O_STATUS", Constants.STATUS_NORMAL);
			values.put("O_STATUS_DELTA", Constants.INITIAL_DELTA);
			values.put("O_STATUS_LMD", currentTime);
			
			values.put("ML_ORDER", newListOrder);
			values.put("ML_PERMIT", Constants.PERMIT_STATUS_YES);
			db.insert("hpln_my_lists", null, values);
			
			values = new ContentValues();
			values.put("UL_EMAIL_ID", getUsername(db));
			values.put("ML_ID", myListsLinkId);
			values.put("UL_MAX_DELTA", Constants.INITIAL_DELTA);
			
			values.put("UL_ORDER", newListOrder);
			values.put("UL_ORDER_DELTA", Constants.INITIAL_DELTA);
			values.put("UL_ORDER_LMD", currentTime);
			
			values.put("UL_O_STATUS", Constants.OWNER_STATUS_IS_OWNER);
			values.put("UL_O_STATUS_DELTA", Constants.INITIAL_DELTA);
			values.put("UL_O_STATUS_LMD", currentTime);
			
			values.put("UL_STATUS", Constants.STATUS_NORMAL);
			values.put("UL_STATUS_DELTA", Constants.INITIAL_DELTA);
			values.put("UL_STATUS_LMD", currentTime);
			
			values.put("UL_APP_ID", Constants.APP_ID);
			values.put("UL_APP_ID_DELTA", Constants.INITIAL_DELTA);
			values.put("UL_APP_ID_LMD", currentTime);
			db.insert("hpln_user_list", null, values);

			return myListsLinkId;
		}
		
		/**
		 * Counts deleted and hidden lists too. Returns 0 when there are none.
		 */
		private int getMaxMyListsOrder(SQLiteDatabase db) {
			Cursor c = null;
			try {
				c = db.query(false, "hpln_my_lists", null, null, null, null, null, "ML_ORDER DESC ", "1");
				if (c == null || c.getCount() < 1) return 0;
				if (c.getCount() > 0) c.moveToFirst();
				return c.getInt(c.getColumnIndex("ML_ORDER"));
			} catch (Exception ex) {
				Log.e("uc_mylists_query", "Unable to query for maximum my lists order ", ex);
			} finally {
				if (c != null && !c.isClosed()) c.close();
			}
			return 0;
		}
		
		/**
		 * Reads the account name row. Returns null when missing, duplicated, or unreadable.
		 */
		private String getUsername(SQLiteDatabase db) {
			Cursor c = null;
			try {
				c = db.query(false, "hpln_settings", null, "SE_KEY = 'u'", null, null, null, null, null);
				if (c == null || c.getCount() > 1 || c.getCount() < 1) return null;
				if (c.getCount() > 0) c.moveToFirst();
				return c.getString(c.getColumnIndex("SE_VALUE"));
			} catch (Exception ex) {
				Log.e("uc_settings_query", "Unable to query for username ", ex);
			} finally {
				if (c != null && !c.isClosed()) c.close();
			}
			return null;
		}
		
		/**
		 * Reads CSV rows from the given reader and imports them as categories and
		 * items into a new list with the given title.
		 * 
		 * Returns false if a row has neither a category nor an item name, or if
		 * reading the input fails.
		 */
		public boolean insertListFromReader(Reader r, String listTitle, SQLiteDatabase db) {
			boolean isSuccess = true;
			
			CsvReader csvReader = null;
			
			try {
				csvReader = new CsvReader(r);
				// The list row is created before any line is read, and no transaction is opened
				// here, so input that fails part way leaves the list with the rows imported so
				// far.
				String myListsLinkId = addNewListWithoutTransaction(listTitle, db);
				
				if (myListsLinkId == null) {
					return false;
				}
				
				String categoryLinkId = null;
				
				int categoryOrder = 1;
				
				int itemOrder = 1;
				
				String line[]; 		
				
				while ((line = csvReader.readNext()) != null) {
				    if (line.length > 0) {
				    	// A first cell of "category", in any case, marks a header row, which is
				    	// skipped wherever it appears.
				    	String possibleHeaderRow = line[0].toLowerCase().trim();
				    	if (possibleHeaderRow.equals("category")) {
				    		continue;
				    	}
				    }
				    
				    // Category, Item, IsChecked, Notes, Quantity, Measure Amount, Measure Unit or category only line
				    
				    String categoryGroup = null;
				    String itemName = null;
				    String isChecked = null;
				    String notes = null;
				    String quantity = null;
				    String measurementAmount = null;
				    String measurementUnit = null;
				    
				    // A non-empty first cell makes a category row, and its other cells are
				    // ignored. Otherwise the second cell must hold the item name. The line
				    // ",Water,y,,3,," gives item Water, checked, quantity 3.
				    if (line.length > 0 && !line[0].trim().equals("")) {
				    	categoryGroup = line[0].trim();
				    } else {
				    	if (line.length > 1 && !line[1].trim().equals("")) {
				    		itemName = line[1].trim();
				    	} else {
				    		// A row with neither a category nor an item name stops the import and
				    		// reports failure.
				    		isSuccess = false;
				    		break;
				    	}
				    	if (line.length > 2 && !line[2].trim().equals("")) {
				    		isChecked = line[2].trim();
				    	}
				    	if (line.length > 3 && !line[3].trim().equals("")) {
				    		notes = line[3].trim();
				    	}
				    	if (line.length > 4 && !line[4].trim().equals("")) {
				    		quantity = line[4].trim();
				    	}
				    	if (line.length > 5 && !line[5].trim().equals("")) {
				    		measurementAmount = line[5].trim();
				    	}
				    	if (line.length > 6 && !line[6].trim().equals("")) {
				    		measurementUnit = line[6].trim();
				    	}
				    }
				    
				    // Each category gets a fresh random id and the next category order. The items
				    // after it attach to it until the next category row.
				    if (categoryGroup != null) {
				    	categoryLinkId = GeneralUtility.getUUID();
						long currentTime = GeneralUtility.getCurrentTime();
						
						ContentValues values = new ContentValues();
						
						values.put("O_TITLE", categoryGroup);
						values.put("O_TITLE_DELTA", Constants.INITIAL_DELTA);
						values.put("O_TITLE_LMD", currentTime);
						
						values.put("C_ORDER", categoryOrder++);
						values.put("C_ORDER_DELTA", Constants.INITIAL_DELTA);
						values.put("C_ORDER_LMD", currentTime);
						
						values.put("C_ID", categoryLinkId);
						values.put("ML_ID", myListsLinkId);
						values.put("ML_ID_DELTA", Constants.INITIAL_DELTA);
						values.put("ML_ID_LMD", currentTime);
						
						values.put("C_MAX_DELTA", Constants.INITIAL_DELTA);
						
						values.put("ML_ID_DELTA", Constants.INITIAL_DELTA);
						values.put("ML_ID_LMD", currentTime);
						
						values.put("O_STATUS", Constants.STATUS_NORMAL);
						values.put("O_STATUS_DELTA", Constants.INITIAL_DELTA);
						values.put("O_STATUS_LMD", currentTime);
						
						values.put("CREATED_BY", "_acme");
						
						// Insert
						
						db.insert("hpln_category", null, values);	
						
						// Finished adding Category row
						
						itemOrder = 1;
				    } else if (itemName != null) {
				    	// Each item gets its own random id. Its order counts up from 1 within the
				    	// current category.
				    	String itemLinkId = GeneralUtility.getUUID();
						long currentTime = GeneralUtility.getCurrentTime();
						
						ContentValues values = new ContentValues();
						
						values.put("I_MAX_DELTA", Constants.INITIAL_DELTA);
						
						values.put("C_ID", categoryLinkId);
						values.put("C_ID_DELTA", Constants.INITIAL_DELTA);
						values.put("C_ID_LMD", currentTime);
						
						values.put("ML_ID", myListsLinkId);
						values.put("ML_ID_DELTA", Constants.INITIAL_DELTA);
						values.put("ML_ID_LMD", currentTime);
						
						values.put("I_ID", itemLinkId);
						
						// Only an exact lowercase y checks the item.
						if (isChecked != null && "y".equals(isChecked)) {
							values.put("STATE", Constants.LIST_ITEM_CHECKED);
						} else {
							values.put("STATE", Constants.LIST_ITEM_UNCHECKED);
						}
						values.put("STATE_DELTA", Constants.INITIAL_DELTA);
						values.put("STATE_LMD", currentTime);
						
						values.put("I_ORDER", itemOrder++);
						values.put("I_ORDER_DELTA", Constants.INITIAL_DELTA);
						values.put("I_ORDER_LMD", currentTime);						
						
						values.put("O_TITLE", itemName);
						values.put("O_TITLE_DELTA", Constants.INITIAL_DELTA);
						values.put("O_TITLE_LMD", currentTime);
						
						values.put("CREATED_BY", "_acme");
						
						// Absent optional values get the uninitialized delta and timestamp instead
						// of the initial ones, marking them as never set.
						if (GeneralUtility.isValid(notes)) {
							values.put("I_NOTES", notes);
							values.put("I_NOTES_DELTA", Constants.INITIAL_DELTA);
							values.put("I_NOTES_LMD", currentTime);
						} else {
							values.put("I_NOTES_DELTA", Constants.UNINITIALIZED_DELTA);
							values.put("I_NOTES_LMD", Constants.UNINITIALIZED_LMD);
						}
						
						// The quantity is always stored, converted by GeneralUtility.getFloatValue
						// even when the cell was empty.
						float quantityFloat = GeneralUtility.getFloatValue(quantity);
						values.put("I_QTY", quantityFloat);
						
						if (GeneralUtility.isValid(quantity)) {
							values.put("I_QTY_DELTA", Constants.INITIAL_DELTA);
							values.put("I_QTY_LMD", currentTime);
						} else {
							values.put("I_QTY_DELTA", Constants.UNINITIALIZED_DELTA);
							values.put("I_QTY_LMD", Constants.UNINITIALIZED_LMD);
						}
						
						float measurementAmountFloat = GeneralUtility.getFloatValue(measurementAmount);
						// A unit is kept only with a valid amount; a unit without an amount is
						// dropped.
						if (GeneralUtility.isValid(measurementAmountFloat)) {
							values.put("I_MSR_A", measurementAmountFloat);
							values.put("I_MSR_A_DELTA", Constants.INITIAL_DELTA);
							values.put("I_MSR_A_LMD", currentTime);
							
							if (GeneralUtility.isValid(measurementUnit)) {
								values.put("I_MSR_U", measurementUnit);
								values.put("I_MSR_U_DELTA", Constants.INITIAL_DELTA);
								values.put("I_MSR_U_LMD", currentTime);
							} else {
								values.put("I_MSR_U_DELTA", Constants.UNINITIALIZED_DELTA);
								values.put("I_MSR_U_LMD", Constants.UNINITIALIZED_LMD);
							}
						} else {
							values.put("I_MSR_A_DELTA", Constants.UNINITIALIZED_DELTA);
							values.put("I_MSR_A_LMD", Constants.UNINITIALIZED_LMD);
							values.put("I_MSR_U_DELTA", Constants.UNINITIALIZED_DELTA);
							values.put("I_MSR_U_LMD", Constants.UNINITIALIZED_LMD);
						}
						
						values.put("I_STATUS", Constants.STATUS_NORMAL);
						values.put("I_STATUS_DELTA", Constants.INITIAL_DELTA);
						values.put("I_STATUS_LMD", currentTime);
						
						// Insert
						
						db.insert("hpln_list", null, values);
				    } else {
				    	isSuccess = false;
				    	break;
				    }
				}
				
			} catch (Exception ex) {
				Log.e("uc_fileio", "Error while reading the input file", ex);
				isSuccess = false;
			} finally {
				// The reader is closed whatever the outcome. Close errors are ignored.
				if (csvReader != null) {
					try {
						csvReader.close();
					} catch (IOException ignored) { }
				}
			}
			
			return isSuccess;		
		}

        /**
         * Adds the sync columns to the three older tables, using delta 1 and the upgrade time as
         * defaults for existing rows. Creates the sharing table and gives each live, permitted
         * list an owner row under the placeholder account name. Then adds indexes, account,
         * time-check and server settings, and a help list. Runs inside the caller's transaction.
         */
        public void performVersion5Changes(SQLiteDatabase db) throws SQLException {
            Cursor c = null;
            try {
                long latestTime = GeneralUtility.getCurrentTime();
                //update hpln_my_lists table with new columns
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_CURR_LATEST_CLIENT_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_CLIENT_DELTA_SENT_SERVER INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_CLIENT_DELTA_SYNC_SERVER INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_SERVER_DELTA INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_MAX_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD O_TITLE_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD O_TITLE_LMD INTEGER DEFAULT " + latestTime + ";");
                db.execSQL("ALTER TABLE hpln_my_lists ADD O_STATUS INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD O_STATUS_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD O_STATUS_LMD INTEGER DEFAULT " + latestTime + ";");
                // O_STATUS and ML_PERMIT default to 1 here, so every existing list matches the
                // query below.
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_PERMIT INTEGER DEFAULT 1;");

                //update hpln_category table with new columns
                db.execSQL("ALTER TABLE hpln_category ADD ML_ID_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_category ADD ML_ID_LMD INTEGER DEFAULT " + latestTime + ";");
                db.execSQL("ALTER TABLE hpln_category ADD C_MAX_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_category ADD O_TITLE_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_category ADD O_TITLE_LMD INTEGER DEFAULT " + latestTime + ";");
                db.execSQL("ALTER TABLE hpln_category ADD O_STATUS INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_category ADD O_STATUS_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_category ADD O_STATUS_LMD INTEGER DEFAULT " + latestTime + ";");
                db.execSQL("ALTER TABLE hpln_category ADD C_ORDER_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_category ADD C_ORDER_LMD INTEGER DEFAULT " + latestTime + ";");

                //update hpln_list table with new columns
                db.execSQL("ALTER TABLE hpln_list ADD I_MAX_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_list ADD C_ID_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_list ADD C_ID_LMD INTEGER DEFAULT " + latestTime +
                        ";");
                db.execSQL("ALTER TABLE hpln_list ADD ML_ID_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_list ADD ML_ID_LMD INTEGER DEFAULT " + latestTime +
                        ";");
                db.execSQL("ALTER TABLE hpln_list ADD O_TITLE_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_list ADD O_TITLE_LMD INTEGER DEFAULT " + latestTime +
                        ";");
                db.execSQL("ALTER TABLE hpln_list ADD I_NOTES_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_list ADD I_NOTES_LMD INTEGER DEFAULT " + latestTime +
                        ";");
                db.execSQL("ALTER TABLE hpln_list ADD I_ORDER_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_list ADD I_ORDER_LMD INTEGER DEFAULT " + latestTime +
                        ";");
                db.execSQL("ALTER TABLE hpln_list ADD STATE_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_list ADD STATE_LMD INTEGER DEFAULT " + latestTime +
                        ";");
                db.execSQL("ALTER TABLE hpln_list ADD I_QTY_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_list ADD I_QTY_LMD INTEGER DEFAULT " + latestTime +
                        ";");
                db.execSQL("ALTER TABLE hpln_list ADD I_MSR_A_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_list ADD I_MSR_A_LMD INTEGER DEFAULT " + latestTime +
                        ";");
                db.execSQL("ALTER TABLE hpln_list ADD I_MSR_U_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_list ADD I_MSR_U_LMD INTEGER DEFAULT " + latestTime +
                        ";");
                db.execSQL("ALTER TABLE hpln_list ADD I_STATUS INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_list ADD I_STATUS_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_list ADD I_STATUS_LMD INTEGER DEFAULT " + latestTime +
                        ";");

                //create hpln_user_list table
                db.execSQL("CREATE TABLE hpln_user_list (_id INTEGER PRIMARY KEY autoincrement, " +
                        "UL_EMAIL_ID TEXT NOT NULL, " +
                        "ML_ID TEXT NOT NULL, " +
                        "UL_MAX_DELTA INTEGER, " +
                        "UL_ORDER INTEGER, " +
                        "UL_ORDER_DELTA INTEGER, " +
                        "UL_ORDER_LMD INTEGER, " +
                        "UL_O_STATUS INTEGER, " +
                        "UL_O_STATUS_DELTA INTEGER, " +
                        "UL_O_STATUS_LMD INTEGER, " +
                        "UL_APP_ID INTEGER, " +
                        "UL_APP_ID_DELTA INTEGER, " +
                        "UL_APP_ID_LMD INTEGER, " +
                        "UL_STATUS INTEGER, " +
                        "UL_STATUS_DELTA INTEGER, " +
                        "UL_STATUS_LMD INTEGER" + ");");

                //get the active, permitted rows in hpln_my_lists
                String whereClause = "O_STATUS = 1"
                        + " and " + "ML_PERMIT = 1";
                final String orderBy = "ML_ORDER ASC ";
                c = db.query(false, "hpln_my_lists", null, whereClause, null, null, null,
                        orderBy, null);

                if (c != null && c.getCount() > 0) {
                    // The same placeholder name that prepopulateSettingsTableWithUserNamePassword
                    // writes later in this method, so these rows belong to the current account.
                    String userEmailId = "TEMP";
                    //for each record, insert a row into hpln_user_list
                    boolean firstItem = true;
                    while (firstItem ? c.moveToFirst() : c.moveToNext()) {
                        firstItem = false;
                        //get my lists record info
                        final String myListsLinkId = c.getString(c.getColumnIndex("ML_ID"));
                        final int myListOrder = c.getInt(c.getColumnIndex("ML_ORDER"));
                        final ContentValues values = new ContentValues();
                        values.put("UL_EMAIL_ID", userEmailId);
                        values.put("ML_ID", myListsLinkId);
                        values.put("UL_MAX_DELTA", Constants.INITIAL_DELTA);
                        values.put("UL_ORDER", myListOrder);
                        values.put("UL_ORDER_DELTA", Constants.INITIAL_DELTA);
                        values.put("UL_ORDER_LMD", latestTime);
                        values.put("UL_O_STATUS", Constants.OWNER_STATUS_IS_OWNER);
                        values.put("UL_O_STATUS_DELTA", Constants.INITIAL_DELTA);
                        values.put("UL_O_STATUS_LMD", latestTime);
                        values.put("UL_STATUS", Constants.STATUS_NORMAL);
                        values.put("UL_STATUS_DELTA", Constants.INITIAL_DELTA);
                        values.put("UL_STATUS_LMD", latestTime);
                        values.put("UL_APP_ID", Constants.APP_ID);
                        values.put("UL_APP_ID_DELTA", Constants.INITIAL_DELTA);
                        values.put("UL_APP_ID_LMD", latestTime);
                        db.insert("hpln_user_list", null, values);
                    }
                }

                //create indexes
                db.execSQL("CREATE INDEX MY_LISTS_MAX_DELTA_IX ON hpln_my_lists (ML_MAX_DELTA ASC);");
                db.execSQL("CREATE INDEX MY_LISTS_STATUS_IX ON hpln_my_lists (O_STATUS ASC);");
                db.execSQL("CREATE INDEX MY_LISTS_PERMIT_IX ON hpln_my_lists (ML_PERMIT ASC);");

                db.execSQL("CREATE INDEX LIST_ITEMS_MAX_DELTA_IX ON hpln_list (I_MAX_DELTA ASC);");
                db.execSQL("CREATE INDEX LIST_ITEM_STATUS_IX ON hpln_list (I_STATUS ASC);");

                db.execSQL("CREATE INDEX CATEGORY_LIST_LINK_ID_IX ON hpln_category (C_ID ASC);");
                db.execSQL("CREATE INDEX CATEGORY_STATUS_IX ON hpln_category (O_STATUS ASC);");

                db.execSQL("CREATE INDEX USER_LIST_EMAIL_ID_IX ON hpln_user_list (UL_EMAIL_ID ASC);");
                db.execSQL("CREATE INDEX USER_LIST_MY_LISTS_LINK_IX ON hpln_user_list (ML_ID ASC);");
                db.execSQL("CREATE INDEX USER_LIST_MAX_DELTA_IX ON hpln_user_list (UL_MAX_DELTA ASC);");
                db.execSQL("CREATE INDEX USER_LIST_ORDER_IX ON hpln_user_list (UL_ORDER ASC);");

                prepopulateSettingsTableWithUserNamePassword(db);
                prepopulateSettingsTableWithTimeCheckValues(db);
                prepopulateSettingsTableWithCloudServerUrls(db);

                //insert help data at the end
                prepopulateDb(db, R.raw.help, "Help For " + "Updated Version");
            } catch (SQLException ex) {
                throw ex;
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }

        /**
         * Moves edited titles from M_TITLE into O_TITLE and blanks M_TITLE. Adds list ordering,
         * numbered alphabetically from 1; adds notes, quantity and measurement columns; and seeds
         * the sort, unit, checked and beta settings.
         */
        public void performVersion4Changes(SQLiteDatabase db) throws SQLException {
            Cursor c = null;
            try {
                //move modified item titles from M_TITLE into O_TITLE
                c = db.query(false, "hpln_list", null, "M_TITLE IS NOT NULL", null, null, null, null, null);

                if (c != null && c.getCount() > 0) {
                    boolean firstItem = true;
                    while (firstItem ? c.moveToFirst() : c.moveToNext()) {
                        firstItem = false;
                        final String title = c.getString(c.getColumnIndex("M_TITLE"));
                        final long id = c.getLong(c.getColumnIndex("_id"));
                        //update this item
                        final ContentValues values = new ContentValues();
                        values.put("O_TITLE", title);
                        values.put("M_TITLE", "");
                        db.update("hpln_list", values, "_id = " + id, null);
                    }
                    c.close();
                } else if (c != null) {
                    c.close();
                }

                //move modified category titles from M_TITLE into O_TITLE
                c = db.query(false, "hpln_category", null, "M_TITLE IS NOT NULL", null, null, null, null, null);

                if (c != null && c.getCount() > 0) {
                    boolean firstItem = true;
                    while (firstItem ? c.moveToFirst() : c.moveToNext()) {
                        firstItem = false;
                        final String title = c.getString(c.getColumnIndex("M_TITLE"));
                        final long id = c.getLong(c.getColumnIndex("_id"));
                        //update this category
                        final ContentValues values = new ContentValues();
                        values.put("O_TITLE", title);
                        values.put("M_TITLE", "");
                        db.update("hpln_category", values, "_id = " + id, null);
                    }
                    c.close();
                } else if (c != null) {
                    c.close();
                }

                //create title indexes on hpln_list and hpln_category
                db.execSQL("CREATE INDEX LIST_ITEM_TITLE_IX ON hpln_list (O_TITLE ASC);");
                db.execSQL("CREATE INDEX CATEGORY_TITLE_IX ON hpln_category (O_TITLE ASC);");

                //add a column ML_ORDER to the hpln_my_lists table,
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_ORDER INTEGER;");
                //create ML_ORDER_IX on ML_ORDER column in hpln_my_lists
                db.execSQL("CREATE INDEX MY_LISTS_ORDER_IX ON hpln_my_lists (ML_ORDER ASC);");

                //sort list titles in ascending order and populate ML_ORDER
                final String orderBy = "O_TITLE ASC ";
                c = db.query(false, "hpln_my_lists", null, null, null, null, null,
                        orderBy, null);

                // The orders are collected into a map first and written after the cursor is
                // closed. Titles sort by SQLite's default binary comparison, so lists Beta, alpha
                // and Gamma get Beta 1, Gamma 2, alpha 3.
                if (c != null && c.getCount() > 0) {
                    //move
                    c.moveToPosition(-1);
                    int mlOrder = 1;
                    //record
                    final Map<Long, Integer> updatedOrderMap = new HashMap<Long, Integer>();
                    final Set<Long> ids;
                    while (c.moveToNext()) {
                        updatedOrderMap.put(c.getLong(c.getColumnIndex("_id")), mlOrder++);
                    }
                    c.close();

                    //iterate and update all the values
                    //update the order in db
                    ids = updatedOrderMap.keySet();
                    final Iterator<Long> iterator = ids.iterator();
                    long id;
                    while (iterator.hasNext()) {
                        id = iterator.next();
                        final ContentValues values = new ContentValues();
                        values.put("ML_ORDER", updatedOrderMap.get(id));
                        db.update("hpln_my_lists", values, "_id = " + id, null);
                    }
                }


                prepopulateSettingsTableWithSortTypes(db);

                //add new columns to hpln_list for notes, quantity and measurement
                db.execSQL("ALTER TABLE hpln_list ADD I_NOTES TEXT;");
                db.execSQL("ALTER TABLE hpln_list ADD I_QTY REAL DEFAULT -1999999.0;");
                db.execSQL("ALTER TABLE hpln_list ADD I_MSR_A REAL DEFAULT -1999999.0;");
                db.execSQL("ALTER TABLE hpln_list ADD I_MSR_U TEXT;");


                //create index on column I_NOTES in hpln_list
                db.execSQL("CREATE INDEX LIST_ITEM_NOTES_IX ON hpln_list (I_NOTES ASC);");

                prepopulateSettingsTableWithDefaultMeasurementUnit(db);
                prepopulateSettingsTableWithCheckedBehavior(db);
                prepopulateSettingsTableWithBetaFlag(db);

            } catch (SQLException ex) {
                throw ex;
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }

        /**
         * Handles only upgrades to version 5 from 2, 3 or 4. From 3 it runs the version 4 then
         * version 5 steps; from 4, only the version 5 step; from 2, it first builds the list
         * tables. A thrown SQLException rolls back and propagates, so opening the database fails.
         * Other version pairs change nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            //from 2 to 5
            if (oldVersion == 2 && newVersion == 5) {
                Cursor c = null;
                db.beginTransaction();
                try {

                    // add a copy/move table
                    db.execSQL("CREATE TABLE hpln_copmov (_id INTEGER PRIMARY KEY autoincrement, " +
                            "CM_TY INTEGER, CM_TY_ID INTEGER, CM_TY_NAME TEXT, CM_CP_MV INTEGER);");

                    // add a settings table
                    db.execSQL("CREATE TABLE hpln_settings (_id INTEGER PRIMARY KEY autoincrement, " +
                            "SE_KEY TEXT NOT NULL, SE_VALUE TEXT NOT NULL);");
                    // add the my lists table and link categories and items to it
                    db.execSQL("CREATE TABLE hpln_my_lists (_id INTEGER PRIMARY KEY autoincrement, " +
                            "O_TITLE TEXT NOT NULL, ML_ID TEXT NOT NULL);");
                    // Existing rows get a placeholder link, which is replaced just below.
                    db.execSQL("ALTER TABLE hpln_category ADD ML_ID TEXT NOT NULL DEFAULT 'defaultLink';");
                    db.execSQL("ALTER TABLE hpln_list ADD ML_ID TEXT NOT NULL DEFAULT 'defaultLink';");
                    db.execSQL("CREATE INDEX SETTINGS_KEY_IX ON hpln_settings (SE_KEY ASC);");
                    db.execSQL("CREATE INDEX MY_LISTS_TITLE_IX ON hpln_my_lists (O_TITLE ASC);");
                    db.execSQL("CREATE INDEX MY_LISTS_LINK_IX ON hpln_my_lists (ML_ID ASC);");
                    db.execSQL("CREATE INDEX LIST_ITEMS_MY_LISTS_LINK_IX ON hpln_list (ML_ID ASC);");
                    db.execSQL("CREATE INDEX CAT_MY_LISTS_LINK_IX ON hpln_category (ML_ID ASC);");
                    prepopulateSettingsTableWithExportLocation(db);
                    prepopulateSettingsTableWithLastBackupTime(db);


                    //the record where C_ID = 0.0 holds the list name for hpln_my_lists
                    final String whereClause = "C_ID = 0.0";
                    //first get the list name
                    c = db.query(false, "hpln_category", null, whereClause, null, null, null,
                            null, null);
                    // The title used when no list-name row exists.
                    String listName = "Hurricane Plan";
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        //assign and delete row where C_ID = 0.0
                        listName = c.getString(c.getColumnIndex("O_TITLE"));
                        db.delete("hpln_category", whereClause, null);
                    }

                    //for older lists, assign a default list link
                    final String listLinkId = System.currentTimeMillis() + "." + (int) (Math.random() * 100);

                    // The single existing list gets a link id made from the clock in milliseconds,
                    // a dot, and a random number from 0 to 99.
                    ContentValues mlValues = new ContentValues();
                    mlValues.put("ML_ID", listLinkId);
                    mlValues.put("O_TITLE", listName);
                    db.insert("hpln_my_lists", null, mlValues);
                    //update list and category tables, populate ML_ID = listLinkId
                    final ContentValues listValues = new ContentValues();
                    // Every category and item in the old database belongs to that one list.
                    listValues.put("ML_ID", listLinkId);
                    //simply replace
                    db.update("hpln_list", listValues, null, null);
                    final ContentValues catValues = new ContentValues();
                    catValues.put("ML_ID", listLinkId);
                    db.update("hpln_category", catValues, null, null);
                    //delete items with STATE = 2 and categories with STATE = 1
                    db.delete("hpln_list", "STATE = 2", null);
                    db.delete("hpln_category", "STATE = 1", null);

                    // The later steps run inside this same transaction, so a failure undoes the
                    // whole chain.
                    performVersion4Changes(db);
                    performVersion5Changes(db);

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    //rollback is implicit
                    Log.e("uc_onupdate", "Error while updating DB from version =" + oldVersion
                            + " to version =" + newVersion, e);
                    throw e;
                } finally {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    db.endTransaction();
                }
            } else if (oldVersion == 3 && newVersion == 5) {
                db.beginTransaction();
                try {
                    performVersion4Changes(db);
                    performVersion5Changes(db);
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    //rollback is implicit
                    Log.e("uc_onupdate", "Error while updating DB from version =" + oldVersion
                            + " to version =" + newVersion, e);
                    throw e;
                } finally {
                    db.endTransaction();
                }
            } else if (oldVersion == 4 && newVersion == 5) {
                db.beginTransaction();
                try {
                    performVersion5Changes(db);
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    //rollback is implicit
                    Log.e("uc_onupdate", "Error while updating DB from version =" + oldVersion
                            + " to version =" + newVersion, e);
                    throw e;
                } finally {
                    db.endTransaction();
                }
            }
        } // end onUpgrade()

        // This method populates the db with List Data from a raw resource.
        // @param db The database to populate.
        // @param resourceId The raw resource containing the list data.
        // @param listName The name of the list to import.
        public void prepopulateDb(SQLiteDatabase db, int resourceId, String listName) {
            // For reading from the imported file
            InputStream inputStream = null;
            // Buffered Reader
            BufferedReader br = null;

            // Reads a bundled raw resource as CSV and imports it as a list. The import's success
            // flag is not returned, and errors are only logged.
            try {
                // Obtains a raw resource to read from
                inputStream = context.getResources().openRawResource(resourceId);
                // Creates a new buffered reader
                br = new BufferedReader(new InputStreamReader(inputStream),
                        1016688
                );
                // Inserts the list data from the raw stream into the db
                insertListFromReader(br, listName, db);
            } catch (Exception e) {
                Log.e("uc_fileio", "Error while reading the input file", e);
            } finally { // Makes sure the buffered reader terminates
                // The reader and the stream are closed separately, each ignoring its own close
                // error.
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }
                // Makes sure the resource opener terminates
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }

        } // end prepopulateDb()

    } // end of DBOpenHelper class

}
