package com.solsavio.hurricaneplannerfrgoog.model;

/**
 * A list marked for copy or move.
 */
public class PasteableList extends IPasteable {
}
