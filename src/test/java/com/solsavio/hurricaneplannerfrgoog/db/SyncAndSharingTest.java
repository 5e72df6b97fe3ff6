/*
 * Tests the cloud side of DBHelper: account and share records, the JSON payload built from local
 * changes, and how server replies are applied. Each test starts with list Trip holding category
 * Gear and item Tent with quantity 2, which used deltas 1 to 3. sent reads an outgoing payload
 * back by picking the list object whose C key equals a given link id. reply builds a server reply
 * as a JSON string and feeds it to applyCloudSyncChanges, whose single consolidated status the
 * tests compare.
 */
package com.solsavio.hurricaneplannerfrgoog.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import com.solsavio.hurricaneplannerfrgoog.model.ItemList;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Cloud account and sharing; sync out and back in. */
public class SyncAndSharingTest extends DbTestBase {
    private static final float NONE = Constants.NO_EXISTING_VALUE;
    private String trip;
    private String gear;
    private long tent;

    @Before
    public void trip() {
        trip = newList("Trip");
        gear = db.addNewCategory(trip, "Gear");
        tent = db.addNewItem("Tent", gear, trip, null, 2f, NONE, null);
    }

    /**
     * Calls getSyncableContent on every use, and each call also records the delta that was sent.
     * Returns null if the list isn't in the payload.
     */
    private JSONObject sent(String listLinkId) throws JSONException {
        JSONArray lists = new JSONObject(db.getSyncableContent()).getJSONArray("B");
        for (int i = 0; i < lists.length(); i++) {
            if (listLinkId.equals(lists.getJSONObject(i).getString("C"))) {
                return lists.getJSONObject(i);
            }
        }
        return null;
    }

    private String column(String table, String column, String where, Object arg) {
        // The table, column and condition are pasted straight into the SQL text; only arg is
        // bound.
        return sql(context, "SELECT " + column + " FROM " + table + " WHERE " + where, arg).get(0);
    }

    /** A server reply with status 55 holding the given list objects. */
    private int reply(String... lists) {
        // The list objects are joined with commas inside the B array; with no arguments the array
        // is empty.
        return db.applyCloudSyncChanges("{\"A\":\"55\",\"B\":[" + String.join(",", lists) + "]}");
    }

    @Test
    public void accountIsSetAndListsAreSharedAndUnshared() {
        assertEquals(Constants.CLOUD_SYNC_NOT_INITIALIZED, db.getCloudSyncStatus());
        db.updateUsernamePassword("me@example.com", "pw");
        // Setting a username and password moves the sync status from not initialised to
        // initialised.
        assertEquals(Constants.CLOUD_SYNC_INITIALIZED, db.getCloudSyncStatus());
        assertEquals("me@example.com", db.getUsername());
        db.updateCloudPassword("pw2");
        assertEquals("pw2", db.getCloudPassword());
        assertTrue(db.amIListOwner(trip));
        assertFalse(db.isListShared(trip));

        db.addNewUserList("friend@example.com", trip);
        assertTrue(db.isListShared(trip));
        // Adding a share counts as a list change and takes delta 4.
        assertEquals(4, latestDelta(trip));
        db.deleteUserShare("friend@example.com", trip);
        assertFalse(db.isListShared(trip));
        db.addNewUserList("friend@example.com", trip);
        assertTrue(db.isListShared(trip));
        // Re-adding the same user after removing the share still leaves only one row for that
        // email.
        assertEquals("1", column("hpln_user_list", "COUNT(*)", "UL_EMAIL_ID = ?", "friend@example.com"));

        // Removing your own share hides the list at once. purgeNotSharedLists then deletes its
        // rows, so getMyList returns null and hpln_list holds nothing for it.
        db.deleteMyUserShare("me@example.com", trip);
        assertEquals(Arrays.asList("Help", "Hurricane Plan"), listTitles(db.getAllLists()));
        assertTrue(db.purgeNotSharedLists() > 0);
        assertNull(db.getMyList(trip));
        assertEquals("0", column("hpln_list", "COUNT(*)", "ML_ID = ?", trip));
    }

