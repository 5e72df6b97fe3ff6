package com.solsavio.hurricaneplannerfrgoog.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import com.solsavio.hurricaneplannerfrgoog.utility.CsvReader;
import com.solsavio.hurricaneplannerfrgoog.utility.GeneralUtility;
import java.io.IOException;
import java.io.Reader;
import java.util.Date;

public class DBHelper {
	/**
	 * Settings live in hpln_settings as key/value rows, with SE_KEY as the key and SE_VALUE as the
	 * value. Each prepopulate method adds one or more of these rows.
	 */
	private static class DBOpenHelper extends SQLiteOpenHelper {
		/**
		 * Each server endpoint is stored under its own key, so a single endpoint can be changed
		 * without touching the others.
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
		
		public void prepopulateSettingsTableWithCheckedBehavior(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "i_cb");
			settingsValues.put("SE_VALUE", Integer.valueOf(3));  
			db.insert("hpln_settings", null, settingsValues);
		}
		
		public void prepopulateSettingsTableWithBetaFlag(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "beta");
			settingsValues.put("SE_VALUE", "1416027600000");  
			db.insert("hpln_settings", null, settingsValues);
		}
		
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
		
		public void prepopulateSettingsTableWithSortTypes(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "myl_s");
			settingsValues.put("SE_VALUE", Integer.valueOf(2));   
			db.insert("hpln_settings", null, settingsValues);
			
			settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "c_s");
			settingsValues.put("SE_VALUE", Integer.valueOf(2));   
			db.insert("hpln_settings", null, settingsValues);
			
			settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "i_s");
			settingsValues.put("SE_VALUE", Integer.valueOf(2));  
			db.insert("hpln_settings", null, settingsValues);
		}
		
		public void prepopulateSettingsTableWithDefaultMeasurementUnit(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "l_mu");
			settingsValues.put("SE_VALUE", "13");  
			db.insert("hpln_settings", null, settingsValues);
		}

        /**
         * The returned path ends with a separator, so a file name can be appended directly.
         */
        public static String getDefaultExternalStorageDirectory() {
            String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            return externalStoragePath + "/acme/";
        }
		
		public void prepopulateSettingsTableWithExportLocation(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
            String solsavioPath = getDefaultExternalStorageDirectory();
			settingsValues.put("SE_KEY", "ex_p");
			settingsValues.put("SE_VALUE", solsavioPath);  
			db.insert("hpln_settings", null, settingsValues);
		}
		
		public void prepopulateSettingsTableWithLastBackupTime(SQLiteDatabase db) {
			ContentValues settingsValues = new ContentValues();
			settingsValues.put("SE_KEY", "l_b");
			// One week from now
			settingsValues.put("SE_VALUE", Long.valueOf(new Date().getTime() + 604800000L));  
			db.insert("hpln_settings", null, settingsValues);
		}
		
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
		 * SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so such
		 * a row is skipped silently. The catch only stops the remaining steps on other exceptions,
		 * such as one from the storage path lookup, and rows already written stay.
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
		
		public String addNewListWithoutTransaction(String listName, SQLiteDatabase db) {
			// The new list goes after all existing lists. With an empty table, or a failed query,
			// the maximum is 0 and the first order is 1.
			int newListOrder = getMaxMyListsOrder(db) + 1;
			
			String myListsLinkId = GeneralUtility.getUUID();
			long currentTime = GeneralUtility.getCurrentTime();
			
			ContentValues values = new ContentValues();
			values.put("ML_ID", myListsLinkId);
			// A new list starts at delta 1 for its own fields, and all server-side counters start
			// at 0.
			values.put("ML_CURR_LATEST_CLIENT_DELTA", 1);
			values.put("ML_CLIENT_DELTA_SENT_SERVER", 0);
			values.put("ML_CLIENT_DELTA_SYNC_SERVER", 0);
			values.put("ML_SERVER_DELTA", 0);
			values.put("ML_MAX_DELTA", 1);
			
			values.put("O_TITLE", listName);
			values.put("O_TITLE_DELTA", 1);
			values.put("O_TITLE_LMD", currentTime);
			
			values.put("O_STATUS", 1);
			values.put("O_STATUS_DELTA", 1);
			values.put("O_STATUS_LMD", currentTime);
			
			values.put("ML_ORDER", newListOrder);
			values.put("ML_PERMIT", 1);
			db.insert("hpln_my_lists", null, values);
			
			values = new ContentValues();
			// The list's user link takes its email from the 'u' setting.
			values.put("UL_EMAIL_ID", getUsername(db));
			values.put("ML_ID", myListsLinkId);
			values.put("UL_MAX_DELTA", 1);
			
			values.put("UL_ORDER", newListOrder);
			values.put("UL_ORDER_DELTA", 1);
			values.put("UL_ORDER_LMD", currentTime);
			
			values.put("UL_O_STATUS", 1);
			values.put("UL_O_STATUS_DELTA", 1);
			values.put("UL_O_STATUS_LMD", currentTime);
			
			values.put("UL_STATUS", 1);
			values.put("UL_STATUS_DELTA", 1);
			values.put("UL_STATUS_LMD", currentTime);
			
			values.put("UL_APP_ID", 49);
			values.put("UL_APP_ID_DELTA", 1);
			values.put("UL_APP_ID_LMD", currentTime);
			db.insert("hpln_user_list", null, values);

			return myListsLinkId;
		}
		
