/*
 * Tests of copy, move, paste and duplicate on DBHelper. copyOrMove calls store one pending source
 * that getPasteable returns as a PasteableList, PasteableCategory or PasteableItem; the paste call
 * takes its id and copy-or-move flag, and a successful paste clears the pending source. Move
 * deletes the source while copy keeps it, and each duplicate is placed right after its original
 * with " Copy" appended to the name.
 */
package com.solsavio.hurricaneplannerfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import com.solsavio.hurricaneplannerfrgoog.model.IPasteable;
import com.solsavio.hurricaneplannerfrgoog.model.PasteableCategory;
import com.solsavio.hurricaneplannerfrgoog.model.PasteableItem;
import com.solsavio.hurricaneplannerfrgoog.model.PasteableList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Copy or move, then paste; duplicate. */
public class CopyPasteTest extends DbTestBase {
    private static final float NONE = Constants.NO_EXISTING_VALUE;
    private String trip;
    private String gear;
    private String food;
    private long tent;

    /**
     * Each test starts from Trip holding Gear (Tent, with notes "dry it", then Rope) and Food
     * (Rice).
     */
    @Before
    public void trip() {
        trip = newList("Trip");
        gear = db.addNewCategory(trip, "Gear");
        food = db.addNewCategory(trip, "Food");
        tent = db.addNewItem("Tent", gear, trip, "dry it", 2f, NONE, null);
        db.addNewItem("Rope", gear, trip);
        db.addNewItem("Rice", food, trip);
    }

    private long id(String listLinkId) {
        return db.getMyList(listLinkId).getId();
    }

    private List<String> categories(String listLinkId) {
        return titles(db.getAllCategoriesCursorInSortedOrder(listLinkId));
    }

    private List<String> items(String categoryLinkId) {
        return titles(db.getAllItemsCursorInSortedOrder(categoryLinkId, Constants.NO_EXISTING_VALUE_INT));
    }

    /**
     * Looks up a category's link id by list and title, needed for categories a paste created.
     */
    private String category(String listLinkId, String title) {
        return sql(context, "SELECT C_ID FROM hpln_category WHERE ML_ID = ? AND O_TITLE = ?", listLinkId, title).get(0);
    }

    @Test
    public void copiedListIsPastedIntoAnotherList() {
        String camp = newList("Camp");
        assertTrue(db.copyOrMoveList(id(trip), Constants.COPY));
        IPasteable pasteable = db.getPasteable();
        assertTrue(pasteable instanceof PasteableList);
        assertEquals("Trip", pasteable.getName());

        assertTrue(db.pasteListIntoList(pasteable.getId(), id(camp), pasteable.getCopyOrMove()));

        // Copy brings Trip's categories and their items into Camp and leaves Trip as it was; the
        // pending source is then gone.
        assertEquals(Arrays.asList("Gear", "Food"), categories(camp));
        assertEquals(Arrays.asList("Tent", "Rope"), items(category(camp, "Gear")));
        assertEquals(Arrays.asList("Gear", "Food"), categories(trip));
        assertNull(db.getPasteable());
        assertEquals(2, latestDelta(camp));
    }

    @Test
    public void moveDeletesTheSourceAndCopyKeepsIt() {
        String camp = newList("Camp");
        String shelter = db.addNewCategory(camp, "Shelter");

        assertTrue(db.copyOrMoveItem(tent, Constants.MOVE));
        IPasteable item = db.getPasteable();
        assertTrue(item instanceof PasteableItem);
        assertTrue(db.pasteItemIntoCategory(item.getId(), db.getCategory(shelter).getId(), item.getCopyOrMove()));
        // Moving an item keeps its notes and takes it out of Gear.
        assertEquals(Arrays.asList("Tent"), items(shelter));
        assertEquals("dry it", db.getAllItems(shelter).get(0).getNotes());
        assertEquals(Arrays.asList("Rope"), items(gear));

        assertTrue(db.copyOrMoveCategory(db.getCategory(food).getId(), Constants.COPY));
        IPasteable category = db.getPasteable();
        assertTrue(category instanceof PasteableCategory);
        // Pasting a category into a category moves its items, not the category: Rice joins
        // Shelter, and as a copy Food keeps its own.
        assertTrue(db.pasteCategoryIntoCategory(category.getId(), db.getCategory(shelter).getId(), category.getCopyOrMove()));
        assertEquals(Arrays.asList("Tent", "Rice"), items(shelter));
        assertEquals(Arrays.asList("Rice"), items(food));

        db.copyOrMoveCategory(db.getCategory(gear).getId(), Constants.MOVE);
        category = db.getPasteable();
        // Pasting a category into a list adds it after the list's own categories.
        assertTrue(db.pasteCategoryIntoList(category.getId(), id(camp), category.getCopyOrMove()));
        assertEquals(Arrays.asList("Shelter", "Gear"), categories(camp));
        assertEquals(Arrays.asList("Food"), categories(trip));

        db.copyOrMoveList(id(trip), Constants.MOVE);
        IPasteable list = db.getPasteable();
        // Moving a whole list appends its categories and removes the list itself.
        assertTrue(db.pasteListIntoList(list.getId(), id(camp), list.getCopyOrMove()));
        assertEquals(Arrays.asList("Shelter", "Gear", "Food"), categories(camp));
        assertFalse(db.isListNameExists("Trip"));
    }

    @Test
    public void pasteSourceIsClearedAndNeedsAnExistingRow() {
        // An unknown id makes copy, move and paste return false and leaves nothing pending.
        assertFalse(db.copyOrMoveList(999L, Constants.COPY));
        assertFalse(db.copyOrMoveItem(999L, Constants.COPY));
        assertNull(db.getPasteable());
        assertFalse(db.pasteListIntoList(999L, id(trip), Constants.COPY));
        assertFalse(db.pasteItemIntoCategory(tent, 999L, Constants.COPY));

        db.copyOrMoveItem(tent, Constants.COPY);
        // The pending source goes when cleared, and does not survive the helper being rebuilt.
        db.clearCopyMoveTable();
        assertNull(db.getPasteable());
        db.copyOrMoveItem(tent, Constants.COPY);
        DBHelper.cleanup();
        db = DBHelper.getDBHelper(context);
        assertNull(db.getPasteable());
    }

    @Test
    public void duplicatesArePlacedRightAfterTheOriginal() {
        newList("Camp");
        // Each duplicate goes right after the original, so the second, named Trip Copy Copy, sits
        // before the first, and Camp moves down.
        assertTrue(db.duplicateList(id(trip)));
        assertTrue(db.duplicateList(id(trip)));
        assertEquals(Arrays.asList("Help", "Hurricane Plan", "Trip", "Trip Copy Copy", "Trip Copy", "Camp"),
                listTitles(db.getAllLists()));
        String copy = db.getMyListsLinkId("Trip Copy");
        // The copy carries Trip's categories.
        assertEquals(Arrays.asList("Gear", "Food"), categories(copy));

        // Category and item duplicates follow the same placement; an unknown item id returns
        // false.
        assertTrue(db.duplicateCategory(db.getCategory(gear).getId()));
        assertEquals(Arrays.asList("Gear", "Gear Copy", "Food"), categories(trip));

        assertTrue(db.duplicateItem(tent));
        assertEquals(Arrays.asList("Tent", "Tent Copy", "Rope"), items(gear));
        assertFalse(db.duplicateItem(999L));
    }
}
