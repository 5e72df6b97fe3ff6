/*
 * Tests of DBHelper's sorted reads, bulk check and clear, and reordering, using the db, newList,
 * titles, listTitles, latestDelta and sql helpers from DbTestBase. Sort types and checked
 * behaviour are stored settings that every later sorted read applies, and the two combine. Each
 * change that actually alters rows raises a list's latest delta by one, which several tests count
 * to show that no-op calls cost nothing.
 */
package com.solsavio.hurricaneplannerfrgoog.db;

import static org.junit.Assert.assertEquals;

import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Browsing in the chosen order, checking all and clearing, reordering. */
public class BrowseAndReorderTest extends DbTestBase {
    private static final float NONE = Constants.NO_EXISTING_VALUE;
    private String list;
    private String gear;

    /**
     * Adds an item with no notes and no values for the float arguments and returns its numeric id,
     * which status updates and moves take.
     */
    private long item(String title, String category) {
        return db.addNewItem(title, category, list, null, NONE, NONE, null);
    }

    private List<String> items(String category) {
        // NO_EXISTING_VALUE_INT as the checked behaviour makes the read follow the stored setting.
        return titles(db.getAllItemsCursorInSortedOrder(category, Constants.NO_EXISTING_VALUE_INT));
    }

    /**
     * Three items in creation order, with only the middle one, Apple, checked.
     */
    private void fruit() {
        list = newList("Trip");
        gear = db.addNewCategory(list, "Gear");
        item("banana", gear);
        db.updateItemStatus(item("Apple", gear), Constants.LIST_ITEM_CHECKED);
        item("cherry", gear);
    }

    @Test
    public void itemsComeInTheChosenSortAndCheckedOrder() {
        fruit();
        // Manual order is creation order, and checked Apple stays in place by default.
        assertEquals(Arrays.asList("banana", "Apple", "cherry"), items(gear));
        db.updateItemSortType(Constants.SETTINGS_VALUE_SORT_ASC);
        assertEquals(Arrays.asList("Apple", "banana", "cherry"), items(gear));
        db.updateItemSortType(Constants.SETTINGS_VALUE_SORT_DESC);
        assertEquals(Arrays.asList("cherry", "banana", "Apple"), items(gear));

        db.updateItemSortType(Constants.SETTINGS_VALUE_SORT_MANUAL);
        db.updateCheckedBehavior(Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_HIDE_CHECKED);
        // Hiding checked items affects only the sorted cursor; getAllItems still returns all
        // three.
        assertEquals(Arrays.asList("banana", "cherry"), items(gear));
        assertEquals(3, db.getAllItems(gear).size());
        db.updateCheckedBehavior(Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_MOVE_CHECKED_BOTTOM);
        // Bottom and top move Apple while the unchecked items keep their manual order.
        assertEquals(Arrays.asList("banana", "cherry", "Apple"), items(gear));
        db.updateCheckedBehavior(Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_MOVE_CHECKED_TOP);
        assertEquals(Arrays.asList("Apple", "banana", "cherry"), items(gear));
    }

    @Test
    public void checkedBehaviourCombinesWithAlphabeticalSorts() {
        fruit();
        db.updateItemSortType(Constants.SETTINGS_VALUE_SORT_ASC);
        db.updateCheckedBehavior(Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_MOVE_CHECKED_BOTTOM);
        // Unchecked items sorted ascending, then checked Apple: banana, cherry, Apple.
        assertEquals(Arrays.asList("banana", "cherry", "Apple"), items(gear));
        // A behaviour passed in overrides the stored one, here top over the stored bottom.
        assertEquals(Arrays.asList("Apple", "banana", "cherry"),
                titles(db.getAllItemsCursorInSortedOrder(gear, Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_MOVE_CHECKED_TOP)));
        db.updateItemSortType(Constants.SETTINGS_VALUE_SORT_DESC);
        db.updateCheckedBehavior(Constants.SETTINGS_VALUE_CHECKED_BEHAVIOR_HIDE_CHECKED);
        // Descending with hidden checked items leaves cherry, banana.
        assertEquals(Arrays.asList("cherry", "banana"), items(gear));
    }

