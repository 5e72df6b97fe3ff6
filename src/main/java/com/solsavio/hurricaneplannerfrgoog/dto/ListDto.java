/*
 * Carries one list and its changed children through the sync payload. Scalar values are strings
 * under Constants.JSON_KEY_* names, and the categories, items and userLists arrays are handled by
 * each child DTO's toJson and fromJson. The sync bookkeeping fields split by direction: the two
 * client deltas have setters only, while the synced delta, server delta and sync status have
 * getters only and get values solely through fromJson. SyncDto calls toJson and fromJson for each
 * entry of its lists array.
 */
package com.solsavio.hurricaneplannerfrgoog.dto;

import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list in a sync payload, with its changed categories, items and shares. Every value is text;
 * a null one is left out of the JSON.
 */
public class ListDto {
    private String listGuid;
    private String title;
    private String titleLmd;
    private String status;
    private String statusLmd;
    /**
     * Outbound: settable and written by toJson, but with no getter.
     */
    private String clientsClientDeltaSentToServer;
    private String clientsServerDeltaBeforeSync;
    /**
     * Inbound: filled only by fromJson and read through getters. toJson still writes them, so an
     * object that is parsed and then written again carries them along.
     */
    private String clientDeltaSyncedWithServer;
    private String serverDeltaAfterSync;
    /**
     * The list's own sync status, separate from SyncDto's overall one and written under
     * JSON_KEY_LIST_SYNC_STATUS.
     */
    private String syncStatus;
    /**
     * Held by reference: the setters store the caller's list itself, so later changes to that list
     * show up in the next toJson.
     */
    private List<CategoryDto> categories;
    private List<ItemDto> items;
    private List<UserListDto> userLists;

    public String getListGuid() {
        return listGuid;
    }

    public void setListGuid(String listGuid) {
        this.listGuid = listGuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleLmd() {
        return titleLmd;
    }

    public void setTitleLmd(String titleLmd) {
        this.titleLmd = titleLmd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusLmd() {
        return statusLmd;
    }

    public void setStatusLmd(String statusLmd) {
        this.statusLmd = statusLmd;
    }

    public void setClientsClientDeltaSentToServer(String clientsClientDeltaSentToServer) {
        this.clientsClientDeltaSentToServer = clientsClientDeltaSentToServer;
    }

    public void setClientsServerDeltaBeforeSync(String clientsServerDeltaBeforeSync) {
        this.clientsServerDeltaBeforeSync = clientsServerDeltaBeforeSync;
    }

    public String getClientDeltaSyncedWithServer() {
        return clientDeltaSyncedWithServer;
    }

    public String getServerDeltaAfterSync() {
        return serverDeltaAfterSync;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public List<CategoryDto> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDto> categories) {
        this.categories = categories;
    }

    public List<ItemDto> getItems() {
        return items;
    }

    public void setItems(List<ItemDto> items) {
        this.items = items;
    }

    public List<UserListDto> getUserLists() {
        return userLists;
    }

    public void setUserLists(List<UserListDto> userLists) {
        this.userLists = userLists;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(Constants.JSON_KEY_LIST_GUID, listGuid);
        json.put(Constants.JSON_KEY_LIST_TITLE, title);
        json.put(Constants.JSON_KEY_LIST_TITLE_LMD, titleLmd);
        json.put(Constants.JSON_KEY_LIST_STATUS, status);
        json.put(Constants.JSON_KEY_LIST_STATUS_LMD, statusLmd);
        json.put(Constants.JSON_KEY_CLIENT_DELTA_SENT_TO_SERVER, clientsClientDeltaSentToServer);
        json.put(Constants.JSON_KEY_CLIENT_SERVER_DELTA_BEFORE_SYNC, clientsServerDeltaBeforeSync);
        json.put(Constants.JSON_KEY_CLIENT_DELTA_SYNCED_WITH_SERVER, clientDeltaSyncedWithServer);
        json.put(Constants.JSON_KEY_SERVER_DELTA_AFTER_SYNC, serverDeltaAfterSync);
        json.put(Constants.JSON_KEY_LIST_SYNC_STATUS, syncStatus);
        // The null check keeps an unset list out of the output, while an empty list still writes
        // an empty array under the key.
        if (categories != null) {
            JSONArray array = new JSONArray();
            for (CategoryDto each : categories) {
                // A JSONException from one child's toJson propagates and aborts the whole list.
                array.put(each.toJson());
            }
            json.put(Constants.JSON_KEY_CATEGORIES, array);
        }
        if (items != null) {
            JSONArray array = new JSONArray();
            for (ItemDto each : items) {
                array.put(each.toJson());
            }
            json.put(Constants.JSON_KEY_ITEMS, array);
        }
        if (userLists != null) {
            JSONArray array = new JSONArray();
            for (UserListDto each : userLists) {
                array.put(each.toJson());
            }
            json.put(Constants.JSON_KEY_USER_LISTS, array);
        }
        return json;
    }

    static ListDto fromJson(JSONObject json) throws JSONException {
        ListDto dto = new ListDto();
        dto.listGuid = json.optString(Constants.JSON_KEY_LIST_GUID, null);
        dto.title = json.optString(Constants.JSON_KEY_LIST_TITLE, null);
        dto.titleLmd = json.optString(Constants.JSON_KEY_LIST_TITLE_LMD, null);
        dto.status = json.optString(Constants.JSON_KEY_LIST_STATUS, null);
        dto.statusLmd = json.optString(Constants.JSON_KEY_LIST_STATUS_LMD, null);
        dto.clientsClientDeltaSentToServer = json.optString(Constants.JSON_KEY_CLIENT_DELTA_SENT_TO_SERVER, null);
        dto.clientsServerDeltaBeforeSync = json.optString(Constants.JSON_KEY_CLIENT_SERVER_DELTA_BEFORE_SYNC, null);
        dto.clientDeltaSyncedWithServer = json.optString(Constants.JSON_KEY_CLIENT_DELTA_SYNCED_WITH_SERVER, null);
        dto.serverDeltaAfterSync = json.optString(Constants.JSON_KEY_SERVER_DELTA_AFTER_SYNC, null);
        dto.syncStatus = json.optString(Constants.JSON_KEY_LIST_SYNC_STATUS, null);
        // optJSONArray returns null when the key is missing or not an array, which leaves
        // categories null instead of empty.
        JSONArray categoriesArray = json.optJSONArray(Constants.JSON_KEY_CATEGORIES);
        if (categoriesArray != null) {
            dto.categories = new ArrayList<>();
            for (int i = 0; i < categoriesArray.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object. That ends
                // parsing of this list, and SyncDto.fromJson turns it into an
                // IllegalArgumentException.
                dto.categories.add(CategoryDto.fromJson(categoriesArray.getJSONObject(i)));
            }
        }
        JSONArray itemsArray = json.optJSONArray(Constants.JSON_KEY_ITEMS);
        if (itemsArray != null) {
            dto.items = new ArrayList<>();
            for (int i = 0; i < itemsArray.length(); i++) {
                dto.items.add(ItemDto.fromJson(itemsArray.getJSONObject(i)));
            }
        }
        JSONArray userListsArray = json.optJSONArray(Constants.JSON_KEY_USER_LISTS);
        if (userListsArray != null) {
            dto.userLists = new ArrayList<>();
            for (int i = 0; i < userListsArray.length(); i++) {
                // Shares are parsed last, in the same way. A failure here discards the categories
                // and items already read, since dto is never returned.
                dto.userLists.add(UserListDto.fromJson(userListsArray.getJSONObject(i)));
            }
        }
        return dto;
    }
}
