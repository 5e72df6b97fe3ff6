package com.solsavio.hurricaneplannerfrgoog.model;

/**
 * An item marked for copy or move.
 */
public class PasteableItem extends IPasteable {
}
