/*
 * Click listener that dismisses the dialog it was built with, whatever view it is attached to.
 */
package com.obderia.wecontacts.util;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final CustomDialog dialog;

	CloseClickListener(CustomDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Close the custom dialog
	 */
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
