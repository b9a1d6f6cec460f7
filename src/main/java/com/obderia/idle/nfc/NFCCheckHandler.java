/*
 * Runs the NFC check screen's steps on the handler's thread. It shows the two panels and arms a
 * 30-second limit, after which the repeated call-move sending stops. On a reported success it
 * stops the sending, shows a toast and closes the activity. Every message code comes from
 * NFCCheckActivity, and the handler works directly on that activity's panels and send-thread
 * methods.
 */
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
		case NFCCheckActivity.MSG_REFRESH:
			activity.topPanel.setVisibility(View.VISIBLE);
			activity.bottomPanel.setVisibility(View.VISIBLE);
			break;
		case NFCCheckActivity.MSG_CHECK_NFC: // wait for a tag, then stop repeating the request
			// Any pending stop is removed before a new one is posted, so each MSG_CHECK_NFC
			// restarts the full 30-second window instead of an earlier timer cutting it short.
			removeMessages(NFCCheckActivity.MSG_STOP_CHECK);
			sendEmptyMessageDelayed(NFCCheckActivity.MSG_STOP_CHECK, CHECK_PERIOD_MS);
			break;
		case NFCCheckActivity.MSG_CALL_MOVE_SUCCESS:
			activity.stopSendThread();
			Toast.makeText(activity, R.string.call_move_success, Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case NFCCheckActivity.MSG_STOP_CHECK:
			activity.stopSendThread();
			break;
		case NFCCheckActivity.MSG_START_CALL_MOVE:
			activity.sendNfcMessage();
			break;
		}
		super.handleMessage(msg);
	}
}
