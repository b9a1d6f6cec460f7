/*
 * Forwards a click to the action bar as a step of +1 through the devices shown as second.
 */
package com.obderia.pad.custom;

import android.view.View;

/**
 * The action bar's right button (or a swipe): the next device becomes the second device.
 */
class RightButtonClickListener implements View.OnClickListener {

	final AOMActionBar actionBar;

	RightButtonClickListener(AOMActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void onClick(View v) {
		actionBar.stepSecondDevice(1);
	}
}
