/*
 * Offers one button that asks NetUtil to turn Wi-Fi on, then opens the next connect screen and
 * closes itself. The target depends on EnvironmentCheck: a tablet always gets
 * LoginInfoActivityLand, a phone with a non-empty getMinNumber gets ConnectNfcActivity, and any
 * other phone gets LoginInfoActivity.
 */
package com.obderia.connection;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obderia.common.EnvironmentCheck;
import com.obderia.netservice.NetUtil;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

/**
 * Shown when Wi-Fi is off: turns it on, then goes on as the connect screen's Wi-Fi button does
 * (a phone with a number to the phone-number screen, anything else to the login screen).
 */
public class ConnectWifiActivity extends BindActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_wifi_activity);
		findViewById(R.id.btn_wifi_on).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NetUtil.setWifiEnable(true);
		// The state is read back right after the request; if Wi-Fi is still off, a toast is shown
		// and the screen stays so the user can press again.
		if (!NetUtil.isWifiEnable()) {
			Toast.makeText(this, R.string.connect_wifi_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean pad = EnvironmentCheck.isPAD(this);
		Intent intent;
		if (!pad && !TextUtils.isEmpty(EnvironmentCheck.getMinNumber(this))) {
			intent = new Intent(this, ConnectNfcActivity.class);
		} else {
			intent = new Intent(this, pad ? LoginInfoActivityLand.class : LoginInfoActivity.class);
		}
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
