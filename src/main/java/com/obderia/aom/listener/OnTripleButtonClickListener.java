/*
 * Callback for the three buttons of a CustomDialogTriple. Each receives the dialog, its checkbox
 * state and the entered text, so the handler can read the input and close the dialog.
 */
package com.obderia.aom.listener;

import com.obderia.aom.util.CustomDialogTriple;

public interface OnTripleButtonClickListener {
	void onLeftButtonClick(CustomDialogTriple dialog, boolean isChecked, String inputText);
	void onMiddleButtonClick(CustomDialogTriple dialog, boolean isChecked, String inputText);
	void onRightButtonClick(CustomDialogTriple dialog, boolean isChecked, String inputText);
}
