/*
 * Callback for the two buttons of a CustomDialog, passing the dialog, its checkbox state and the
 * entered text.
 */
package com.obderia.aom.listener;

import com.obderia.aom.util.CustomDialog;

public interface OnButtonClickListener {
	void onLeftButtonClick(CustomDialog dialog, boolean isChecked, String inputText);
	void onRightButtonClick(CustomDialog dialog, boolean isChecked, String inputText);
}
