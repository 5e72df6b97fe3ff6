package com.solsavio.hurricaneplannerfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solsavio.hurricaneplannerfrgoog.R;
import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import com.solsavio.hurricaneplannerfrgoog.model.Category;
import com.solsavio.hurricaneplannerfrgoog.model.FileRow;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import com.solsavio.hurricaneplannerfrgoog.model.MyList;
import com.solsavio.hurricaneplannerfrgoog.utility.GeneralUtility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DBHelper {

	
	private SQLiteDatabase db;


public String getAllCategoriesAndItemsForSharing(Context ctx, String listGuid, String title) {

       
        
            Cursor categoryCursor = null,
                    itemCursor = null;
            StringBuilder strb = new StringBuilder();
            strb.append(title).append("\n").append("\n");
            
        try {
        	categoryCursor = getAllCategoriesCursorInSortedOrder(listGuid);
            if(categoryCursor != null && categoryCursor.getCount() > 0) {
                
                categoryCursor.moveToFirst();
                while(!categoryCursor.isAfterLast()) {
                
                    String categoryName =  categoryCursor.getString(
                            categoryCursor.getColumnIndex("O_TITLE"));
                    
                    strb.append(categoryName).append("\n");

                    String categoryGuid = categoryCursor.getString(
                            categoryCursor.getColumnIndex("C_ID"));

                    categoryCursor.moveToNext();

                    itemCursor = getAllItemsCursorInSortedOrder(categoryGuid, 3);

                    //start item
                    if(itemCursor != null && itemCursor.getCount() > 0) {
                        itemCursor.moveToFirst();
                        while(!itemCursor.isAfterLast()) {

                        	ItemList columnsWeNeed = extractListItemFromCursor(itemCursor);


                            strb.append("   ");
                            if(itemCursor.getInt(itemCursor.getColumnIndex("STATE")) == 1) {
                                strb.append("[x]");
                            }
                            else {
                                strb.append("[ ]");
                            }
                            strb.append(" " + columnsWeNeed.getTitle());
                            strb.append("\n");
                            boolean isQuantityMeasurementExist = false;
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
                        
                        itemCursor.close();
                        strb.append("\n");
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
	public boolean isPasswordSet() {
		
		return GeneralUtility.isValid(getPersonalPassword());		
	}
	
	public boolean isAppBetaExpired() {
		String BETA = getBetaValue();
		if(GeneralUtility.isValid(BETA)) {
			try {
				long betaValue = Long.valueOf(BETA);
				Calendar cal = Calendar.getInstance();
				long currentTime = cal.getTimeInMillis();
				if(currentTime >= betaValue) {
					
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
	
	public void clearGoogleIAPPurchaseRecord() {
		
		try {

			db.delete("hpln_settings", "SE_KEY = 'com.solsavio.hurricaneplannerfrgoog.google.unlt'", null);
			
		}
		catch(Exception ex) {
			Log.e("uc_settings_query", "Unable to clear password", ex);
		}		
		
	}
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
				
				    itemCursor = getAllItemsCursorInSortedOrder(categoryGuid, 3);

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
							if(itemList.getState() == 1) {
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
	
	public void updateListName(Long id, String newName) {
		db.beginTransaction();
		try {
			
			//gets the list's GUID from id
			MyList myList = getMyList(id);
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
		ContentValues values = new ContentValues();
		values.put("ML_CLIENT_DELTA_SENT_SERVER", newClientDelta );
		
		db.update("hpln_my_lists",
				  values,
				  "ML_ID = ?",
				  new String[] { String.valueOf(listGuid) }
				  );
	}
	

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
				values.put("CM_TY", 1);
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
			values.put("CM_TY", 2);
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
			values.put("CM_TY", 3);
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
				newNameOfList = newNameOfList + " Copy";
			}


			//Create a new empty list that we will paste into
			toMyListsLinkId = createNewEmptyListWithException(newNameOfList);


			//Get this new empty list so that we can get its SQL ID
			toMyList = getMyList(toMyListsLinkId);
			
			
			//Now do the "Paste List into List" which is your logical "Copy list A into list B"
			//where list A is the one to duplicate, and list B is the newly created list
			result = pasteListIntoList(listIdToDuplicate, toMyList.getId(), 1);


			if(!result)
				return false;
			
			fromMyListOrder = fromDuplicateList.getOrder();
			toMyListOrder = toMyList.getOrder();
			
			nextMyList = getNextMyList(fromMyListOrder);
			
			
			nextMyListOrder = nextMyList.getOrder();

			//Position list so it is right after "listIdToDuplicate"
			while(toMyListOrder != nextMyListOrder && toMyListOrder > 0 ) {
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

			result = pasteCategoryIntoCategory(categoryIdToDuplicate, toCategory.getId(), 1);


			if(!result)
				return false;
			
			fromCategoryOrder = fromDuplicateCategory.getOrder();
			toCategoryOrder = toCategory.getOrder();
			
			nextCategory = getNextCategory(myListsLinkId, fromCategoryOrder);
			nextCategoryOrder = nextCategory.getOrder();

			//Position category so it is right after "categoryIdToDuplicate"
			while(toCategoryOrder != nextCategoryOrder && toCategoryOrder > 0 ) {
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

}
