/*
 * Broadcast receiver bound to a BindListActivity that reacts to one action by reinitialising the
 * sync flag and both data managers. After that, a reset request from a non-excluded activity
 * restarts the PAD or standard main screen, chosen by an environment check, with an isReset extra;
 * otherwise, when the receiving context is a main screen and the activity is bound, it marks its
 * own intent as reset and reruns bind completion.
 */
package com.obderia.wecontacts.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obderia.common.EnvironmentCheck;
import com.obderia.idle.MainActivity;
import com.obderia.pad.PADActivity;

class ResetReceiver extends BroadcastReceiver {

	final BindListActivity activity;

	ResetReceiver(BindListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.saumsungsns.sdm.toast")) {
			boolean reset = intent.getBooleanExtra("RESET", false);
			MainActivity.initSyncFlag();
			com.obderia.aom.util.AOMDataManager.initialize();
			com.obderia.pad.util.AOMDataManager.initialize();

			if (reset && activity.isNotExcludedActivity(context)) {
				Intent mainIntent;
				if (EnvironmentCheck.isPAD(context))
					mainIntent = new Intent(context, PADActivity.class);
				else
					mainIntent = new Intent(context, MainActivity.class);

				 mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				mainIntent.putExtra("isReset", true);
				activity.startActivity(mainIntent);
			} else if ((context.getClass().equals(MainActivity.class) || context.getClass().equals(PADActivity.class))) {
				if (activity.isBind) {
					activity.getIntent().putExtra("isReset", true);
					activity.onBindComplete();
				}
			}
		}
	}
}
