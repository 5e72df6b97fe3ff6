/*
 * Checks that databases left by versions 2, 3 and 4 come out as version 5 once the helper reopens
 * them. Each test first reads the columns of the database it starts with as its reference.
 * oldDatabase then rebuilds the file by raw SQL in the old layout, runs the test's extra
 * statements, stamps the old version and gets a helper. assertVersion5With compares the upgraded
 * columns with the reference and reads lists, categories, items and settings back through the
 * helper.
 */
package com.solsavio.hurricaneplannerfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import org.junit.Test;

/** A database of version 2, 3 or 4, built here as those versions left it, upgraded to 5. */
public class UpgradeTest extends DbTestBase {
    private static final String[] TABLES = { "hpln_copmov", "hpln_settings", "hpln_my_lists", "hpln_category",
        "hpln_list", "hpln_user_list" };

    private TreeMap<String, TreeSet<String>> schema() {
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath("j_hpln_checklist").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        TreeMap<String, TreeSet<String>> schema = new TreeMap<String, TreeSet<String>>();
        for (String table : TABLES) {
            TreeSet<String> columns = new TreeSet<String>();
            Cursor c = raw.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (c.moveToNext()) {
                columns.add(c.getString(1) + " " + c.getString(2));
            }
            c.close();
            schema.put(table, columns);
        }
        raw.close();
        return schema;
    }

    /** Replaces the database with one of the given old version holding one list. */
    private void oldDatabase(int version, String... extraSql) {
        DBHelper.cleanup();
        File file = context.getDatabasePath("j_hpln_checklist");
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Version 2 categories and items have no ML_ID. From version 3 the column defaults to
        // 'L1', so every row inserted below without one belongs to the list the tests insert as
        // L1.
        String listLink = version == 2 ? "" : "ML_ID TEXT NOT NULL DEFAULT 'L1', ";
        old.execSQL("CREATE TABLE hpln_category (_id INTEGER PRIMARY KEY autoincrement, C_ID TEXT NOT NULL, " + listLink
                + "O_TITLE TEXT NOT NULL, M_TITLE TEXT, C_ORDER INTEGER, STATE INTEGER, CREATED_BY TEXT NOT NULL);");
        old.execSQL("CREATE TABLE hpln_list (_id INTEGER PRIMARY KEY autoincrement, I_ID TEXT NOT NULL, "
                + "C_ID TEXT NOT NULL, " + listLink + "O_TITLE TEXT NOT NULL, M_TITLE TEXT, I_ORDER INTEGER, STATE INTEGER, "
                + "CREATED_BY TEXT NOT NULL" + (version == 4 ? ", I_NOTES TEXT, I_QTY REAL DEFAULT -1999999.0, "
                + "I_MSR_A REAL DEFAULT -1999999.0, I_MSR_U TEXT" : "") + ");");
        // hpln_copmov, hpln_settings and hpln_my_lists exist only from version 3, so a version 2
        // file gets none of them.
        if (version > 2) {
            old.execSQL("CREATE TABLE hpln_copmov (_id INTEGER PRIMARY KEY autoincrement, CM_TY INTEGER, CM_TY_ID INTEGER, "
                    + "CM_TY_NAME TEXT, CM_CP_MV INTEGER);");
            old.execSQL("CREATE TABLE hpln_settings (_id INTEGER PRIMARY KEY autoincrement, SE_KEY TEXT NOT NULL, "
                    + "SE_VALUE TEXT NOT NULL);");
            old.execSQL("INSERT INTO hpln_settings (SE_KEY, SE_VALUE) VALUES ('ex_p', '/sdcard/old/'), ('l_b', '0')");
            old.execSQL("CREATE TABLE hpln_my_lists (_id INTEGER PRIMARY KEY autoincrement, O_TITLE TEXT NOT NULL, "
                    + "ML_ID TEXT NOT NULL" + (version == 4 ? ", ML_ORDER INTEGER" : "") + ");");
        }
        old.execSQL("INSERT INTO hpln_category (C_ID, O_TITLE, M_TITLE, C_ORDER, STATE, CREATED_BY) VALUES "
                + "('C1', 'Water', NULL, 1, 0, 'u'), ('C2', 'Old', NULL, 2, 1, 'u')");
        // Version 4 items get no M_TITLE, and its test sets O_TITLE to 'Water bottles' instead;
        // older versions keep O_TITLE 'Bottles' with M_TITLE 'Water bottles'. Either way
        // assertVersion5With expects 'Water bottles'.
        old.execSQL("INSERT INTO hpln_list (I_ID, C_ID, O_TITLE, M_TITLE, I_ORDER, STATE, CREATED_BY) VALUES "
                + "('I1', 'C1', 'Bottles', " + (version == 4 ? "NULL" : "'Water bottles'") + ", 1, 1, 'u'), "
                + "('I2', 'C1', 'Gone', NULL, 2, 2, 'u')");
        for (String sql : extraSql) {
            old.execSQL(sql);
        }
        // The old version is stamped before closing, so the helper obtained next starts from it
        // and upgrades.
        old.setVersion(version);
        old.close();
        db = DBHelper.getDBHelper(context);
    }

