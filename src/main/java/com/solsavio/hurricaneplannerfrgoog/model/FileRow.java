/*
 * Plain holder for one exported row: a category and an item name, a checked flag, and the item's
 * notes, quantity and measurement.
 */
package com.solsavio.hurricaneplannerfrgoog.model;

/**
 * One row of an exported list: a category row carries only the category, an item row the item
 * and its details.
 */
public class FileRow {
    private String category;
    private String item;
    /**
     * Defaults are false, 0 and null until set. A category row, which sets only the category,
     * therefore reads as unchecked with quantity 0.
     */
    private boolean checked;
    private String notes;
    /**
     * Quantity and measurement amount are float, as in ItemList, so a value like 0.1 is stored
     * only approximately.
     */
    private float quantity;
    private float measurementAmount;
    private String measurementUnit;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public float getMeasurementAmount() {
        return measurementAmount;
    }

    public void setMeasurementAmount(float measurementAmount) {
        this.measurementAmount = measurementAmount;
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }
}
