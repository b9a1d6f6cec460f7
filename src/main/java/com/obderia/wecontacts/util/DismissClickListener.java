/*
 * Dismisses the dialog passed at construction when the attached view is clicked.
 */
package com.obderia.wecontacts.util;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final CustomDialog dialog;

	DismissClickListener(CustomDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
