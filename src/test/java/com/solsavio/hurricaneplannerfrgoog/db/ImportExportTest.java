/*
 * Exercises DBHelper's import paths and its two export forms. The import paths are a CSV file
 * written into the app's files directory and a bundled raw resource. The export forms are FileRow
 * objects and formatted share text. Imported content is checked in three steps: look up the list
 * by name, find each category's id with a direct SQL query, then read that category's items.
 */
package com.solsavio.hurricaneplannerfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsavio.hurricaneplannerfrgoog.R;
import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import com.solsavio.hurricaneplannerfrgoog.model.FileRow;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Import from CSV or a raw resource, export as rows and as share text. */
public class ImportExportTest extends DbTestBase {
    private static final float NONE = Constants.NO_EXISTING_VALUE;

    /**
     * Overwrites the same import.csv on each call and returns its path for populatePersonalList.
     */
    private String csv(String text) throws IOException {
        File file = new File(context.getFilesDir(), "import.csv");
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file.getPath();
    }

    private List<ItemList> items(String listName, String categoryTitle) {
        // Takes the first matching category row, so it fails with an index error if the category
        // wasn't imported.
        String category = sql(context, "SELECT C_ID FROM hpln_category WHERE ML_ID = ? AND O_TITLE = ?",
                db.getMyListsLinkId(listName), categoryTitle).get(0);
        return db.getAllItems(category);
    }

    @Test
    public void csvFileIsImportedAsANewList() throws IOException {
        // A row with a first cell starts a category, and any further cells on that row are
        // ignored. Rows with an empty first cell are items of the last category, and the quoted
        // note keeps its comma.
        String path = csv("Category,Item,Checked,Notes,Quantity,Amount,Unit\n"
                + "Shelter\n"
                + ",Tent,y,\"Pitch it away from trees, on high ground\",1,2.5,kg\n"
                + ",Tarp,,,,,\n"
                + "Cooking,ignored\n"
                + ",Stove,Y,,,,litre\n");

        assertTrue(db.populatePersonalList(path, "Camping"));

        String list = db.getMyListsLinkId("Camping");
        assertEquals(Arrays.asList("Shelter", "Cooking"), titles(db.getAllCategoriesCursorInSortedOrder(list)));
        ItemList tent = items("Camping", "Shelter").get(0);
        assertEquals("Tent", tent.getTitle());
        // A lowercase y gives state 1, while Stove's upper-case Y below gives state 0.
        assertEquals(1, tent.getState());
        assertEquals("Pitch it away from trees, on high ground", tent.getNotes());
        assertEquals(1f, tent.getQuantity(), 0f);
        assertEquals(2.5f, tent.getMeasurementAmount(), 0f);
        assertEquals("kg", tent.getMeasurementUnit());
        // An empty quantity cell is stored as the no-value marker.
        assertEquals(NONE, items("Camping", "Shelter").get(1).getQuantity(), 0f);
        ItemList stove = items("Camping", "Cooking").get(0);
        assertEquals(0, stove.getState());
        // Stove names a unit but gives no amount, and its unit is left null.
        assertNull(stove.getMeasurementUnit());
    }

    @Test
    public void blankRowEndsTheImportAndMissingFileFails() throws IOException {
        // The all-empty third row stops reading. The call reports failure, yet Tent is already
        // stored and Tarp never is.
        String path = csv("Shelter\n,Tent\n,,\n,Tarp\n");
        assertFalse(db.populatePersonalList(path, "Camping"));
        assertEquals(1, items("Camping", "Shelter").size());

        // After the attempt on a file that doesn't exist, no active list named Camping remains.
        assertFalse(db.populatePersonalList(new File(context.getFilesDir(), "none.csv").getPath(), "Camping"));
        assertFalse(db.isListNameExists("Camping"));
    }

    @Test
    public void reimportedFactoryListReplacesTheOldOne() {
        String old = db.getMyListsLinkId("Help");
        // Importing the factory list under a new name marks the existing Help list deleted rather
        // than removing its row.
        assertTrue(db.populateFactoryList(R.raw.help, "help"));
        assertEquals(Arrays.asList("Hurricane Plan", "help"), listTitles(db.getAllLists()));
        assertEquals(Constants.STATUS_DELETED, db.getMyList(old).getStatus());
        assertEquals(Arrays.asList("Getting started", "Editing", "Import and export"),
                titles(db.getAllCategoriesCursorInSortedOrder(db.getMyListsLinkId("help"))));
    }

    @Test
    public void listIsExportedAsRowsAndAsShareText() {
        String trip = newList("Trip");
        String gear = db.addNewCategory(trip, "Gear");
        String food = db.addNewCategory(trip, "Food");
        long tent = db.addNewItem("Tent", gear, trip, "dry it", 2f, 3.5f, "kg");
        db.addNewItem("Rope", gear, trip);
        db.addNewItem("Rice", food, trip);
        db.updateItemStatus(tent, Constants.LIST_ITEM_CHECKED);

        List<FileRow> rows = db.getAllCategoriesAndItems(trip);
        // One row per category, each followed by one row per item: Gear, Tent, Rope, Food, Rice.
        assertEquals(5, rows.size());
        assertEquals("Gear", rows.get(0).getCategory());
        assertEquals("Tent", rows.get(1).getItem());
        assertTrue(rows.get(1).isChecked());
        assertEquals("dry it", rows.get(1).getNotes());
        assertEquals(3.5f, rows.get(1).getMeasurementAmount(), 0f);
        assertFalse(rows.get(2).isChecked());
        assertEquals("Food", rows.get(3).getCategory());

        // The text starts with the list title and a blank line. Each category heading is followed
        // by its items as [x] or [ ] lines. Under Tent, an indented line shows quantity and amount
        // with unit, and its notes follow on the next line. A blank line closes each category.
        assertEquals("Trip\n\nGear\n   [x] Tent\n       2.0 qty    3.5 kg\n       dry it\n   [ ] Rope\n\n"
                + "Food\n   [ ] Rice\n\n", db.getAllCategoriesAndItemsForSharing(context, trip, "Trip"));
    }
}