    @Test
    public void changedListIsSentWithItsCategoriesItemsAndShares() throws JSONException {
        JSONObject list = sent(trip);
        assertEquals("Trip", list.getString("H"));
        assertEquals("1", list.getString("L"));
        // D carries the list's latest delta, 3.
        assertEquals("3", list.getString("D"));
        assertEquals("0", list.getString("E"));
        JSONObject category = list.getJSONArray("N").getJSONObject(0);
        assertEquals(gear, category.getString("Q"));
        assertEquals("Gear", category.getString("S"));
        assertEquals("1", category.getString("U"));
        JSONObject item = list.getJSONArray("O").getJSONObject(0);
        assertEquals(db.getItem(tent).getItemId(), item.getString("Y"));
        assertEquals(gear, item.getString("Q"));
        assertEquals("Tent", item.getString("AA"));
        assertEquals("2.0", item.getString("AG"));
        assertEquals("0", item.getString("AT"));
        JSONObject share = list.getJSONArray("P").getJSONObject(0);
        assertEquals("TEMP", share.getString("AO"));
        assertEquals("3", share.getString("J"));
        assertEquals("1", share.getString("AP"));
        // Building the payload stores the latest delta, 3, as the delta sent to the server.
        assertEquals("3", column("hpln_my_lists", "ML_CLIENT_DELTA_SENT_SERVER", "ML_ID = ?", trip));
    }

    @Test
    public void onlyWhatChangedSinceTheSyncedDeltaIsSent() throws JSONException {
        // A reply with F set to 3 marks everything up to delta 3 as synced. The next payload then
        // carries only the list's C, with no title, categories or delta.
        assertEquals(Constants.SYNC_RESPONSE_SUCCESS, reply("{\"C\":\"" + trip + "\",\"DD\":\"55\",\"F\":\"3\"}"));
        JSONObject list = sent(trip);
        assertEquals(trip, list.getString("C"));
        assertFalse(list.has("H"));
        assertFalse(list.has("N"));
        assertFalse(list.has("D"));

        // Checking Tent takes delta 4. Only the item's state goes out, without its title, together
        // with the new delta.
        db.updateItemStatus(tent, Constants.LIST_ITEM_CHECKED);
        list = sent(trip);
        assertFalse(list.has("N"));
        JSONObject item = list.getJSONArray("O").getJSONObject(0);
        assertEquals("1", item.getString("AT"));
        assertFalse(item.has("AA"));
        assertEquals("4", list.getString("D"));
    }

    @Test
    public void serverReplyIsApplied() {
        // A modified time one second ahead, so every value in the reply is newer than the local
        // one.
        long lmd = System.currentTimeMillis() + 1000;
        int status = reply("{\"C\":\"" + trip + "\",\"DD\":\"55\",\"F\":\"3\",\"G\":\"9\",\"H\":\"Road trip\",\"I\":\"" + lmd + "\","
                + "\"N\":[{\"Q\":\"cat-new\",\"R\":\"" + lmd + "\",\"S\":\"Snacks\",\"T\":\"" + lmd + "\",\"U\":\"2\",\"V\":\""
                + lmd + "\",\"W\":\"1\",\"X\":\"" + lmd + "\"}],"
                + "\"O\":[{\"Y\":\"item-new\",\"Q\":\"cat-new\",\"Z\":\"" + lmd + "\",\"R\":\"" + lmd + "\",\"AA\":\"Chips\",\"AB\":\""
                + lmd + "\",\"AC\":\"1\",\"AD\":\"" + lmd + "\",\"AM\":\"1\",\"AN\":\"" + lmd + "\",\"AT\":\"0\",\"AU\":\"" + lmd
                + "\"}]}");

        // The reply renames the list and adds a category. It also adds an item that takes its list
        // from the enclosing C. Its G value, 9, is stored as the list's server delta.
        assertEquals(Constants.SYNC_RESPONSE_SUCCESS, status);
        assertEquals("Road trip", db.getListName(trip));
        assertEquals(Arrays.asList("Gear", "Snacks"), titles(db.getAllCategoriesCursorInSortedOrder(trip)));
        ItemList chips = db.getAllItems("cat-new").get(0);
        assertEquals("Chips", chips.getTitle());
        assertEquals(trip, chips.getMyListsLinkId());
        assertEquals("9", column("hpln_my_lists", "ML_SERVER_DELTA", "ML_ID = ?", trip));
        assertEquals(3, db.getMyList(trip).getTitleDelta());
    }

    @Test
    public void replyWithAFailedStatusWritesNothing() {
        int status = db.applyCloudSyncChanges("{\"A\":\"52\",\"B\":[{\"C\":\"" + trip + "\",\"DD\":\"55\",\"H\":\"X\",\"I\":\""
                + (System.currentTimeMillis() + 1000) + "\"}]}");
        // With a failed top-level status, none of the listed changes are applied and that status
        // is returned.
        assertEquals(Constants.SYNC_RESPONSE_SERVER_VERSION_MISMATCH, status);
        assertEquals("Trip", db.getListName(trip));
    }

