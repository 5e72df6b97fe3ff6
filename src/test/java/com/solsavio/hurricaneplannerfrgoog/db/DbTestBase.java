/*
 * Gives the Robolectric database tests a shared fixture. Before each test it obtains the app's
 * DBHelper for the test application, and after each test it calls DBHelper.cleanup so the next
 * test starts with a fresh helper. Tests change data through db and check the results either with
 * the helper's own getters or with sql, which reads and writes the same database file over an
 * independent connection. The static helpers turn cursors and MyList results into plain title
 * lists for equality assertions.
 */
package com.solsavio.hurricaneplannerfrgoog.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.solsavio.hurricaneplannerfrgoog.model.MyList;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opens the app's real database through DBHelper, as the screens do, and closes it after. */
@RunWith(RobolectricTestRunner.class)
public abstract class DbTestBase {
    protected Context context;
    protected DBHelper db;

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        db = DBHelper.getDBHelper(context);
    }

    @After
    public void closeDatabase() {
        DBHelper.cleanup();
    }

    /** Runs SQL on the database file through a second connection; returns the first column of each row. */
    public static List<String> sql(Context context, String statement, Object... args) {
        // A separate read-write connection on the file; the finally block closes it whichever path
        // returns.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath("j_hpln_checklist").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        List<String> rows = new ArrayList<String>();
        try {
            // The prefix test is case-sensitive, so only statements that begin with an upper-case
            // SELECT return rows; anything else is executed and yields an empty list.
            if (!statement.startsWith("SELECT")) {
                raw.execSQL(statement, args);
                return rows;
            }
            String[] stringArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                // Query arguments are bound as text, so a long such as a timestamp becomes its
                // decimal string.
                stringArgs[i] = String.valueOf(args[i]);
            }
            Cursor c = raw.rawQuery(statement, stringArgs);
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
            c.close();
            return rows;
        } finally {
            raw.close();
        }
    }

    /**
     * Reads O_TITLE from every remaining row and then closes the cursor, so the cursor can't be
     * reused afterwards.
     */
    protected static List<String> titles(Cursor c) {
        List<String> titles = new ArrayList<String>();
        while (c.moveToNext()) {
            titles.add(c.getString(c.getColumnIndex("O_TITLE")));
        }
        c.close();
        return titles;
    }

    protected static List<String> listTitles(List<MyList> lists) {
        List<String> titles = new ArrayList<String>();
        for (MyList list : lists) {
            titles.add(list.getTitle());
        }
        return titles;
    }

    /** A new empty list with the given name; returns its link id. */
    protected String newList(String name) {
        return db.createNewEmptyListWithException(name);
    }

    /**
     * The tests treat this as a per-list counter that each change in the list advances by one.
     */
    protected long latestDelta(String listLinkId) {
        return db.getMyList(listLinkId).getCurrentLatestClientDelta();
    }
}
