/*
 * Holds HotDeskingLoginInfoActivity; with no handleMessage override, Handler's default drops every
 * message it receives.
 */
package com.obderia.connection;

import android.os.Handler;

/**
 * Handler of the hot-desking login screen. Its start-up message (MSG_UNUSED) needs no work.
 */
class HotDeskingLoginHandler extends Handler {

	final HotDeskingLoginInfoActivity activity;

	HotDeskingLoginHandler(HotDeskingLoginInfoActivity activity) {
		this.activity = activity;
	}
}