    @Test
    public void onlyAStrictlyNewerServerValueWins() {
        String itemGuid = db.getItem(tent).getItemId();
        long lmd = db.getItem(tent).getTitleLmd();
        String item = "{\"C\":\"" + trip + "\",\"DD\":\"55\",\"O\":[{\"Y\":\"" + itemGuid + "\",\"AA\":\"%s\",\"AB\":\"%d\"}]}";
        // A server value replaces the local one only when its modified time is strictly later. One
        // millisecond earlier, or the same time, leaves Tent in place. One millisecond later wins,
        // and that time is stored with the new title.
        reply(String.format(item, "Older", lmd - 1));
        reply(String.format(item, "Same", lmd));
        assertEquals("Tent", db.getItem(tent).getTitle());
        reply(String.format(item, "Newer", lmd + 1));
        assertEquals("Newer", db.getItem(tent).getTitle());
        assertEquals(lmd + 1, db.getItem(tent).getTitleLmd());
    }

    @Test
    public void listStatusesAreConsolidated() {
        String camp = newList("Camp");
        String ok = "{\"C\":\"" + trip + "\",\"DD\":\"55\"}";
        String locked = "{\"C\":\"" + trip + "\",\"DD\":\"51\"}";
        String mismatch = "{\"C\":\"" + camp + "\",\"DD\":\"52\"}";
        String clientFailure = "{\"C\":\"" + camp + "\",\"DD\":\"58\"}";
        // Per-list statuses are merged into one result: locked outranks success, version mismatch
        // outranks locked, and client failure outranks mismatch.
        assertEquals(Constants.SYNC_RESPONSE_LIST_LOCKED, reply(ok, locked, ok));
        assertEquals(Constants.SYNC_RESPONSE_SERVER_VERSION_MISMATCH, reply(locked, mismatch, locked));
        assertEquals(Constants.SYNC_RESPONSE_CLIENT_INTERNAL_FAILURE, reply(mismatch, clientFailure));

        long lmd = System.currentTimeMillis() + 1000;
        String broken = "{\"C\":\"" + trip + "\",\"DD\":\"55\",\"H\":\"Broken\",\"I\":\"" + lmd
                + "\",\"N\":[{\"Q\":\"cat-x\",\"U\":\"first\",\"V\":\"" + lmd + "\"}]}";
        String renamed = "{\"C\":\"" + camp + "\",\"DD\":\"55\",\"H\":\"Base camp\",\"I\":\"" + lmd + "\"}";
        // Trip's category has a non-numeric order, so Trip's whole update, rename included, is
        // dropped and the failure status is returned. Camp's rename in the same reply is still
        // applied.
        assertEquals(Constants.SYNC_RESPONSE_LIST_SYNC_FAILURE, reply(broken, renamed));
        assertEquals("Trip", db.getListName(trip));
        assertEquals("Base camp", db.getListName(camp));
    }

    @Test
    public void newListFromTheServerIsAddedAndARemovedOwnShareIsPurged() {
        long lmd = System.currentTimeMillis();
        reply("{\"C\":\"server-list\",\"DD\":\"55\",\"G\":\"4\",\"H\":\"Shared\",\"I\":\"" + lmd + "\",\"L\":\"1\",\"M\":\"" + lmd
                + "\",\"P\":[{\"AO\":\"TEMP\",\"J\":\"7\",\"K\":\"" + lmd + "\",\"AP\":\"2\",\"AQ\":\"" + lmd
                + "\",\"AR\":\"1\",\"AS\":\"" + lmd + "\"}]}");
        // A list link id not held locally is created from the reply. It takes 7 from its share
        // entry as its order, which places it after Trip.
        assertEquals(Arrays.asList("Help", "Hurricane Plan", "Trip", "Shared"), listTitles(db.getAllLists()));
        assertEquals(7, db.getMyList("server-list").getOrder());
        assertFalse(db.amIListOwner("server-list"));

        // A later reply that sets AR to 2 on the TEMP share entry purges the list and its share
        // rows as it is applied.
        reply("{\"C\":\"server-list\",\"DD\":\"55\",\"P\":[{\"AO\":\"TEMP\",\"AR\":\"2\"}]}");
        assertNull(db.getMyList("server-list"));
        assertEquals("0", column("hpln_user_list", "COUNT(*)", "ML_ID = ?", "server-list"));
    }
}
