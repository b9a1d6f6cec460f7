/*
 * Copies the chosen entry of lines into two views of the DetailDialog, indexed by the list
 * position the dialog reports.
 */
package com.obderia.pad.custom;

import android.content.DialogInterface;

/**
 * The line picked in DetailDialog's line list goes into its line selector and label.
 */
class LineSelectListener implements DialogInterface.OnClickListener {

	final DetailDialog dialog;
	final String[] lines;

	LineSelectListener(DetailDialog dialog, String[] lines) {
		this.dialog = dialog;
		this.lines = lines;
	}

	public void onClick(DialogInterface d, int which) {
		// which indexes lines directly, so the array must be the same one the list was built from.
		dialog.lineSelector.setText(lines[which]);
		dialog.lineLabel.setText(lines[which]);
	}
}
