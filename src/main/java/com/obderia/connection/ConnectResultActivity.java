/*
 * Reads the registration state from ConnectionManager twice: once to choose the title and message,
 * and again at OK to choose where to go. A change in between therefore changes the destination.
 */
package com.obderia.connection;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obderia.common.EnvironmentCheck;
import com.obderia.idle.MainActivity;
import com.obderia.netservice.ConnectionManager;
import com.obderia.pad.PADActivity;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

/**
 * Shows how a connection attempt ended (extras message, connectionType, viaUSB). OK goes on to the
 * idle screen when registered, else back to the connect screen.
 */
public class ConnectResultActivity extends BindActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_result_activity);

		Intent intent = getIntent();
		String message = intent.getStringExtra("message");
		boolean viaUsb = intent.getBooleanExtra("viaUSB", false);
		boolean registered = ConnectionManager.getManager().isRegistered();

		TextView title = (TextView) findViewById(R.id.result_title);
		TextView text = (TextView) findViewById(R.id.result_message);
		title.setText(registered ? R.string.connect_registration_success_text : R.string.connect_registration_fail_top_text);
		// A message extra always wins. Without one, a registered result names the link used and a
		// failed one keeps the layout's text.
		if (!TextUtils.isEmpty(message)) {
			text.setText(message);
		} else if (registered) {
			text.setText(viaUsb ? R.string.connect_result_usb : R.string.connect_result_wifi);
		}
		findViewById(R.id.btn_result_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		boolean pad = EnvironmentCheck.isPAD(this);
		Intent intent;
		if (ConnectionManager.getManager().isRegistered()) {
			intent = new Intent(this, pad ? PADActivity.class : MainActivity.class);
		} else {
			intent = new Intent(this, pad ? ConnectMainActivityLand.class : ConnectMainActivity.class);
		}
		// CLEAR_TOP drops screens above an existing target. On a phone, SINGLE_TOP also reuses a
		// target already on top; on a pad the target is recreated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | (pad ? 0 : Intent.FLAG_ACTIVITY_SINGLE_TOP));
		startActivity(intent);
		finish();
	}

	@Override
	protected void onBindComplete() {
	}

	@Override
	protected void onFmcSvcConnected() {
	}
}
