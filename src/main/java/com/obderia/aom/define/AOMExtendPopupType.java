/*
 * Values naming the four choices offered in the extend popup.
 */
package com.obderia.aom.define;

/**
 * Entries of the action bar's extend popup.
 */
public enum AOMExtendPopupType {
	Edit, Delete, Setting, Cancel
}
