package com.obderia.connection;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obderia.common.EnvironmentCheck;
import com.obderia.wecontacts.R;

/**
 * Turns ConnectingActivity's connection and Register outcomes into the next step or screen.
 */
class ConnectingHandler extends Handler {

	final ConnectingActivity activity;

	ConnectingHandler(ConnectingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 110: // bound to the socket service
			activity.startConnectService(activity.hostIp);
			break;
		case 100: // connected: register
			if (activity.isCtrlAuth) {
				activity.sendCtrlAuth();
			} else {
				activity.sendDeskPhoneAuth();
			}
			break;
		case 5: // MIN FAIL: connect again, then register with id and password
			activity.startConnectService(activity.hostIp);
			break;
		case 1: // registered
			if ("login_activity".equals(activity.connectionType)) {
				// the phone's idle screen comes forward; the tablet home is built anew, as PADActivity expects
				activity.startMainActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| (EnvironmentCheck.isPAD(activity) ? 0 : Intent.FLAG_ACTIVITY_SINGLE_TOP), false);
			} else {
				activity.showConnectionResult(Intent.FLAG_ACTIVITY_CLEAR_TOP, null, activity.connectionType);
			}
			activity.finish();
			break;
		case 0: // register failed
		case 4: // no id stored for id/password login
			String message = msg.what == 0 ? activity.authResult : null;
			if (activity.viaUsb) {
				activity.startLoginUsbInfoActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP, message, "connecting_activity");
			} else {
				activity.startLoginInfoActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP, message, "connecting_activity");
			}
			activity.finish();
			break;
		case 2: // connection failed
			String error = activity.getString(R.string.deskphone_connect_error);
			if (activity.viaUsb) {
				activity.startLoginUsbInfoActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP, error, "connecting_activity");
			} else {
				activity.showConnectionResult(Intent.FLAG_ACTIVITY_CLEAR_TOP, error, activity.connectionType);
			}
			activity.finish();
			break;
		}
		super.handleMessage(msg);
	}
}
