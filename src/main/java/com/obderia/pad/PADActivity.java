package com.obderia.pad;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.obderia.common.PreferencesManager;
import com.obderia.connection.ConnectMainActivityLand;
import com.obderia.netservice.ConnectionManager;
import com.obderia.wecontacts.util.BindActivity;

/**
 * The tablet's home screen, which takes over from MainActivity on a tablet. Its AOM panel is a
 * later issue's; here it leads to the connect screen like MainActivity does.
 */
public class PADActivity extends BindActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onBindComplete() {
		if (!isConnected()) {
			if (PreferencesManager.getPrefBooleanValue("reconnection")) {
				ConnectionManager.getManager().startReconnection();
			} else {
				startActivity(new Intent(this, ConnectMainActivityLand.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	}

	@Override
	protected void onFmcSvcConnected() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("KILL_ACT", false))
			finish();
	}
}
