/*
 * Handles the connect screen's start-up message (what 0): headerView and footerView each play the
 * platform fade-in, if present.
 */
package com.obderia.connection;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

/**
 * Start-up step of the connect screen: fades the header and the footer in.
 */
class MainHandler extends Handler {

	final ConnectMainActivity activity;

	MainHandler(ConnectMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// A layout without a header or footer leaves that field null, and the check skips it
			// instead of failing.
			if (activity.headerView != null) {
				activity.headerView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
			}
			if (activity.footerView != null) {
				activity.footerView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
			}
			break;
		}
		super.handleMessage(msg);
	}
}
