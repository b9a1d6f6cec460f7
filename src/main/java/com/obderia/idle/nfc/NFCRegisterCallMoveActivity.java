/*
 * Shows the call-move prompt and turns on the parent's NFC sending before the parent's onCreate
 * runs. The screen closes when the user taps cancel or when the success broadcast arrives. The
 * receiver is registered in onCreate and unregistered in onDestroy, so those two calls must stay
 * paired.
 */
package com.obderia.idle.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obderia.common.EnvironmentCheck;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

/**
 * "Hold the mobile to the desk phone": pushes the call-move message (BindActivity's NDEF push of
 * makeCallMoveMsg) and reports the desk phone's acknowledgement, over the control channel or UDP.
 */
public class NFCRegisterCallMoveActivity extends BindActivity implements View.OnClickListener {

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(NFCRegisterCallMoveActivity.this, R.string.call_move_success, Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while BindActivity's onCreate
		// runs.
		bNfcSendSet = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_register_call_move);
		findViewById(R.id.btn_call_move_cancel).setOnClickListener(this);
		// The permission limits which senders can deliver the success broadcast; the null
		// scheduler makes onReceive run on the main thread.
		registerReceiver(receiver, new IntentFilter("com.saumsungsns.sdm.udp.call_move_success"),
				EnvironmentCheck.getOwnBroadcastPermission(this), null);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button is wired to this listener, so every click here ends the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onBindComplete() {
	}

	@Override
	protected void onFmcSvcConnected() {
	}
}
