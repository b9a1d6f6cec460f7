/*
 * Runs MainActivity's progress dialog, presence updates and dialogs from posted messages. A
 * presence set shows the progress dialog and arms a 5-second MSG_TIMEOUT, and either the result or
 * the timeout ends the wait. On a failure or a timeout, the shown presence reverts to the one
 * PresenceManager holds. Connection messages show or hide the progress and reconnect dialogs, and
 * HTTP results go to handleDataMessageResult.
 */
package com.obderia.idle;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obderia.idle.dto.PresenceManager;
import com.obderia.netservice.dto.control.CtrlPresenceStatusSetResult;
import com.obderia.netservice.dto.data.DataMessageResult;
import com.obderia.wecontacts.R;

class MainHandler extends Handler {
	private static final int PRESENCE_SET_TIMEOUT_MS = 5000;

	final MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	private void dismissProgress() {
		// Checks for both null and not-showing, so any message can ask for a dismiss without
		// knowing whether the dialog is up.
		if (activity.progressDialog != null && activity.progressDialog.isShowing())
			activity.progressDialog.dismiss();
	}

	// the presence set failed: show again the presence the desk phone last reported
	private void restorePresence() {
		activity.currentPresence = PresenceManager.getInstance(activity).getPresenceInfo();
		activity.updatePresenceView();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MainActivity.MSG_PRESENCE_SET_REQUEST:
			activity.progressDialog.show();
			// Removing any pending timeout first keeps a single timer: a second request within
			// 5000 ms restarts the count instead of leaving an earlier timeout to fire under it.
			removeMessages(MainActivity.MSG_TIMEOUT);
			sendEmptyMessageDelayed(MainActivity.MSG_TIMEOUT, PRESENCE_SET_TIMEOUT_MS);
			break;
		case MainActivity.MSG_SYNC_COMPLETE: // contacts synced and presence received
			dismissProgress();
			activity.updatePresenceViews();
			break;
		case MainActivity.MSG_DISMISS_PROGRESS:
			dismissProgress();
			break;
		case MainActivity.MSG_SHOW_RECONNECT_DIALOG:
			dismissProgress();
			activity.showReConnectDialog();
			break;
		case MainActivity.MSG_SHOW_CONNECTING:
			activity.progressDialog.show();
			break;
		case MainActivity.MSG_REGISTER_SUCCESS:
			dismissProgress();
			if (activity.reconnectDialog != null && activity.reconnectDialog.isShowing())
				activity.reconnectDialog.dismiss();
			break;
		case MainActivity.MSG_SHOW_REENTRANCE_DIALOG:
			activity.showReentranceDialog();
			break;
		case MainActivity.MSG_HTTP_RESULT:
			activity.handleDataMessageResult((DataMessageResult) msg.obj);
			break;
		case MainActivity.MSG_PRESENCE_SET_RESULT: {
			// Cancelled before anything else, so the timeout cannot also revert the presence and
			// show its toast after this result.
			removeMessages(MainActivity.MSG_TIMEOUT);
			dismissProgress();
			CtrlPresenceStatusSetResult result = (CtrlPresenceStatusSetResult) msg.obj;
			// A null result counts as a failure, the same as one whose isSuccess is false.
			if (result != null && result.isSuccess()) {
				activity.updatePresenceView();
				Toast.makeText(activity, R.string.presence_status_set_success, Toast.LENGTH_SHORT).show();
			} else {
				restorePresence();
				Toast.makeText(activity, R.string.presence_status_set_fail, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case MainActivity.MSG_TIMEOUT: // no answer to the presence set
			dismissProgress();
			restorePresence();
			Toast.makeText(activity, R.string.server_is_not_response, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
