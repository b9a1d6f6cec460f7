/*
 * When the timer fires, cancels and clears the dialog's timer, then dismisses the dialog.
 */
package com.obderia.wecontacts.util;

import java.util.TimerTask;

class DismissTimerTask extends TimerTask {

	final CustomDialog dialog;

	DismissTimerTask(final CustomDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.timer.cancel();
		dialog.timer = null;
		dialog.dismiss();
	}

}
