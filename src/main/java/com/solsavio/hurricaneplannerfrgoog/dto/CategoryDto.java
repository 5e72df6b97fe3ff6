/*
 * Carries one category of a synced list as plain strings, each value paired with an ...Lmd string.
 * toJson and fromJson map the eight fields one-to-one onto Constants.JSON_KEY_* names. Both are
 * package-private and are called by ListDto for each entry of its categories array.
 */
package com.solsavio.hurricaneplannerfrgoog.dto;

import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category in a sync payload. Every value is text; a null one is left out of the JSON.
 */
public class CategoryDto {
    private String categoryGuid;
    /**
     * Only the Lmd of the list link is carried; the category's list is the ListDto whose
     * categories array holds it.
     */
    private String listGuidLmd;
    private String title;
    private String titleLmd;
    /**
     * Sort order is text here, so any number format is passed through unchecked.
     */
    private String sortOrder;
    private String sortOrderLmd;
    private String status;
    private String statusLmd;

    public String getCategoryGuid() {
        return categoryGuid;
    }

    public void setCategoryGuid(String categoryGuid) {
        this.categoryGuid = categoryGuid;
    }

    public String getListGuidLmd() {
        return listGuidLmd;
    }

    public void setListGuidLmd(String listGuidLmd) {
        this.listGuidLmd = listGuidLmd;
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

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortOrderLmd() {
        return sortOrderLmd;
    }

    public void setSortOrderLmd(String sortOrderLmd) {
        this.sortOrderLmd = sortOrderLmd;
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

    /**
     * JSONObject.put removes the key when given null, so fields left unset never appear in the
     * output.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(Constants.JSON_KEY_CATEGORY_GUID, categoryGuid);
        json.put(Constants.JSON_KEY_LIST_GUID_LMD, listGuidLmd);
        json.put(Constants.JSON_KEY_CATEGORY_TITLE, title);
        json.put(Constants.JSON_KEY_CATEGORY_TITLE_LMD, titleLmd);
        json.put(Constants.JSON_KEY_CATEGORY_SORT_ORDER, sortOrder);
        json.put(Constants.JSON_KEY_CATEGORY_SORT_ORDER_LMD, sortOrderLmd);
        json.put(Constants.JSON_KEY_CATEGORY_STATUS, status);
        json.put(Constants.JSON_KEY_CATEGORY_STATUS_LMD, statusLmd);
        return json;
    }

    /**
     * Reads the same keys toJson writes, so a round trip gives back the same field values.
     */
    static CategoryDto fromJson(JSONObject json) {
        CategoryDto dto = new CategoryDto();
        // optString with a null fallback gives null for an absent key and the text form of any
        // other value, for example a number 3 becomes "3".
        dto.categoryGuid = json.optString(Constants.JSON_KEY_CATEGORY_GUID, null);
        dto.listGuidLmd = json.optString(Constants.JSON_KEY_LIST_GUID_LMD, null);
        dto.title = json.optString(Constants.JSON_KEY_CATEGORY_TITLE, null);
        dto.titleLmd = json.optString(Constants.JSON_KEY_CATEGORY_TITLE_LMD, null);
        dto.sortOrder = json.optString(Constants.JSON_KEY_CATEGORY_SORT_ORDER, null);
        dto.sortOrderLmd = json.optString(Constants.JSON_KEY_CATEGORY_SORT_ORDER_LMD, null);
        dto.status = json.optString(Constants.JSON_KEY_CATEGORY_STATUS, null);
        dto.statusLmd = json.optString(Constants.JSON_KEY_CATEGORY_STATUS_LMD, null);
        return dto;
    }
}