		private int getMaxMyListsOrder(SQLiteDatabase db) {
			Cursor c = null;
			try {
				// Sorting by ML_ORDER descending with a limit of 1 returns only the row with the
				// highest order.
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
		
		private String getUsername(SQLiteDatabase db) {
			Cursor c = null;
			try {
				c = db.query(false, "hpln_settings", null, "SE_KEY = 'u'", null, null, null, null, null);
				// The username is returned only when exactly one 'u' row exists. With none or
				// several, null is returned and stored as UL_EMAIL_ID.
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
				// The list and its user link are written before any CSV row is read. Empty input,
				// or input that fails on its first row, still leaves an empty list behind.
				String myListsLinkId = addNewListWithoutTransaction(listTitle, db);
				
				if (myListsLinkId == null) {
					return false;
				}
				
				String categoryLinkId = null;
				
				int categoryOrder = 1;
				
				int itemOrder = 1;
				
				// readNext returns null at end of input, which ends the loop normally with
				// success.
				String line[]; 		
				
				while ((line = csvReader.readNext()) != null) {
				    // A header row is detected only by its first cell being "category" after
				    // trimming, in any case. A real category titled "Category" would be skipped as
				    // well.
				    if (line.length > 0) {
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
				    
				    // A non-blank first column makes the row a category row, and the remaining
				    // columns of that row are ignored. Otherwise the row is an item row and must
				    // have a name in the second column.
				    if (line.length > 0 && !line[0].trim().equals("")) {
				    	categoryGroup = line[0].trim();
				    } else {
				    	if (line.length > 1 && !line[1].trim().equals("")) {
				    		itemName = line[1].trim();
				    	} else {
				    		// A row with blank first and second columns ends the import with
				    		// false. This method opens no transaction, so rows inserted before the
				    		// break stay written unless the caller rolls back.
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
				    
				    // Every category row gets a fresh id, so two categories with the same title
				    // become separate categories.
				    if (categoryGroup != null) {
				    	categoryLinkId = GeneralUtility.getUUID();
						String categoryTitle = categoryGroup;
						long currentTime = GeneralUtility.getCurrentTime();
						
						ContentValues values = new ContentValues();
						
						values.put("O_TITLE", categoryTitle);
						values.put("O_TITLE_DELTA", 1);
						values.put("O_TITLE_LMD", currentTime);
						
						// Category order keeps counting across the whole list, starting at 1.
						values.put("C_ORDER", categoryOrder++);
						values.put("C_ORDER_DELTA", 1);
						values.put("C_ORDER_LMD", currentTime);
						
						values.put("C_ID", categoryLinkId);
						values.put("ML_ID", myListsLinkId);
						values.put("ML_ID_DELTA", 1);
						values.put("ML_ID_LMD", currentTime);
						
						values.put("C_MAX_DELTA", 1);
						
						values.put("ML_ID_DELTA", 1);
						values.put("ML_ID_LMD", currentTime);
						
						values.put("O_STATUS", 1);
						values.put("O_STATUS_DELTA", 1);
						values.put("O_STATUS_LMD", currentTime);
						
						values.put("CREATED_BY", "_acme");
						
						// Insert
						
						db.insert("hpln_category", null, values);	
						
						// Finished adding Category row
						
						itemOrder = 1;
				    } else if (itemName != null) {
				    	String itemLinkId = GeneralUtility.getUUID();
						String itemTitle = itemName;				
						long currentTime = GeneralUtility.getCurrentTime();
						
						ContentValues values = new ContentValues();
						
						values.put("I_MAX_DELTA", 1);
						
						// Item rows that appear before any category row get a null C_ID. After
						// that, each item joins the most recent category row.
						values.put("C_ID", categoryLinkId);
						values.put("C_ID_DELTA", 1);
						values.put("C_ID_LMD", currentTime);
						
						values.put("ML_ID", myListsLinkId);
						values.put("ML_ID_DELTA", 1);
						values.put("ML_ID_LMD", currentTime);
						
						values.put("I_ID", itemLinkId);
						
						// Only an exact lowercase "y" marks the item checked. For example, "Y" or
						// "yes" both import as unchecked.
						if (isChecked != null && "y".equals(isChecked)) {
							values.put("STATE", 1);
						} else {
							values.put("STATE", 0);
						}
						values.put("STATE_DELTA", 1);
						values.put("STATE_LMD", currentTime);
						
						values.put("I_ORDER", itemOrder++);
						values.put("I_ORDER_DELTA", 1);
						values.put("I_ORDER_LMD", currentTime);						
						
						values.put("O_TITLE", itemTitle);
						values.put("O_TITLE_DELTA", 1);
						values.put("O_TITLE_LMD", currentTime);
						
						values.put("CREATED_BY", "_acme");
						
						// Fields the row did not supply get a zero delta and a zero timestamp
						// instead of 1 and the current time.
						if (GeneralUtility.isValid(notes)) {
							values.put("I_NOTES", notes);
							values.put("I_NOTES_DELTA", 1);
							values.put("I_NOTES_LMD", currentTime);
						} else {
							values.put("I_NOTES_DELTA", 0);
							values.put("I_NOTES_LMD", 0);
						}
						
						// I_QTY is always written from the parsed value, but its delta and
						// timestamp are set only when the quantity text itself was valid.
						float quantityFloat = GeneralUtility.getFloatValue(quantity);
						values.put("I_QTY", quantityFloat);
						
						if (GeneralUtility.isValid(quantity)) {
							values.put("I_QTY_DELTA", 1);
							values.put("I_QTY_LMD", currentTime);
						} else {
							values.put("I_QTY_DELTA", 0);
							values.put("I_QTY_LMD", 0);
						}
						
						float measurementAmountFloat = GeneralUtility.getFloatValue(measurementAmount);
						// A measurement unit is kept only when a valid amount accompanies it. A
						// unit given without an amount is dropped.
						if (GeneralUtility.isValid(measurementAmountFloat)) {
							values.put("I_MSR_A", measurementAmountFloat);
							values.put("I_MSR_A_DELTA", 1);
							values.put("I_MSR_A_LMD", currentTime);
							
							if (GeneralUtility.isValid(measurementUnit)) {
								values.put("I_MSR_U", measurementUnit);
								values.put("I_MSR_U_DELTA", 1);
								values.put("I_MSR_U_LMD", currentTime);
							} else {
								values.put("I_MSR_U_DELTA", 0);
								values.put("I_MSR_U_LMD", 0);
							}
						} else {
							values.put("I_MSR_A_DELTA", 0);
							values.put("I_MSR_A_LMD", 0);
							values.put("I_MSR_U_DELTA", 0);
							values.put("I_MSR_U_LMD", 0);
						}
						
						values.put("I_STATUS", 1);
						values.put("I_STATUS_DELTA", 1);
						values.put("I_STATUS_LMD", currentTime);
						
						// Insert
						
						db.insert("hpln_list", null, values);
				    } else {
				    	isSuccess = false;
				    	break;
				    }
				}
				
			} catch (Exception ex) {
				// Any exception, including one from the CSV reader constructor or the list
				// creation, makes the import return false.
				Log.e("uc_fileio", "Error while reading the input file", ex);
				isSuccess = false;
			} finally {
				// A failure while closing the reader is ignored and does not change the result.
				if (csvReader != null) {
					try {
						csvReader.close();
					} catch (IOException ignored) { }
				}
			}
			
			return isSuccess;		
		}
	}
}
