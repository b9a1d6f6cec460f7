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
		// 1000 connects targetDevice; 1001 and 1002 differ only in the second setEasyConnMode
		// argument. Other codes go straight to super.
		switch (msg.what) {
		case 1000: {
			manager.connectDevice(manager.targetDevice);
			break;
		}
		case 1001: {
			manager.setEasyConnMode(false, false);
			break;
		}
		case 1002: {
			manager.setEasyConnMode(false, true);
			break;
		}
		}
		super.handleMessage(msg);
	}
}
