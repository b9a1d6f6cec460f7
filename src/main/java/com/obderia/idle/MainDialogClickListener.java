/*
 * Button listener for MainActivity's dialogs: any button, whatever its which value, only dismisses
 * the dialog.
 */
package com.obderia.idle;

import android.content.DialogInterface;

class MainDialogClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
