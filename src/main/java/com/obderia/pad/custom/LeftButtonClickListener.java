/*
 * Forwards a click to the action bar as a step of -1 through the devices shown as second.
 */
package com.obderia.pad.custom;

import android.view.View;

/**
 * The action bar's left button (or a swipe): the previous device becomes the second device
 * shown beside the primary one (devices after the first, in a ring).
 */
class LeftButtonClickListener implements View.OnClickListener {

	final AOMActionBar actionBar;

	LeftButtonClickListener(AOMActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void onClick(View v) {
		actionBar.stepSecondDevice(-1);
	}
}
