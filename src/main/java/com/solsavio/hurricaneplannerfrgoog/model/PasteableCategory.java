package com.solsavio.hurricaneplannerfrgoog.model;

/**
 * A category marked for copy or move.
 */
public class PasteableCategory extends IPasteable {
}
