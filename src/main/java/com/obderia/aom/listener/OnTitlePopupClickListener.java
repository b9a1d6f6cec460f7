/*
 * Callback reporting the index and title of the entry picked in a title popup.
 */
package com.obderia.aom.listener;

public interface OnTitlePopupClickListener {
	void onTitlePopupClick(int index, String title);
}
