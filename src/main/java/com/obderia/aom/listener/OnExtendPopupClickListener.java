/*
 * Callback for an extend popup: an item chosen by type, or its button with a cancel flag.
 */
package com.obderia.aom.listener;

import com.obderia.aom.define.AOMExtendPopupType;

public interface OnExtendPopupClickListener {
	void onExtendPopupClick(AOMExtendPopupType type);
	void onExtendPopupButtonClick(boolean isCancel);
}