    @Test
    public void listsAndCategoriesComeInTheChosenSort() {
        list = newList("Alpha");
        db.addNewCategory(list, "beta");
        db.addNewCategory(list, "Alpha");
        db.addNewCategory(list, "gamma");
        // Categories start in creation order under the manual default.
        assertEquals(Arrays.asList("beta", "Alpha", "gamma"), titles(db.getAllCategoriesCursorInSortedOrder(list)));
        db.updateCategorySortType(Constants.SETTINGS_VALUE_SORT_ASC);
        assertEquals(Arrays.asList("Alpha", "beta", "gamma"), titles(db.getAllCategoriesCursorInSortedOrder(list)));
        db.updateCategorySortType(Constants.SETTINGS_VALUE_SORT_DESC);
        assertEquals(Arrays.asList("gamma", "beta", "Alpha"), titles(db.getAllCategoriesCursorInSortedOrder(list)));

        // A fresh database already holds Help and Hurricane Plan, so the new list comes third;
        // getAllLists follows the same stored sort.
        assertEquals(Arrays.asList("Help", "Hurricane Plan", "Alpha"), titles(db.getAllListsCursorInSortedOrder()));
        db.updateMyListsSortType(Constants.SETTINGS_VALUE_SORT_ASC);
        assertEquals(Arrays.asList("Alpha", "Help", "Hurricane Plan"), listTitles(db.getAllLists()));
        db.updateMyListsSortType(Constants.SETTINGS_VALUE_SORT_DESC);
        assertEquals(Arrays.asList("Hurricane Plan", "Help", "Alpha"), listTitles(db.getAllLists()));
    }

    @Test
    public void allItemsAreCheckedUncheckedAndCleared() {
        list = newList("Trip");
        gear = db.addNewCategory(list, "Gear");
        String food = db.addNewCategory(list, "Food");
        long tent = item("Tent", gear);
        item("Rope", gear);
        long rice = item("Rice", food);

        db.checkAllItems(gear);
        // Checking one category leaves Food's Rice, so the list still counts one unchecked item.
        assertEquals(0, db.getNumberOfUnCheckedItems(gear));
        assertEquals(1, db.getNumberOfUnCheckedItemsInMyList(list));
        db.unCheckAllItems(gear);
        assertEquals(2, db.getNumberOfUnCheckedItems(gear));
        // List-wide calls reach every category: 0 unchecked, then all 3.
        db.checkAllItemsInList(list);
        assertEquals(0, db.getTotalNumberOfUnCheckedItemsInList(list));
        db.unCheckAllItemsInList(list);
        assertEquals(3, db.getTotalNumberOfUnCheckedItemsInList(list));

        db.updateItemStatus(tent, Constants.LIST_ITEM_CHECKED);
        db.updateItemStatus(rice, Constants.LIST_ITEM_CHECKED);
        // Only Gear's checked Tent goes; checked Rice in Food waits until the category is null.
        db.deleteAllCheckedItems(list, gear);
        assertEquals(Arrays.asList("Rope"), items(gear));
        assertEquals(1, db.getNumberOfItems(food));
        db.deleteAllCheckedItems(list, null);
        assertEquals(0, db.getNumberOfItems(food));
        // Cleared items stay as rows marked STATUS_DELETED, with the status delta of the clearing
        // change.
        assertEquals(Constants.STATUS_DELETED, db.getItem(rice).getStatus());
        assertEquals(latestDelta(list), db.getItem(rice).getStatusDelta());
    }

    @Test
    public void checkingOrClearingNothingNewUsesNoDelta() {
        list = newList("Trip");
        gear = db.addNewCategory(list, "Gear");
        item("Tent", gear);
        db.checkAllItems(gear);
        // Taken after the first check; of the calls that follow only the first clear changes
        // anything, deleting Tent, so the delta rises by exactly one.
        long delta = latestDelta(list);
        db.checkAllItems(gear);
        db.checkAllItemsInList(list);
        db.deleteAllCheckedItems(list, gear);
        db.deleteAllCheckedItems(list, gear);
        assertEquals(delta + 1, latestDelta(list));
    }

