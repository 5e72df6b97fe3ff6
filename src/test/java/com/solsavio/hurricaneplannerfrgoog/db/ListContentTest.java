/*
 * Drives list, category and item editing through DBHelper and checks each step's effect on the
 * stored rows and on the per-list delta counter. Every change inside a list takes that list's next
 * delta. Creating the list takes 1, so a test's expected deltas are simply the count of its
 * changes. Calls that change nothing leave the counter where it was. Deletion is soft: rows stay
 * readable with a deleted status but drop out of lookups and counts.
 */
package com.solsavio.hurricaneplannerfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import com.solsavio.hurricaneplannerfrgoog.model.Category;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import com.solsavio.hurricaneplannerfrgoog.model.MyList;
import java.util.Arrays;
import org.junit.Test;

/** Lists, categories, items, their counts and deletion. */
public class ListContentTest extends DbTestBase {
    private static final float NONE = Constants.NO_EXISTING_VALUE;

    @Test
    public void listIsCreatedRenamedAndLookedUp() {
        db.createNewEmptyList("Trip");
        String link = db.getMyListsLinkId("Trip");
        MyList list = db.getMyList(link);
        assertEquals("Trip", list.getTitle());
        // The new list gets order 3, after the two lists the database already holds.
        assertEquals(3, list.getOrder());
        // The name check ignores case.
        assertTrue(db.isListNameExists("TRIP"));
        // getMyList accepts either the numeric row id or the link id, and both reach the same
        // list.
        assertEquals(link, db.getMyList(list.getId()).getMyListsLinkId());

        db.updateListName(list.getId(), "Road trip");

        assertEquals("Road trip", db.getListName(link));
        assertFalse(db.isListNameExists("Trip"));
        assertEquals(Arrays.asList("Help", "Hurricane Plan", "Road trip"), listTitles(db.getAllLists()));
        // Creating the list took delta 1 and the rename took 2, so the title's delta and the
        // list's latest delta both read 2.
        assertEquals(2, db.getMyList(link).getTitleDelta());
        assertEquals(2, latestDelta(link));
    }

    @Test
    public void nameLookupsSeeOnlyOneActiveList() {
        newList("Twin");
        newList("Twin");
        // With two active lists of the same name, the link-id lookup returns null, while the
        // case-insensitive existence check still finds the name.
        assertNull(db.getMyListsLinkId("Twin"));
        assertTrue(db.isListNameExists("twin"));
        assertNull(db.getMyListsLinkId("Nothing"));
        assertNull(db.getListName("no-such-link"));
    }

    @Test
    public void categoryIsAddedAndRenamed() {
        String list = newList("Trip");
        String cat = db.addNewCategory(list, "Gear");
        String food = db.addNewCategory(list, "Food");
        Category category = db.getCategory(cat);
        assertEquals("Gear", category.getTitle());
        // Categories are numbered from 1 in the order they are added.
        assertEquals(1, category.getOrder());
        assertEquals(2, db.getCategory(food).getOrder());

        db.editCategory(category.getId(), "Camping gear");

        assertEquals("Camping gear", db.getCategory(cat).getTitle());
        // Deltas: list 1, Gear 2, Food 3, rename 4.
        assertEquals(4, db.getCategory(cat).getTitleDelta());
        assertEquals(4, latestDelta(list));
    }

    @Test
    public void itemsAreAddedInPlaceEditedAndChecked() {
        String list = newList("Trip");
        String cat = db.addNewCategory(list, "Gear");
        long tent = db.addNewItem("Tent", cat, list, "two person", 1f, NONE, null);
        db.addNewItem("Stove", cat, list);
        db.addNewItemAfterThis(tent, "Poles", cat, list, null, NONE, NONE, null);
        db.addNewItemBeforeThis(tent, "Map", cat, list, null, NONE, NONE, null);
        // Poles lands right after Tent and Map right before it, and both come ahead of the
        // earlier-added Stove.
        assertEquals(Arrays.asList("Map", "Tent", "Poles", "Stove"),
                titles(db.getAllItemsCursorInSortedOrder(cat, Constants.NO_EXISTING_VALUE_INT)));

        db.editItem(tent, "Big tent", "four person", 2f, 3.5f, "kg");
        db.updateItemStatus(tent, Constants.LIST_ITEM_CHECKED);

        ItemList item = db.getItem(tent);
        assertEquals("Big tent", item.getTitle());
        assertEquals("four person", item.getNotes());
        assertEquals(2f, item.getQuantity(), 0f);
        assertEquals(3.5f, item.getMeasurementAmount(), 0f);
        assertEquals("kg", item.getMeasurementUnit());
        assertEquals(1, item.getState());
        // Deltas: list 1, category 2, Tent 3, Stove 4, Poles 5, Map 6, edit 7, check 8. The item's
        // state delta and the list's latest delta therefore both read 8.
        assertEquals(8, item.getStateDelta());
        assertEquals(8, latestDelta(list));
        // getItem finds the same row by its numeric id or by its item link string.
        assertEquals(item.getId(), db.getItem(item.getItemId()).getId());
    }

