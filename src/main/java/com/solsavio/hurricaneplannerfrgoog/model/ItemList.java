/*
 * Holds one item row in memory with typed values and no behavior. Apart from id and itemId, every
 * value comes as a triple of the value, a ...Delta long and an ...Lmd long. The triples cover the
 * category and myLists links, title, state, order, notes, quantity, measurement amount and unit,
 * and status. maxDelta is stored beside them, and nothing here derives it from the per-field
 * deltas or checks any value.
 */
package com.solsavio.hurricaneplannerfrgoog.model;

/**
 * An item of a category, as read from hpln_list.
 */
public class ItemList {
    /**
     * id and itemId are the only fields without Delta and Lmd companions; id is a long and itemId
     * a String.
     */
    private long id;
    private String itemId;
    /**
     * maxDelta is a plain stored value: setting a field Delta, say titleDelta to 7, leaves
     * maxDelta unchanged.
     */
    private long maxDelta;
    /**
     * The item links to its category and to its list by String ids, each with its own Delta and
     * Lmd, so the category link can change independently of the list link.
     */
    private String categoryLinkId;
    private long categoryLinkIdDelta;
    private long categoryLinkIdLmd;
    /**
     * myListsLinkId with its Delta and Lmd matches the same trio in Category.
     */
    private String myListsLinkId;
    private long myListsLinkIdDelta;
    private long myListsLinkIdLmd;
    /**
     * title, like notes, is a String with long Delta and Lmd. The Delta and Lmd of a text value
     * therefore hold numbers even when the value is null.
     */
    private String title;
    private long titleDelta;
    private long titleLmd;
    /**
     * state and status are separate int values with separate Delta and Lmd fields.
     */
    private int state;
    private long stateDelta;
    private long stateLmd;
    /**
     * order defaults to 0, like every primitive field, until set.
     */
    private int order;
    private long orderDelta;
    private long orderLmd;
    /**
     * notes and measurementUnit start null, not empty, until a setter runs.
     */
    private String notes;
    private long notesDelta;
    private long notesLmd;
    /**
     * quantity and measurementAmount are float, so decimal amounts such as 0.1 are held
     * approximately, to about seven significant digits.
     */
    private float quantity;
    private long quantityDelta;
    private long quantityLmd;
    /**
     * measurementAmount and measurementUnit are set separately, and nothing here requires a unit
     * when an amount is given.
     */
    private float measurementAmount;
    private long measurementAmountDelta;
    private long measurementAmountLmd;
    private String measurementUnit;
    private long measurementUnitDelta;
    private long measurementUnitLmd;
    private int status;
    private long statusDelta;
    /**
     * statusLmd, like every Lmd here, is a long rather than the string used by the sync DTOs.
     */
    private long statusLmd;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Returns maxDelta as it was set, not a maximum computed from the field deltas.
     */
    public long getMaxDelta() {
        return maxDelta;
    }

    public void setMaxDelta(long maxDelta) {
        this.maxDelta = maxDelta;
    }

    public String getCategoryLinkId() {
        return categoryLinkId;
    }

    public void setCategoryLinkId(String categoryLinkId) {
        this.categoryLinkId = categoryLinkId;
    }

    public long getCategoryLinkIdDelta() {
        return categoryLinkIdDelta;
    }

    public void setCategoryLinkIdDelta(long categoryLinkIdDelta) {
        this.categoryLinkIdDelta = categoryLinkIdDelta;
    }

    public long getCategoryLinkIdLmd() {
        return categoryLinkIdLmd;
    }

    public void setCategoryLinkIdLmd(long categoryLinkIdLmd) {
        this.categoryLinkIdLmd = categoryLinkIdLmd;
    }

    public String getMyListsLinkId() {
        return myListsLinkId;
    }

    public void setMyListsLinkId(String myListsLinkId) {
        this.myListsLinkId = myListsLinkId;
    }

    public long getMyListsLinkIdDelta() {
        return myListsLinkIdDelta;
    }

    public void setMyListsLinkIdDelta(long myListsLinkIdDelta) {
        this.myListsLinkIdDelta = myListsLinkIdDelta;
    }

    public long getMyListsLinkIdLmd() {
        return myListsLinkIdLmd;
    }

    public void setMyListsLinkIdLmd(long myListsLinkIdLmd) {
        this.myListsLinkIdLmd = myListsLinkIdLmd;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTitleDelta() {
        return titleDelta;
    }

    public void setTitleDelta(long titleDelta) {
        this.titleDelta = titleDelta;
    }

    public long getTitleLmd() {
        return titleLmd;
    }

    public void setTitleLmd(long titleLmd) {
        this.titleLmd = titleLmd;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getStateDelta() {
        return stateDelta;
    }

    public void setStateDelta(long stateDelta) {
        this.stateDelta = stateDelta;
    }

    public long getStateLmd() {
        return stateLmd;
    }

    public void setStateLmd(long stateLmd) {
        this.stateLmd = stateLmd;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getOrderDelta() {
        return orderDelta;
    }

    public void setOrderDelta(long orderDelta) {
        this.orderDelta = orderDelta;
    }

    public long getOrderLmd() {
        return orderLmd;
    }

    public void setOrderLmd(long orderLmd) {
        this.orderLmd = orderLmd;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getNotesDelta() {
        return notesDelta;
    }

    public void setNotesDelta(long notesDelta) {
        this.notesDelta = notesDelta;
    }

    public long getNotesLmd() {
        return notesLmd;
    }

    public void setNotesLmd(long notesLmd) {
        this.notesLmd = notesLmd;
    }

    /**
     * Returns the float as stored; any rounding happened when it was set.
     */
    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public long getQuantityDelta() {
        return quantityDelta;
    }

    public void setQuantityDelta(long quantityDelta) {
        this.quantityDelta = quantityDelta;
    }

    public long getQuantityLmd() {
        return quantityLmd;
    }

    public void setQuantityLmd(long quantityLmd) {
        this.quantityLmd = quantityLmd;
    }

    public float getMeasurementAmount() {
        return measurementAmount;
    }

    public void setMeasurementAmount(float measurementAmount) {
        this.measurementAmount = measurementAmount;
    }

    public long getMeasurementAmountDelta() {
        return measurementAmountDelta;
    }

    public void setMeasurementAmountDelta(long measurementAmountDelta) {
        this.measurementAmountDelta = measurementAmountDelta;
    }

    public long getMeasurementAmountLmd() {
        return measurementAmountLmd;
    }

    public void setMeasurementAmountLmd(long measurementAmountLmd) {
        this.measurementAmountLmd = measurementAmountLmd;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public long getMeasurementUnitDelta() {
        return measurementUnitDelta;
    }

    public void setMeasurementUnitDelta(long measurementUnitDelta) {
        this.measurementUnitDelta = measurementUnitDelta;
    }

    public long getMeasurementUnitLmd() {
        return measurementUnitLmd;
    }

    public void setMeasurementUnitLmd(long measurementUnitLmd) {
        this.measurementUnitLmd = measurementUnitLmd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStatusDelta() {
        return statusDelta;
    }

    public void setStatusDelta(long statusDelta) {
        this.statusDelta = statusDelta;
    }

    public long getStatusLmd() {
        return statusLmd;
    }

    public void setStatusLmd(long statusLmd) {
        this.statusLmd = statusLmd;
    }
}
