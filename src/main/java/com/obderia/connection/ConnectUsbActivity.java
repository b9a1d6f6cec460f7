/*
 * Two buttons: one stores the tether address from NetUtil as host_ip and opens the connecting
 * screen, the other opens the system wireless settings.
 */
package com.obderia.connection;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.netservice.NetUtil;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

/**
 * Connecting over USB tethering: the desk phone sits at the fixed tether address.
 */
public class ConnectUsbActivity extends BindActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_usb_activity);
		findViewById(R.id.btn_usb_connect).setOnClickListener(this);
		findViewById(R.id.btn_tether_settings).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_usb_connect:
			String ip = NetUtil.getTetherIp();
			// Saved before the attempt, as on the NFC path.
			PreferencesManager.setPrefValue("host_ip", ip);
			Intent intent = new Intent(this, EnvironmentCheck.isPAD(this) ? ConnectingActivityLand.class : ConnectingActivity.class);
			intent.putExtra("ip", ip);
			intent.putExtra("connectionType", "usb_activity");
			intent.putExtra("isCtrlAuth", false);
			// The same extras as the NFC path plus viaUSB, the extra name ConnectResultActivity
			// reads to choose its USB text.
			intent.putExtra("viaUSB", true);
			startActivity(intent);
			break;
		case R.id.btn_tether_settings:
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		}
	}

	@Override
	protected void onBindComplete() {
	}

	@Override
	protected void onFmcSvcConnected() {
	}
}
