/*
 * Drives LoginInfoActivity's search dialog with a 10-second timeout. Sending the multicast shows
 * the dialog and schedules MSG_RETRY. An answer, a hide request or a connection removes that
 * pending MSG_RETRY before dismissing, so no late "not found" error appears. A connection to the
 * typed IP then opens ConnectingActivity with "login_activity", which ConnectingHandler sends on
 * to the main screen once it is registered.
 */
package com.obderia.connection;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obderia.wecontacts.R;

/**
 * Progress of LoginInfoActivity's search for the desk phone (multicast or typed IP).
 */
class LoginInfoHandler extends Handler {

	private static final long SEARCH_TIMEOUT_MS = 10000;

	final LoginInfoActivity activity;

	LoginInfoHandler(LoginInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case LoginInfoActivity.MSG_INIT:
			activity.idInput.requestFocus();
			break;
		case LoginInfoActivity.MSG_MULTICAST_SENT: // wait for the desk phone's answer
			activity.progressDialog.show();
			sendEmptyMessageDelayed(LoginInfoActivity.MSG_RETRY, SEARCH_TIMEOUT_MS);
			break;
		case LoginInfoActivity.MSG_RETRY: // no answer in time
			activity.progressDialog.dismiss();
			activity.showLoginError(activity.getString(R.string.deskphone_not_found));
			break;
		case LoginInfoActivity.MSG_HOST_RECEIVED:
		case LoginInfoActivity.MSG_HIDE_PROGRESS:
			removeMessages(LoginInfoActivity.MSG_RETRY);
			activity.progressDialog.dismiss();
			break;
		case LoginInfoActivity.MSG_CONNECTED: // to the typed IP
			removeMessages(LoginInfoActivity.MSG_RETRY);
			activity.progressDialog.dismiss();
			activity.startConnectingActivity(Intent.FLAG_ACTIVITY_NO_USER_ACTION, activity.hostIp, "login_activity", true);
			break;
		}
		super.handleMessage(msg);
	}
}