    /**
     * containsAll lets upgraded tables carry more columns than the reference, but not fewer. The
     * state 1 category 'Old' and state 2 item 'Gone' must not show, whether they were deleted
     * beforehand (versions 3 and 4) or left in (version 2).
     */
    private void assertVersion5With(TreeMap<String, TreeSet<String>> version5Schema, String... lists) {
        TreeMap<String, TreeSet<String>> upgraded = schema();
        for (String table : TABLES) {
            assertTrue(table, upgraded.get(table).containsAll(version5Schema.get(table)));
        }
        assertEquals(Arrays.asList(lists), listTitles(db.getAllLists()));
        String plan = db.getMyListsLinkId(lists[0]);
        List<String> categories = titles(db.getAllCategoriesCursorInSortedOrder(plan));
        // The C_ID is looked up by title rather than taken as 'C1'.
        String water = sql(context, "SELECT C_ID FROM hpln_category WHERE O_TITLE = 'Water'").get(0);
        assertEquals(Arrays.asList("Water"), categories);
        assertEquals("Water bottles", db.getAllItems(water).get(0).getTitle());
        assertEquals(1, db.getAllItems(water).get(0).getState());
        assertTrue(db.amIListOwner(plan));
        // The same sort type and checked behaviour are expected whether the old settings held them
        // (version 4) or not (versions 2 and 3).
        assertEquals(2, db.getItemSortType());
        assertEquals(3, db.getCheckedBehavior());
        assertTrue(db.getCloudServerSyncUrl().endsWith("/sync/sync"));
        // The upgrade must also add the help list with these three categories in this order.
        assertEquals(Arrays.asList("Getting started", "Editing", "Import and export"),
                titles(db.getAllCategoriesCursorInSortedOrder(db.getMyListsLinkId("Help For Updated Version"))));
    }

    @Test
    public void version4DatabaseIsUpgradedTo5() {
        // This must be read before oldDatabase deletes the file, so that it holds the reference
        // schema.
        TreeMap<String, TreeSet<String>> version5 = schema();
        oldDatabase(4, "INSERT INTO hpln_my_lists (O_TITLE, ML_ID, ML_ORDER) VALUES ('Plan', 'L1', 1)",
                "INSERT INTO hpln_settings (SE_KEY, SE_VALUE) VALUES ('myl_s', '2'), ('c_s', '2'), ('i_s', '2'), "
                + "('l_mu', '13'), ('i_cb', '3'), ('beta', '1416027600000')",
                "UPDATE hpln_list SET O_TITLE = 'Water bottles', I_QTY = 6 WHERE I_ID = 'I1'",
                "DELETE FROM hpln_list WHERE STATE = 2", "DELETE FROM hpln_category WHERE STATE = 1");
        assertVersion5With(version5, "Plan", "Help For Updated Version");
        // The quantity written to I_QTY in the old file must survive exactly, with zero delta.
        assertEquals(6f, db.getItem("I1").getQuantity(), 0f);
    }

    @Test
    public void version3DatabaseIsUpgradedTo5() {
        TreeMap<String, TreeSet<String>> version5 = schema();
        // Lists are inserted as 'Zebra plan' then 'Plan', yet are expected back as 'Plan' then
        // 'Zebra plan'.
        oldDatabase(3, "INSERT INTO hpln_my_lists (O_TITLE, ML_ID) VALUES ('Zebra plan', 'L2'), ('Plan', 'L1')",
                "DELETE FROM hpln_list WHERE STATE = 2", "DELETE FROM hpln_category WHERE STATE = 1");
        assertVersion5With(version5, "Plan", "Zebra plan", "Help For Updated Version");
        assertEquals("/sdcard/old/", db.getCurrentExportPath());
    }

    @Test
    public void version2DatabaseIsUpgradedTo5() {
        TreeMap<String, TreeSet<String>> version5 = schema();
        // Version 2 has no list table; this category with C_ID '0.0' must come back as the list
        // 'My plan' and no longer as a category row.
        oldDatabase(2, "INSERT INTO hpln_category (C_ID, O_TITLE, C_ORDER, STATE, CREATED_BY) VALUES ('0.0', 'My plan', 0, 0, 'u')");
        assertVersion5With(version5, "My plan", "Help For Updated Version");
        assertTrue(sql(context, "SELECT _id FROM hpln_category WHERE O_TITLE = 'My plan'").isEmpty());
    }
}
