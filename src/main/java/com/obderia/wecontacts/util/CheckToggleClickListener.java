/*
 * Click listener that flips the shared dialog's checkbox from its current state to the opposite
 * one.
 */
package com.obderia.wecontacts.util;

import android.view.View;

class CheckToggleClickListener implements View.OnClickListener {

	final CustomDialog dialog;

	CheckToggleClickListener(final CustomDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Change the checkbox state
	 */
	@Override
	public void onClick(View v) {
		dialog.checkBox.setChecked(!dialog.checkBox.isChecked());
	}

}
