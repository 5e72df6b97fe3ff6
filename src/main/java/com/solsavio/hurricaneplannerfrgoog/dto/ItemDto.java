/*
 * Carries one item of a synced list between the app and the JSON sync payload, with all twenty
 * values held as strings. Every value except itemGuid has an ...Lmd companion, and the category
 * link has its own Lmd just as title or notes do. The list link has only its Lmd, the list being
 * the ListDto whose items array holds the item. toJson and fromJson map each field onto one
 * Constants.JSON_KEY_* name, and ListDto calls them for each array entry. Category link keys are
 * shared with CategoryDto, while the item's own values use JSON_KEY_ITEM_* keys.
 */
package com.solsavio.hurricaneplannerfrgoog.dto;

import com.solsavio.hurricaneplannerfrgoog.constants.Constants;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item in a sync payload. Every value is text; a null one is left out of the JSON.
 */
public class ItemDto {
    /**
     * itemGuid is the one value with no Lmd companion; it is written under JSON_KEY_ITEM_GUID.
     */
    private String itemGuid;
    /**
     * Written under the same key as CategoryDto's own categoryGuid.
     */
    private String categoryGuid;
    private String categoryGuidLmd;
    /**
     * Only the Lmd of the list link travels with the item.
     */
    private String listGuidLmd;
    private String title;
    private String titleLmd;
    private String sortOrder;
    private String sortOrderLmd;
    private String notes;
    private String notesLmd;
    /**
     * Quantity and measurement amount are text in this DTO, while ItemList holds them as float. A
     * value such as "2.5" passes through as written, with no conversion or check here.
     */
    private String quantity;
    private String quantityLmd;
    private String measurementAmount;
    private String measurementAmountLmd;
    private String measurementUnit;
    private String measurementUnitLmd;
    /**
     * status and state are separate values, each with its own Lmd, written under
     * JSON_KEY_ITEM_STATUS and JSON_KEY_ITEM_STATE.
     */
    private String status;
    private String statusLmd;
    private String state;
    private String stateLmd;

    public String getItemGuid() {
        return itemGuid;
    }

    public void setItemGuid(String itemGuid) {
        this.itemGuid = itemGuid;
    }

    public String getCategoryGuid() {
        return categoryGuid;
    }

    public void setCategoryGuid(String categoryGuid) {
        this.categoryGuid = categoryGuid;
    }

    /**
     * The category link's Lmd is separate from categoryGuid, so a change of category carries its
     * own Lmd.
     */
    public String getCategoryGuidLmd() {
        return categoryGuidLmd;
    }

