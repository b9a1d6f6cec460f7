/*
 * Acts on the messages ConnectingActivity posts while it connects to the desk phone and registers.
 * A finished bind or a failed number login starts the connect service to hostIp, and a connection
 * leads to the control or desk-phone auth, chosen by isCtrlAuth. Success and failure each open the
 * next screen with FLAG_ACTIVITY_CLEAR_TOP and then finish the activity, so it never stays behind
 * them. Failures go to the USB login form when viaUsb is set, otherwise to the login form or the
 * result screen.
 */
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
		case ConnectingActivity.MSG_BIND_COMPLETE:
			activity.startConnectService(activity.hostIp);
			break;
		case ConnectingActivity.MSG_START_LOGIN: // connected: register
			if (activity.isCtrlAuth) {
				activity.sendCtrlAuth();
			} else {
				activity.sendDeskPhoneAuth();
			}
			break;
		case ConnectingActivity.MSG_MIN_FAIL: // connect again, then register with id and password
			activity.startConnectService(activity.hostIp);
			break;
		case ConnectingActivity.MSG_REGISTERED:
			// After a login from the login form, startMainActivity gets CLEAR_TOP alone on a
			// tablet and CLEAR_TOP | SINGLE_TOP on a phone.
			if ("login_activity".equals(activity.connectionType)) {
				// the phone's idle screen comes forward; the tablet home is built anew, as PADActivity expects
				activity.startMainActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| (EnvironmentCheck.isPAD(activity) ? 0 : Intent.FLAG_ACTIVITY_SINGLE_TOP), false);
			} else {
				activity.showConnectionResult(Intent.FLAG_ACTIVITY_CLEAR_TOP, null, activity.connectionType);
			}
			activity.finish();
			break;
		case ConnectingActivity.MSG_REGISTER_FAIL:
		case ConnectingActivity.MSG_LOGIN_REQUEST: // no id stored for id/password login
			// Only a refused registration passes authResult as the form's message; a login request
			// opens the form with no message.
			String message = msg.what == ConnectingActivity.MSG_REGISTER_FAIL ? activity.authResult : null;
			if (activity.viaUsb) {
				activity.startLoginUsbInfoActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP, message, "connecting_activity");
			} else {
				activity.startLoginInfoActivity(Intent.FLAG_ACTIVITY_CLEAR_TOP, message, "connecting_activity");
			}
			activity.finish();
			break;
		case ConnectingActivity.MSG_CONNECTION_FAILED:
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
