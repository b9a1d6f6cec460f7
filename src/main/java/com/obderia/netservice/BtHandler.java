/*
 * Runs on its Handler's looper and turns three BtManager message codes into calls back on that
 * manager; any other code goes only to the base Handler.
 */
package com.obderia.netservice;

import android.os.Handler;
import android.os.Message;

/** Handle the various message of BtManager */
class BtHandler extends Handler {
	final BtManager manager;

	BtHandler(final BtManager m) {
		manager = m;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case BtManager.MSG_RETRY_HEADSET: {
			// Retries with whatever targetDevice holds when the message is handled, not when it
			// was posted.
			manager.connectDevice(manager.targetDevice);
			break;
		}
		case BtManager.MSG_EASY_CONN_TIMEOUT: {
			manager.setEasyConnMode(false, false);
			break;
		}
		case BtManager.MSG_CONNECT_DELAY: {
			manager.setEasyConnMode(false, true);
			break;
		}
		}
		super.handleMessage(msg);
	}
}
