package com.solsavio.hurricaneplannerfrgoog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solsavio.hurricaneplannerfrgoog.R;
import com.solsavio.hurricaneplannerfrgoog.utility.GeneralUtility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Opens and upgrades the local SQLite database. Upgrades target version 5 only, with each step run
 * inside one transaction.
 */
public class DBHelper {

    /**
     * Reads from a file of pre-populated data and saves to a local database
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {

        /**
         * Used by prepopulateDb to open raw resources, so it must be non-null before any upgrade
         * that reaches performVersion5Changes.
         */
        private Context context;

        /**
         * Adds the delta and last-modified columns, creates and fills hpln_user_list, and adds the
         * version 5 indexes and settings. It expects performVersion4Changes to have run, because
         * it reads ML_ORDER from hpln_my_lists. It is not repeatable: ALTER TABLE ADD and CREATE
         * TABLE throw SQLException if the column or table already exists.
         */
        public void performVersion5Changes(SQLiteDatabase db) throws SQLException {
            Cursor c = null;
            try {
                // One timestamp is taken for the whole step, so every LMD column and every
                // hpln_user_list row gets the same value.
                long latestTime = GeneralUtility.getCurrentTime();
                //update hpln_my_lists table with new columns
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_CURR_LATEST_CLIENT_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_CLIENT_DELTA_SENT_SERVER INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_CLIENT_DELTA_SYNC_SERVER INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_SERVER_DELTA INTEGER DEFAULT 0;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_MAX_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD O_TITLE_DELTA INTEGER DEFAULT 1;");
                // The timestamp is written into the column DEFAULT as a literal. Existing rows get
                // it, and so does any later insert that leaves the column out.
                db.execSQL("ALTER TABLE hpln_my_lists ADD O_TITLE_LMD INTEGER DEFAULT " + latestTime + ";");
                // O_STATUS and ML_PERMIT default to 1, so every existing row matches the query
                // below.
                db.execSQL("ALTER TABLE hpln_my_lists ADD O_STATUS INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD O_STATUS_DELTA INTEGER DEFAULT 1;");
                db.execSQL("ALTER TABLE hpln_my_lists ADD O_STATUS_LMD INTEGER DEFAULT " + latestTime + ";");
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
                // UL_ORDER copies ML_ORDER, so reading in ML_ORDER order keeps the inserted rows
                // in the same sequence.
                final String orderBy = "ML_ORDER ASC ";
                c = db.query(false, "hpln_my_lists", null, whereClause, null, null, null,
                        orderBy, null);

                // With no matching rows, no hpln_user_list rows are inserted, but the indexes and
                // settings below are still created.
                if (c != null && c.getCount() > 0) {
                    // Every inserted row gets this same UL_EMAIL_ID value.
                    String userEmailId = "TEMP";
                    //for each record, insert a row into hpln_user_list
                    boolean firstItem = true;
                    // The first pass calls moveToFirst and later passes call moveToNext. The loop
                    // ends when the cursor has no more rows.
                    while (firstItem ? c.moveToFirst() : c.moveToNext()) {
                        firstItem = false;
                        //get my lists record info
                        final String myListsLinkId = c.getString(c.getColumnIndex("ML_ID"));
                        final int myListOrder = c.getInt(c.getColumnIndex("ML_ORDER"));
                        final ContentValues values = new ContentValues();
                        values.put("UL_EMAIL_ID", userEmailId);
                        values.put("ML_ID", myListsLinkId);
                        values.put("UL_MAX_DELTA", 1);
                        values.put("UL_ORDER", myListOrder);
                        values.put("UL_ORDER_DELTA", 1);
                        values.put("UL_ORDER_LMD", latestTime);
                        values.put("UL_O_STATUS", 1);
                        values.put("UL_O_STATUS_DELTA", 1);
                        values.put("UL_O_STATUS_LMD", latestTime);
                        values.put("UL_STATUS", 1);
                        values.put("UL_STATUS_DELTA", 1);
                        values.put("UL_STATUS_LMD", latestTime);
                        values.put("UL_APP_ID", 49);
                        values.put("UL_APP_ID_DELTA", 1);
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

                // These run after the schema changes, inside the caller's transaction.
                prepopulateSettingsTableWithUserNamePassword(db);
                prepopulateSettingsTableWithTimeCheckValues(db);
                prepopulateSettingsTableWithCloudServerUrls(db);

                //insert help data at the end
                prepopulateDb(db, R.raw.help, "Help For " + "Updated Version");
            } catch (SQLException ex) {
                // Rethrown so the caller logs the error and ends the transaction without marking
                // it successful, which rolls the whole upgrade back.
                throw ex;
            } finally {
                // Only the last cursor assigned to c is closed here, on both the normal and the
                // exception path.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }

        /**
         * Copies M_TITLE into O_TITLE for items and categories. It then adds ML_ORDER and numbers
         * lists by title, and adds the notes, quantity and measurement columns. It expects
         * hpln_my_lists to exist. The CREATE INDEX and ALTER TABLE statements throw if run a
         * second time.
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
                        // M_TITLE is set to an empty string rather than NULL.
                        db.update("hpln_list", values, "_id = " + id, null);
                    }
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
                }

                //create title indexes on hpln_list and hpln_category
                db.execSQL("CREATE INDEX LIST_ITEM_TITLE_IX ON hpln_list (O_TITLE ASC);");
                // The indexes are created after the title copy, so they are built once over the
                // final titles.
                db.execSQL("CREATE INDEX CATEGORY_TITLE_IX ON hpln_category (O_TITLE ASC);");

                //add a column ML_ORDER to the hpln_my_lists table,
                db.execSQL("ALTER TABLE hpln_my_lists ADD ML_ORDER INTEGER;");
                //create ML_ORDER_IX on ML_ORDER column in hpln_my_lists
                db.execSQL("CREATE INDEX MY_LISTS_ORDER_IX ON hpln_my_lists (ML_ORDER ASC);");

                //sort list titles in ascending order and populate ML_ORDER
                final String orderBy = "O_TITLE ASC ";
                // ML_ORDER was just added and is NULL on every row until this pass fills it.
                c = db.query(false, "hpln_my_lists", null, null, null, null, null,
                        orderBy, null);

                if (c != null && c.getCount() > 0) {
                    //move
                    c.moveToPosition(-1);
                    // Numbering starts at 1 and follows title order. For example, titles "A", "B",
                    // "C" get 1, 2, 3. The order of equal titles is whatever SQLite returns.
                    int mlOrder = 1;
                    //record
                    final Map<Long, Integer> updatedOrderMap = new HashMap<Long, Integer>();
                    final Set<Long> ids;
                    // The ids are collected first and the cursor is closed before any update, so
                    // no update runs while the cursor is open on the same table.
                    while (c.moveToNext()) {
                        updatedOrderMap.put(c.getLong(c.getColumnIndex("_id")), mlOrder++);
                    }
                    c.close();

                    //iterate and update all the values
                    //update the order in db
                    ids = updatedOrderMap.keySet();
                    // HashMap iteration order does not matter, because each update sets an
                    // absolute value keyed by _id.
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
                // Existing rows and inserts that leave the column out get this default.
                db.execSQL("ALTER TABLE hpln_list ADD I_QTY REAL DEFAULT -1999999.0;");
                db.execSQL("ALTER TABLE hpln_list ADD I_MSR_A REAL DEFAULT -1999999.0;");
                db.execSQL("ALTER TABLE hpln_list ADD I_MSR_U TEXT;");


                //create index on column I_NOTES in hpln_list
                db.execSQL("CREATE INDEX LIST_ITEM_NOTES_IX ON hpln_list (I_NOTES ASC);");

                // These settings rows are inserted after the new columns exist, within the same
                // transaction.
                prepopulateSettingsTableWithDefaultMeasurementUnit(db);
                prepopulateSettingsTableWithCheckedBehavior(db);
                prepopulateSettingsTableWithBetaFlag(db);

            } catch (SQLException ex) {
                // Rethrown so the enclosing transaction in onUpgrade rolls back.
                throw ex;
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            //from 2 to 5
            if (oldVersion == 2 && newVersion == 5) {
                Cursor c = null;
                // All version 2 steps, plus performVersion4Changes and performVersion5Changes,
                // share this one transaction. A failure anywhere leaves the database as it was at
                // version 2.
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
                    // SQLite refuses to add a NOT NULL column without a non-null default. The
                    // placeholder is overwritten with listLinkId below.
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
                    // This is used as the list name when no row with C_ID = 0.0 exists.
                    String listName = "Hurricane Plan";
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        //assign and delete row where C_ID = 0.0
                        listName = c.getString(c.getColumnIndex("O_TITLE"));
                        // Every matching row is deleted, but only the first one's O_TITLE is kept.
                        db.delete("hpln_category", whereClause, null);
                    }

                    //for older lists, assign a default list link
                    final String listLinkId = System.currentTimeMillis() + "." + (int) (Math.random() * 100);

                    ContentValues mlValues = new ContentValues();
                    mlValues.put("ML_ID", listLinkId);
                    mlValues.put("O_TITLE", listName);
                    db.insert("hpln_my_lists", null, mlValues);
                    //update list and category tables, populate ML_ID = listLinkId
                    final ContentValues listValues = new ContentValues();
                    listValues.put("ML_ID", listLinkId);
                    //simply replace
                    db.update("hpln_list", listValues, null, null);
                    final ContentValues catValues = new ContentValues();
                    catValues.put("ML_ID", listLinkId);
                    db.update("hpln_category", catValues, null, null);
                    //delete items with STATE = 2 and categories with STATE = 1
                    db.delete("hpln_list", "STATE = " + 2, null);
                    db.delete("hpln_category", "STATE = " + 1, null);

                    // Order matters: version 5 reads ML_ORDER, which version 4 adds.
                    performVersion4Changes(db);
                    performVersion5Changes(db);

                    // This is reached only when every step above has succeeded. Otherwise
                    // endTransaction rolls back.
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
                    // This runs on every path. Without the success flag set, endTransaction
                    // discards all changes.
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

            // Any exception while reading or inserting is logged here and not rethrown. A missing
            // or unreadable resource therefore does not abort the caller's upgrade transaction,
            // which still commits.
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
                // Each stream is closed separately and close errors are ignored, so a failure on
                // one does not skip the other.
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
