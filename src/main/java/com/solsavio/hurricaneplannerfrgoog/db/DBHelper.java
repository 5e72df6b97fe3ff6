package com.solsavio.hurricaneplannerfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.solsavio.hurricaneplannerfrgoog.model.Category;
import com.solsavio.hurricaneplannerfrgoog.model.FileRow;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import com.solsavio.hurricaneplannerfrgoog.model.MyList;
import com.solsavio.hurricaneplannerfrgoog.utility.GeneralUtility;
import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	private static DBHelper dbHelper;
	private SQLiteDatabase db;
	private final DBOpenHelper dbOpenHelper;

	private Context ctx;
	private DBHelper(Context context){
		dbOpenHelper = new DBOpenHelper(context, "j_hpln_checklist", null, 5);
    	establishDb();
    	ctx = context;
	}

    /**
     * The context from the first call is kept. Later calls return the same instance until cleanup.
     */
    public static DBHelper getDBHelper(Context context){
        if(dbHelper == null){
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }

    /**
     * Clears the copy/move table, closes the database, and drops the instance so the next
     * getDBHelper opens a new one.
     */
    public static void cleanup(){
        if(dbHelper != null){
            dbHelper.clearCopyMoveTable();
        	dbHelper.close();
        	dbHelper = null;
        }
    }       

    public void clearCopyMoveTable(){
        try{
            clearCopyMoveTableWithException();
        }
        catch (Exception e) {
            Log.e("uc_cop_mov","Exception while trying to delete entries in copy move table", e);            
        }
    }
    
    public void clearCopyMoveTableWithException(){
        db.delete("hpln_copmov", null, null);
    }
	
	private void close(){    	
    	if(db != null){
           db.close();
           db = null;
        }       
    }

    public void establishDb(){
        if (db == null) {
            db = dbOpenHelper.getWritableDatabase();
        }
    } 
    
    public boolean pasteListIntoList(Long fromListId, Long toListId, int copyOrMove){
    	boolean result = true;
    	db.beginTransaction();
    	try{
    		MyList fromList = getMyList(fromListId);
    		// Returning here skips setTransactionSuccessful, so endTransaction in finally rolls
    		// back. Nothing has been written yet.
    		if(fromList == null){
    			return false;
    		}
    		MyList toList = getMyList(toListId);
    		if(toList == null){
    			return false;
    		}    		
    		String fromListLinkId = fromList.getMyListsLinkId();
    		String toListLinkId = toList.getMyListsLinkId();
    		// Every row changed in one operation is stamped with the list's latest client delta
    		// plus one, and that value is then stored as the new latest. Example: latest 4 gives
    		// pasted rows delta 5 and stores 5.
    		long delta = getCurrentLatestClientDelta(toListLinkId);
    		delta++;
			List<FileRow> rows = getAllCategoriesAndItems(fromListLinkId);	    					
			String categoryLinkId = null;
			for(FileRow row: rows){
				String category = row.getCategory();
				// A row with a category opens a new category in the target. Later item rows attach
				// to the most recently created category until the next category row.
				if(category != null){
					categoryLinkId = addNewCategoryWithExceptionWithoutTransaction(toListLinkId, category, delta);
				}
				String item = row.getItem();
				if(GeneralUtility.isValid(item)){
					addNewItemWithExceptionWithoutTransaction(item, categoryLinkId, toListLinkId, row.getNotes(), row.getQuantity(), row.getMeasurementAmount(), row.getMeasurementUnit(), delta);
				}
			}
			// 2 = move: the source list is deleted after pasting
			if(copyOrMove == 2){
				long fromDelta = getCurrentLatestClientDelta(fromListLinkId);
				fromDelta++;
				deleteListWithoutTransaction(fromListLinkId, fromDelta);
				updateCurrentLatestClientDeltaWithoutTransaction(fromListLinkId, fromDelta);
			}    	   		
			// The copy/move table is cleared inside the transaction, so it stays filled if the
			// paste rolls back.
			clearCopyMoveTableWithException();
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
			// The target counter is written before the source counter is read. When source and
			// target share a list, the delete below then gets a higher delta than the pasted
			// items, for example 5 for the items and 6 for the delete.
			updateCurrentLatestClientDeltaWithoutTransaction(toListLinkId, delta);
			if(copyOrMove == 2){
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
			// The source item is deleted by its row id and stamped with its own list's counter,
			// read after the target counter is stored.
			if(copyOrMove == 2){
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
			// The source category's own list counter is used for the delete, not the target's.
			if(copyOrMove == 2){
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
    
    public void deleteCategory(Long id, String categoryLinkId){
    	db.beginTransaction();
    	try{
    		// The category is looked up by its link id. The numeric id is used only in the log
    		// message. A missing category throws here; the error is logged and the transaction
    		// rolls back.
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
	 * Returns null only when no cursor is obtained and an empty list when there are no rows. If
	 * reading fails, it returns the items read before the failure.
	 */
	public List<ItemList> getAllItems(String categoryLinkId){
		Cursor c = null;
		List<ItemList> list = null;
		try{
			c = getAllItemsCursorInSortedOrder(categoryLinkId, 3);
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
			if(c != null && !c.isClosed())
			{
				c.close();
			}
		}
		return list;
	}
    
    public void deleteListWithListName(String listName){
    	db.beginTransaction();
    	try{
    		String myListsLinkId = getMyListsLinkId(listName);
    		if(myListsLinkId != null){
    			long delta = getCurrentLatestClientDelta(myListsLinkId);
    			delta++;
    			int rowCount = deleteListWithoutTransaction(myListsLinkId, delta);
    			// The counter advances only when something was marked deleted, so deleting an
    			// already deleted list leaves it unchanged.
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
     * Soft delete: status 1 becomes 2 and is stamped with the delta and time. Only active rows
     * match, so deleting twice changes 0 rows the second time.
     */
    public int deleteItemWithoutTransaction(Long id, long delta){
    	long time = GeneralUtility.getCurrentTime();
    	ContentValues cv = new ContentValues();
	    cv.put("I_STATUS", 2);
	    cv.put("I_STATUS_DELTA", delta);
	    cv.put("I_STATUS_LMD", time);
	    cv.put("I_MAX_DELTA", delta);
	    String where = "_id = " + id + " and I_STATUS = 1";
    	int updatedRows = db.update("hpln_list", cv, where, null);
    	return updatedRows;
    }										
    
    /**
     * Collects all list ids first and purges afterwards, because the purge deletes rows from
     * hpln_user_list, the table the cursor reads. The result is the total rows removed across all
     * tables, not a count of lists.
     */
    public int purgeNotSharedLists(){
    	int deletedLists = 0;
    	String emailId = getUsername();
    	Cursor c = null;
    	List<String> listLinkIds = new ArrayList<String>();
		db.beginTransaction();
		try{
			String selection = "UL_EMAIL_ID = ? and UL_STATUS = 2"; 
			// String.valueOf keeps the bind argument a non-null string.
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
     * Hard delete of every row linked to the list in all four tables, whatever its status. No
     * delta is recorded.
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
     * Soft-deletes the share row with status 2 rather than removing it.
     */
    public int deleteUserShareWithoutTransaction(String emailId, String myListsLinkId, long delta){
    	long time = GeneralUtility.getCurrentTime();
	    ContentValues cv = new ContentValues();
	    cv.put("UL_STATUS", 2);
	    cv.put("UL_STATUS_DELTA", delta);
	    cv.put("UL_STATUS_LMD", time);
	    cv.put("UL_MAX_DELTA", delta);
	    String where = "UL_EMAIL_ID = ? and ML_ID = ?";
    	int updatedRows = db.update("hpln_user_list", cv, where, new String[]{String.valueOf(emailId), myListsLinkId});
    	return updatedRows;
    }        
    
    /**
     * Changes only ML_PERMIT. No delta or time is stamped.
     */
    public int deletePermitStatusInMyListsWithoutTransaction(String myListsLinkId){
    	ContentValues cv = new ContentValues();
    	cv.put("ML_PERMIT", 2);
    	String where = "ML_ID = ?";
    	int updatedRows = db.update("hpln_my_lists", cv, where, new String[]{myListsLinkId});
    	return updatedRows;
    }
    
    /**
     * Items are marked deleted before their category. Both updates carry the same delta and time.
     */
    public int deleteCategoryWithoutTransaction(String categoryLinkId, long delta){
    	long time = GeneralUtility.getCurrentTime();
    	int totalDeleted = 0;
    	ContentValues cv = new ContentValues();
	    cv.put("I_STATUS", 2);
	    cv.put("I_STATUS_DELTA", delta);
	    cv.put("I_STATUS_LMD", time);
	    cv.put("I_MAX_DELTA", delta);
	    String where = "C_ID = ? and I_STATUS = 1";
    	int updatedRows = db.update("hpln_list", cv, where, new String[]{categoryLinkId});
    	totalDeleted += updatedRows;
    	cv = new ContentValues();
    	cv.put("O_STATUS", 2);
    	cv.put("O_STATUS_DELTA", delta);
	    cv.put("O_STATUS_LMD", time);
	    cv.put("C_MAX_DELTA", delta);
	    where = "C_ID = ? and O_STATUS = 1";
    	updatedRows = db.update("hpln_category", cv, where, new String[]{categoryLinkId});
    	totalDeleted += updatedRows;
    	return totalDeleted;
    }
    
    /**
     * Marks the list's items, categories and the list row itself deleted with one shared delta.
     * The return value sums all three update counts.
     */
    public int deleteListWithoutTransaction(String myListsLinkId, long delta){
    	long time = GeneralUtility.getCurrentTime();
    	int totalDeleted = 0;
    	ContentValues cv = new ContentValues();
	    cv.put("I_STATUS", 2);
	    cv.put("I_STATUS_DELTA", delta);
	    cv.put("I_STATUS_LMD", time);
	    cv.put("I_MAX_DELTA", delta);
	    String where = "ML_ID = ? and I_STATUS = 1";
    	int updatedRows = db.update("hpln_list", cv, where, new String[]{myListsLinkId});
    	totalDeleted += updatedRows;
    	cv = new ContentValues();
    	cv.put("O_STATUS", 2);
    	cv.put("O_STATUS_DELTA", delta);
	    cv.put("O_STATUS_LMD", time);
	    cv.put("C_MAX_DELTA", delta);
	    where = "ML_ID = ? and "
	             + "O_STATUS = 1";
    	updatedRows = db.update("hpln_category", cv, where, new String[]{myListsLinkId});
    	totalDeleted += updatedRows;
    	cv = new ContentValues();
    	cv.put("O_STATUS", 2);
    	cv.put("O_STATUS_DELTA", delta);
	    cv.put("O_STATUS_LMD", time);
	    cv.put("ML_MAX_DELTA", delta);
	    where = "ML_ID = ? and O_STATUS = 1";
    	updatedRows = db.update("hpln_my_lists", cv, where, new String[]{myListsLinkId});
    	totalDeleted += updatedRows;
    	return totalDeleted;
    }
    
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
    			// The counter advances only when rows changed. An unknown id still commits an
    			// empty transaction.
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
     * Swaps order with the preceding list, and each list gets its own counter bump. Example: list
     * at order 3 and previous at 2 end at 2 and 3, and 2 is returned. Returns -1 when already
     * first, when there is no previous list, or on error.
     */
    public int moveUpMyList(Long myListId){
    	int previousOrder = -1; // error condition
    	MyList myList = null;
    	db.beginTransaction();
    	try{
    		myList = getMyList(myListId);
    		int myOrder = myList.getOrder();
    		// An order of 1 or less means the list is already at the top.
    		if(myOrder <= 1){
    			// NO need to do anything 
    			return previousOrder;
    		}
    		MyList previousLink = getPreviousMyList(myOrder);
    		if(previousLink == null){
    			return previousOrder;
    		}
    		
    		long delta = getCurrentLatestClientDelta(myList.getMyListsLinkId());
    		delta++;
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

}
