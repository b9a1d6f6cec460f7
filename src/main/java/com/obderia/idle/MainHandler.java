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
		case 100: // presence set request sent
			activity.progressDialog.show();
			removeMessages(3000);
			sendEmptyMessageDelayed(3000, PRESENCE_SET_TIMEOUT_MS);
			break;
		case 101: // contacts synced and presence received
			dismissProgress();
			activity.updatePresenceViews();
			break;
		case 102:
			dismissProgress();
			break;
		case 103:
			dismissProgress();
			activity.showReConnectDialog();
			break;
		case 104:
			activity.progressDialog.show();
			break;
		case 105: // registered
			dismissProgress();
			if (activity.reconnectDialog != null && activity.reconnectDialog.isShowing())
				activity.reconnectDialog.dismiss();
			break;
		case 106:
			activity.showReentranceDialog();
			break;
		case 1000:
			activity.handleDataMessageResult((DataMessageResult) msg.obj);
			break;
		case 2000: {
			removeMessages(3000);
			dismissProgress();
			CtrlPresenceStatusSetResult result = (CtrlPresenceStatusSetResult) msg.obj;
			if (result != null && result.isSuccess()) {
				activity.updatePresenceView();
				Toast.makeText(activity, R.string.presence_status_set_success, Toast.LENGTH_SHORT).show();
			} else {
				restorePresence();
				Toast.makeText(activity, R.string.presence_status_set_fail, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 3000: // no answer to the presence set
			dismissProgress();
			restorePresence();
			Toast.makeText(activity, R.string.server_is_not_response, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
