/*
 * Hot-desking screen whose one button opens HotDeskingLoginInfoActivity; the BindActivity
 * callbacks are left empty.
 */
package com.obderia.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

/**
 * Hot desking: held to a desk phone, the mobile hands it the hot-desking ID and password stored by
 * HotDeskingLoginInfoActivity (BindActivity's NDEF push, CtrlNfc); the button edits them.
 */
public class ConnectHotDeskingActivity extends BindActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place when BindActivity's onCreate
		// runs.
		bNfcSendSet = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_hot_desking_activity);
		findViewById(R.id.btn_hot_desking_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click opens the editor, since this listener is attached to one view only.
		startActivity(new Intent(this, HotDeskingLoginInfoActivity.class));
	}

	@Override
	protected void onBindComplete() {
	}

	@Override
	protected void onFmcSvcConnected() {
	}
}
