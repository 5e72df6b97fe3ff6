/*
 * Outermost object of the sync payload, turning the whole list tree to and from a JSON string by
 * handing each lists entry to ListDto. Checked JSONExceptions are converted to
 * IllegalStateException on output and to IllegalArgumentException on input, so callers only meet
 * unchecked errors.
 */
package com.solsavio.hurricaneplannerfrgoog.dto;

import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The root of a sync payload: the overall sync status and the lists. toJson writes the whole tree
 * under the Constants.JSON_* keys, leaving null values out; fromJson reads such a tree back, an
 * absent key giving null.
 */
public class SyncDto {
    /**
     * Has a getter but no setter, so it is set only by fromJson; toJson writes it back out.
     */
    private String syncStatus;
    private List<ListDto> myLists;

    public String getSyncStatus() {
        return syncStatus;
    }

    public List<ListDto> getMyLists() {
        return myLists;
    }

    public void setMyLists(List<ListDto> myLists) {
        this.myLists = myLists;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(Constants.JSON_SYNC_STATUS, syncStatus);
            if (myLists != null) {
                JSONArray array = new JSONArray();
                for (ListDto each : myLists) {
                    array.put(each.toJson());
                }
                json.put(Constants.JSON_KEY_LISTS, array);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws IllegalArgumentException when the content is not such a JSON tree.
     */
    public void fromJson(String content) {
        try {
            // Content that is not a JSON object, such as a bare array, fails here. A failure later
            // in the loop leaves syncStatus already replaced and myLists partly filled.
            JSONObject json = new JSONObject(content);
            syncStatus = json.optString(Constants.JSON_SYNC_STATUS, null);
            JSONArray array = json.optJSONArray(Constants.JSON_KEY_LISTS);
            // Cleared before the array is read, so reusing one SyncDto for a payload without lists
            // does not keep the previous lists.
            myLists = null;
            if (array != null) {
                myLists = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    myLists.add(ListDto.fromJson(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