    public void setCategoryGuidLmd(String categoryGuidLmd) {
        this.categoryGuidLmd = categoryGuidLmd;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNotesLmd() {
        return notesLmd;
    }

    public void setNotesLmd(String notesLmd) {
        this.notesLmd = notesLmd;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantityLmd() {
        return quantityLmd;
    }

    public void setQuantityLmd(String quantityLmd) {
        this.quantityLmd = quantityLmd;
    }

    public String getMeasurementAmount() {
        return measurementAmount;
    }

    public void setMeasurementAmount(String measurementAmount) {
        this.measurementAmount = measurementAmount;
    }

    public String getMeasurementAmountLmd() {
        return measurementAmountLmd;
    }

    public void setMeasurementAmountLmd(String measurementAmountLmd) {
        this.measurementAmountLmd = measurementAmountLmd;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public String getMeasurementUnitLmd() {
        return measurementUnitLmd;
    }

    public void setMeasurementUnitLmd(String measurementUnitLmd) {
        this.measurementUnitLmd = measurementUnitLmd;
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
     * state and status have separate accessors, and neither value is interpreted here.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateLmd() {
        return stateLmd;
    }

    public void setStateLmd(String stateLmd) {
        this.stateLmd = stateLmd;
    }

    /**
     * Builds one JSON object in field order, and JSONObject.put drops the key for a null value, so
     * only set fields are sent. Nothing is validated, so non-numeric text for quantity is sent as
     * is.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(Constants.JSON_KEY_ITEM_GUID, itemGuid);
        json.put(Constants.JSON_KEY_CATEGORY_GUID, categoryGuid);
        json.put(Constants.JSON_KEY_CATEGORY_GUID_LMD, categoryGuidLmd);
        json.put(Constants.JSON_KEY_LIST_GUID_LMD, listGuidLmd);
        json.put(Constants.JSON_KEY_ITEM_TITLE, title);
        json.put(Constants.JSON_KEY_ITEM_TITLE_LMD, titleLmd);
        json.put(Constants.JSON_KEY_ITEM_SORT_ORDER, sortOrder);
        json.put(Constants.JSON_KEY_ITEM_SORT_ORDER_LMD, sortOrderLmd);
        json.put(Constants.JSON_KEY_ITEM_NOTES, notes);
        json.put(Constants.JSON_KEY_ITEM_NOTES_LMD, notesLmd);
        json.put(Constants.JSON_KEY_ITEM_QUANTITY, quantity);
        json.put(Constants.JSON_KEY_ITEM_QUANTITY_LMD, quantityLmd);
        json.put(Constants.JSON_KEY_ITEM_MEASUREMENT_AMOUNT, measurementAmount);
        json.put(Constants.JSON_KEY_ITEM_MEASUREMENT_AMOUNT_LMD, measurementAmountLmd);
        json.put(Constants.JSON_KEY_ITEM_MEASUREMENT_UNIT, measurementUnit);
        json.put(Constants.JSON_KEY_ITEM_MEASUREMENT_UNIT_LMD, measurementUnitLmd);
        json.put(Constants.JSON_KEY_ITEM_STATUS, status);
        json.put(Constants.JSON_KEY_ITEM_STATUS_LMD, statusLmd);
        json.put(Constants.JSON_KEY_ITEM_STATE, state);
        json.put(Constants.JSON_KEY_ITEM_STATE_LMD, stateLmd);
        return json;
    }

    /**
     * Reads back exactly the keys toJson writes. A missing key leaves its field null rather than
     * empty, so an absent value stays distinct from a sent one.
     */
    static ItemDto fromJson(JSONObject json) {
        ItemDto dto = new ItemDto();
        // optString returns the null fallback only when the key is absent. A number or boolean
        // present under a key comes back as its text, for example true as "true".
        dto.itemGuid = json.optString(Constants.JSON_KEY_ITEM_GUID, null);
        dto.categoryGuid = json.optString(Constants.JSON_KEY_CATEGORY_GUID, null);
        dto.categoryGuidLmd = json.optString(Constants.JSON_KEY_CATEGORY_GUID_LMD, null);
        dto.listGuidLmd = json.optString(Constants.JSON_KEY_LIST_GUID_LMD, null);
        dto.title = json.optString(Constants.JSON_KEY_ITEM_TITLE, null);
        dto.titleLmd = json.optString(Constants.JSON_KEY_ITEM_TITLE_LMD, null);
        dto.sortOrder = json.optString(Constants.JSON_KEY_ITEM_SORT_ORDER, null);
        dto.sortOrderLmd = json.optString(Constants.JSON_KEY_ITEM_SORT_ORDER_LMD, null);
        dto.notes = json.optString(Constants.JSON_KEY_ITEM_NOTES, null);
        dto.notesLmd = json.optString(Constants.JSON_KEY_ITEM_NOTES_LMD, null);
        dto.quantity = json.optString(Constants.JSON_KEY_ITEM_QUANTITY, null);
        dto.quantityLmd = json.optString(Constants.JSON_KEY_ITEM_QUANTITY_LMD, null);
        dto.measurementAmount = json.optString(Constants.JSON_KEY_ITEM_MEASUREMENT_AMOUNT, null);
        dto.measurementAmountLmd = json.optString(Constants.JSON_KEY_ITEM_MEASUREMENT_AMOUNT_LMD, null);
        dto.measurementUnit = json.optString(Constants.JSON_KEY_ITEM_MEASUREMENT_UNIT, null);
        dto.measurementUnitLmd = json.optString(Constants.JSON_KEY_ITEM_MEASUREMENT_UNIT_LMD, null);
        dto.status = json.optString(Constants.JSON_KEY_ITEM_STATUS, null);
        dto.statusLmd = json.optString(Constants.JSON_KEY_ITEM_STATUS_LMD, null);
        dto.state = json.optString(Constants.JSON_KEY_ITEM_STATE, null);
        dto.stateLmd = json.optString(Constants.JSON_KEY_ITEM_STATE_LMD, null);
        return dto;
    }
}
