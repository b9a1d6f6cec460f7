/*
 * Runs the steps of EasyConnActivity. A call-move start tries tryEasyConnect first and falls back
 * to sendNfcMessage only when that returns false. A successful move stops the send thread before
 * finishing, and a finished send closes the activity with a slide transition.
 */
package com.obderia.idle.nfc;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obderia.wecontacts.R;

/**
 * Steps of EasyConnActivity: show the panels, report a moved call or a finished registration,
 * and try the easy connection before a call move.
 */
class EasyConnHandler extends Handler {

	final EasyConnActivity activity;

	EasyConnHandler(EasyConnActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case EasyConnActivity.MSG_INIT:
			activity.nfcPanel.setVisibility(View.VISIBLE);
			activity.statusPanel.setVisibility(View.VISIBLE);
			break;
		case EasyConnActivity.MSG_CHECK_NFC: // NFC is on; tags arrive through the foreground dispatch
			break;
		case EasyConnActivity.MSG_CALL_MOVE_SUCCESS:
			// The send thread is stopped before the toast and the finish, so it does not keep
			// sending after the move.
			activity.stopSendThread();
			Toast.makeText(activity, R.string.call_move_success, Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case EasyConnActivity.MSG_REGISTER_DONE:
			activity.finish();
			break;
		case EasyConnActivity.MSG_START_CALL_MOVE:
			if (!activity.tryEasyConnect()) {
				activity.sendNfcMessage();
			}
			break;
		case EasyConnActivity.MSG_FINISH_SEND:
			activity.finish();
			// Called right after finish, which is when an exit animation override takes effect.
			activity.overridePendingTransition(R.anim.slide_right_out, R.anim.slide_left_in_ext);
			break;
		}
		super.handleMessage(msg);
	}
}
