package com.obderia.idle.nfc;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obderia.wecontacts.R;

/**
 * Steps of NFCCheckActivity: show the panels, wait for a tag, report a moved call, send the
 * call-move request.
 */
class NFCCheckHandler extends Handler {

	private static final long CHECK_PERIOD_MS = 30000;

	final NFCCheckActivity activity;

	NFCCheckHandler(NFCCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // REFRESH
			activity.topPanel.setVisibility(View.VISIBLE);
			activity.bottomPanel.setVisibility(View.VISIBLE);
			break;
		case 2: // CHECK_NFC: wait for a tag, then stop repeating the request
			removeMessages(4);
			sendEmptyMessageDelayed(4, CHECK_PERIOD_MS);
			break;
		case 3: // CALL_MOVE_SUCCESS
			activity.stopSendThread();
			Toast.makeText(activity, R.string.call_move_success, Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case 4: // STOP_CHECK
			activity.stopSendThread();
			break;
		case 5: // START_CALL_MOVE
			activity.sendNfcMessage();
			break;
		}
		super.handleMessage(msg);
	}
}
