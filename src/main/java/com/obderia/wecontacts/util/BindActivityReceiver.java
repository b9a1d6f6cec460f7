/*
 * Broadcast receiver owned by a BindActivity that handles three actions. A toast action resets
 * MainActivity's sync flag and may send the user to the home screen. The finish action closes the
 * activity. A system info command stores the model name and system in ConnectionManager.
 */
package com.obderia.wecontacts.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obderia.common.EnvironmentCheck;
import com.obderia.idle.MainActivity;
import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.dto.control.CtrlSystemInfo;
import com.obderia.pad.PADActivity;

class BindActivityReceiver extends BroadcastReceiver {
	final BindActivity activity;

	BindActivityReceiver(BindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.saumsungsns.sdm.toast")) {
			MainActivity.initSyncFlag();
			// with RESET a screen other than the home screen brings the home screen back
			if (intent.getBooleanExtra("RESET", false) && activity.isNotExcludedActivity(activity)) {
				Intent start;
				// The home screen is PADActivity on a device that EnvironmentCheck reports as PAD,
				// and MainActivity otherwise.
				if (EnvironmentCheck.isPAD(activity))
					start = new Intent(activity, PADActivity.class);
				else
					start = new Intent(activity, MainActivity.class);
				// CLEAR_TOP reuses a home instance already in the task and closes the screens
				// above it. isReset is set to true for the started screen to read.
				start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				start.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				start.putExtra("isReset", true);
				activity.startActivity(start);
			}
		} else if (action.equals(BindActivity.FINISH_ACTIVITY_ACTION)) {
			activity.finish();
		} else if (action.equals(CtrlSystemInfo.COMMAND)) {
			CtrlSystemInfo info = CtrlSystemInfo.parse(intent.getStringExtra("message"));
			// A missing model name counts as empty, so it is compared and stored as an empty
			// string.
			String modelName = info.getModelName() != null ? info.getModelName() : "";
			// another desk phone: the screens go back to the home screen on their next resume
			if (!modelName.equals(ConnectionManager.getModeleName()))
				BindActivity.reconnectPending = true;
			ConnectionManager.setModeleName(modelName);
			ConnectionManager.setSystem(info.getSystem());
		}
	}
}