    @Test
    public void addingNextToAMissingItemAddsNothing() {
        String list = newList("Trip");
        String cat = db.addNewCategory(list, "Gear");
        // No item 999 exists, so both calls return null and insert nothing. The counter stays at
        // 2, from the list and the category.
        assertNull(db.addNewItemAfterThis(999L, "Lost", cat, list, null, NONE, NONE, null));
        assertNull(db.addNewItemBeforeThis(999L, "Lost", cat, list, null, NONE, NONE, null));
        assertEquals(0, db.getNumberOfItems(cat));
        assertEquals(2, latestDelta(list));
    }

    @Test
    public void countsLeaveOutDeletedAndCheckedItems() {
        String list = newList("Trip");
        String gear = db.addNewCategory(list, "Gear");
        String food = db.addNewCategory(list, "Food");
        long tent = db.addNewItem("Tent", gear, list, null, NONE, NONE, null);
        long rope = db.addNewItem("Rope", gear, list, null, NONE, NONE, null);
        db.addNewItem("Rice", food, list);
        db.addNewItem("Beans", food, list);
        db.updateItemStatus(tent, Constants.LIST_ITEM_CHECKED);
        db.deleteItem(rope);

        // Gear holds Tent, checked, and Rope, deleted, so it counts 1 item and 0 unchecked. The
        // list counts Tent, Rice and Beans as 3, of which Rice and Beans are the 2 unchecked.
        assertEquals(1, db.getNumberOfItems(gear));
        assertEquals(0, db.getNumberOfUnCheckedItems(gear));
        assertEquals(3, db.getNumberOfItemsInList(list));
        assertEquals(2, db.getNumberOfUnCheckedItemsInMyList(list));
        assertEquals(3, db.getTotalNumberOfItemsInList(list));
        assertEquals(2, db.getTotalNumberOfUnCheckedItemsInList(list));
        // Help, Hurricane Plan and Trip.
        assertEquals(3, db.getTotalNumberOfLists());
    }

    @Test
    public void deletesAreSoftAndStampedWithTheNextDelta() {
        String list = newList("Trip");
        String gear = db.addNewCategory(list, "Gear");
        String food = db.addNewCategory(list, "Food");
        long tent = db.addNewItem("Tent", gear, list, null, NONE, NONE, null);
        long rice = db.addNewItem("Rice", food, list, null, NONE, NONE, null);
        long beans = db.addNewItem("Beans", food, list, null, NONE, NONE, null);

        db.deleteItem(tent);
        assertEquals(Constants.STATUS_DELETED, db.getItem(tent).getStatus());
        // Deltas 1 to 6 went to the list, the two categories and the three items. The delete takes
        // 7, which is also the item's highest delta.
        assertEquals(7, db.getItem(tent).getStatusDelta());
        assertEquals(7, db.getItem(tent).getMaxDelta());

        // Deleting a category takes a single delta, 8, shared by the category and every item in
        // it.
        db.deleteCategory(db.getCategory(food).getId(), food);
        assertEquals(Constants.STATUS_DELETED, db.getCategory(food).getStatus());
        assertEquals(8, db.getItem(rice).getStatusDelta());
        assertEquals(Constants.STATUS_DELETED, db.getItem(beans).getStatus());
        assertEquals(8, latestDelta(list));

        db.deleteList(db.getMyList(list).getId());
        assertEquals(Constants.STATUS_DELETED, db.getMyList(list).getStatus());
        assertEquals(Constants.STATUS_DELETED, db.getCategory(gear).getStatus());
        // Deleting the list takes 9 and also marks its remaining categories deleted, so the list
        // drops out of getAllLists.
        assertEquals(9, db.getMyList(list).getStatusDelta());
        assertEquals(Arrays.asList("Help", "Hurricane Plan"), listTitles(db.getAllLists()));
    }

    @Test
    public void deletingTwiceLeavesTheCounterAlone() {
        String list = newList("Trip");
        String gear = db.addNewCategory(list, "Gear");
        long tent = db.addNewItem("Tent", gear, list, null, NONE, NONE, null);
        db.deleteItem(tent);
        db.deleteItem(tent);
        // Deleting an item that is already deleted advances nothing, so the counter stays at 4.
        assertEquals(4, latestDelta(list));

        db.deleteListWithListName("Trip");
        // Deleting by name takes 5, and deleting the same list again by id leaves the counter at
        // 5.
        assertEquals(5, latestDelta(list));
        db.deleteList(db.getMyList(list).getId());
        assertEquals(5, latestDelta(list));
        assertFalse(db.isListNameExists("Trip"));
    }
}
