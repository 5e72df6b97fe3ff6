/*
 * Carries one account's entry in a list's userLists array: the emailId plus four values,
 * sortOrder, ownerStatus, status and appId, each paired with an ...Lmd string. toJson and fromJson
 * map them one-to-one onto Constants.JSON_KEY_* names, and ListDto calls them for each array
 * element.
 */
package com.solsavio.hurricaneplannerfrgoog.dto;

import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A share of a list with one account in a sync payload. Every value is text; a null one is left
 * out of the JSON.
 */
public class UserListDto {
    /**
     * emailId is the one value without an Lmd companion.
     */
    private String emailId;
    /**
     * Written under the list sort-order keys, JSON_KEY_LIST_SORT_ORDER and its LMD key, not under
     * a user-list key.
     */
    private String sortOrder;
    private String sortOrderLmd;
    /**
     * ownerStatus and status are separate values with separate Lmds. status uses
     * JSON_KEY_USER_LIST_STATUS, not the list's own status key.
     */
    private String ownerStatus;
    private String ownerStatusLmd;
    private String status;
    private String statusLmd;
    private String appId;
    private String appIdLmd;

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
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

    public String getOwnerStatus() {
        return ownerStatus;
    }

    public void setOwnerStatus(String ownerStatus) {
        this.ownerStatus = ownerStatus;
    }

    public String getOwnerStatusLmd() {
        return ownerStatusLmd;
    }

    public void setOwnerStatusLmd(String ownerStatusLmd) {
        this.ownerStatusLmd = ownerStatusLmd;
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

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppIdLmd() {
        return appIdLmd;
    }

    public void setAppIdLmd(String appIdLmd) {
        this.appIdLmd = appIdLmd;
    }

    /**
     * JSONObject.put drops null fields, so an entry with only emailId set becomes a one-key
     * object.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(Constants.JSON_KEY_EMAIL_ID, emailId);
        json.put(Constants.JSON_KEY_LIST_SORT_ORDER, sortOrder);
        json.put(Constants.JSON_KEY_LIST_SORT_ORDER_LMD, sortOrderLmd);
        json.put(Constants.JSON_KEY_OWNER_STATUS, ownerStatus);
        json.put(Constants.JSON_KEY_OWNER_STATUS_LMD, ownerStatusLmd);
        json.put(Constants.JSON_KEY_USER_LIST_STATUS, status);
        json.put(Constants.JSON_KEY_USER_LIST_STATUS_LMD, statusLmd);
        json.put(Constants.JSON_KEY_APP_ID, appId);
        json.put(Constants.JSON_KEY_APP_ID_LMD, appIdLmd);
        return json;
    }

    /**
     * Missing keys give null, and present values come back as text, for example a numeric sort
     * order 2 as "2".
     */
    static UserListDto fromJson(JSONObject json) {
        UserListDto dto = new UserListDto();
        // An entry without the email key still yields a UserListDto with emailId null; nothing
        // here rejects it.
        dto.emailId = json.optString(Constants.JSON_KEY_EMAIL_ID, null);
        dto.sortOrder = json.optString(Constants.JSON_KEY_LIST_SORT_ORDER, null);
        dto.sortOrderLmd = json.optString(Constants.JSON_KEY_LIST_SORT_ORDER_LMD, null);
        dto.ownerStatus = json.optString(Constants.JSON_KEY_OWNER_STATUS, null);
        dto.ownerStatusLmd = json.optString(Constants.JSON_KEY_OWNER_STATUS_LMD, null);
        dto.status = json.optString(Constants.JSON_KEY_USER_LIST_STATUS, null);
        dto.statusLmd = json.optString(Constants.JSON_KEY_USER_LIST_STATUS_LMD, null);
        dto.appId = json.optString(Constants.JSON_KEY_APP_ID, null);
        dto.appIdLmd = json.optString(Constants.JSON_KEY_APP_ID_LMD, null);
        return dto;
    }
}