    @Test
    public void clearingWithNoListOrCategoryClearsEveryList() {
        String hurricane = db.getMyListsLinkId("Hurricane Plan");
        String help = db.getMyListsLinkId("Help");
        int hurricaneItems = db.getTotalNumberOfItemsInList(hurricane);
        int helpItems = db.getTotalNumberOfItemsInList(help);
        // Null list and category clear every list; a fresh Hurricane Plan holds three checked
        // items and Help one.
        db.deleteAllCheckedItems(null, null);
        assertEquals(hurricaneItems - 3, db.getTotalNumberOfItemsInList(hurricane));
        assertEquals(helpItems - 1, db.getTotalNumberOfItemsInList(help));
        assertEquals(2, latestDelta(hurricane));
    }

    @Test
    public void listsCategoriesAndItemsAreReordered() {
        list = newList("Trip");
        long tripId = db.getMyList(list).getId();
        // Trip is third, so moving it up returns its new 1-based position, 2.
        assertEquals(2, db.moveUpMyList(tripId));
        assertEquals(Arrays.asList("Help", "Trip", "Hurricane Plan"), listTitles(db.getAllLists()));

        String a = db.addNewCategory(list, "A");
        db.addNewCategory(list, "B");
        String c = db.addNewCategory(list, "C");
        // C moves from third to second (A, C, B); moving A down then gives C, A, B.
        assertEquals(2, db.moveUpCategory(db.getCategory(c).getId()));
        db.moveDownCategory(db.getCategory(a).getId());
        assertEquals(Arrays.asList("C", "A", "B"), titles(db.getAllCategoriesCursorInSortedOrder(list)));

        long x = item("x", a);
        long y = item("y", a);
        long z = item("z", a);
        // Swaps x with y, the next item.
        db.moveDownItemList(x);
        assertEquals(Arrays.asList("y", "x", "z"), items(a));

        // Maps numeric id, cast to int, to the new position; the changed item's order delta is the
        // list's latest delta.
        Map<Integer, Integer> order = new HashMap<Integer, Integer>();
        order.put((int) z, 1);
        order.put((int) y, 2);
        order.put((int) x, 3);
        assertEquals(true, db.updateOrderForAllItems(order));
        assertEquals(Arrays.asList("z", "y", "x"), items(a));
        ItemList moved = db.getItem(z);
        assertEquals(latestDelta(list), moved.getOrderDelta());

        order.clear();
        // Only rows in the map change; B, left out, keeps its stored order.
        order.put((int) db.getCategory(a).getId(), 1);
        order.put((int) db.getCategory(c).getId(), 3);
        db.updateOrderForAllCategories(order);
        assertEquals(Arrays.asList("A", "B", "C"), titles(db.getAllCategoriesCursorInSortedOrder(list)));

        order.clear();
        order.put((int) tripId, 1);
        order.put((int) db.getMyList(db.getMyListsLinkId("Help")).getId(), 2);
        db.updateOrderForAllMyLists(order);
        assertEquals(Arrays.asList("Trip", "Help", "Hurricane Plan"), listTitles(db.getAllLists()));
        // List positions are written to this account's hpln_user_list row, read back as text.
        assertEquals("1", sql(context, "SELECT UL_ORDER FROM hpln_user_list WHERE ML_ID = ?", list).get(0));
    }

    @Test
    public void movesStopAtTheEndsAndSkipDeletedNeighbours() {
        // Help is first, so moving up returns -1 and nothing changes.
        assertEquals(-1, db.moveUpMyList(db.getMyList(db.getMyListsLinkId("Help")).getId()));
        list = newList("Trip");
        String a = db.addNewCategory(list, "A");
        String b = db.addNewCategory(list, "B");
        String c = db.addNewCategory(list, "C");
        long delta = latestDelta(list);
        assertEquals(-1, db.moveUpCategory(db.getCategory(a).getId()));
        db.moveDownCategory(db.getCategory(c).getId());
        long x = item("x", a);
        db.moveDownItemList(x);
        // Moves at the ends change nothing and use no delta; the one delta comes from adding x,
        // whose move down is also a no-op as the only item.
        assertEquals(delta + 1, latestDelta(list));
        assertEquals(Arrays.asList("A", "B", "C"), titles(db.getAllCategoriesCursorInSortedOrder(list)));

        // With B deleted, C's move up skips it and lands first, returning 1.
        db.deleteCategory(db.getCategory(b).getId(), b);
        assertEquals(1, db.moveUpCategory(db.getCategory(c).getId()));
        assertEquals(Arrays.asList("C", "A"), titles(db.getAllCategoriesCursorInSortedOrder(list)));
    }
}
