/*
 * Buttons of MainActivity's reentrance dialog: both dismiss it, and only the left one then calls
 * restartApp.
 */
package com.obderia.idle;

import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.util.CustomDialog;

/**
 * Left closes the app, right keeps it open.
 */
class ReentranceButtonListener implements OnButtonClickListener {
	final MainActivity activity;

	ReentranceButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeftButtonClick(CustomDialog dialog, boolean isChecked, String inputText) {
		dialog.dismiss();
		// Dismissed first, so the dialog is not left open while restartApp runs.
		activity.restartApp();
	}

	@Override
	public void onRightButtonClick(CustomDialog dialog, boolean isChecked, String inputText) {
		dialog.dismiss();
	}
}
