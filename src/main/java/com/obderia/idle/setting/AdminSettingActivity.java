/*
 * Lets the user enter a desk phone IP, which is stored under preference host_ip and handed to the
 * login screen, or open the NFC simple setting screen. The field is prefilled from the stored IP.
 * The login screen variant is chosen by EnvironmentCheck.isPAD. This activity finishes after
 * starting login, so going back does not return here.
 */
package com.obderia.idle.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.connection.LoginInfoActivity;
import com.obderia.connection.LoginInfoActivityLand;
import com.obderia.wecontacts.R;

/**
 * Admin settings, behind the admin password of the connect screen: login straight to a desk phone
 * IP (the login screen in IP-input mode) and the NFC simple setting of desk phones.
 */
public class AdminSettingActivity extends Activity implements OnClickListener {

	private EditText ipEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_setting);

		ipEdit = (EditText) findViewById(R.id.edit_deskphone_ip);
		ipEdit.setText(PreferencesManager.getPrefValue("host_ip"));
		findViewById(R.id.authenti_ip_connect_btn).setOnClickListener(this);
		findViewById(R.id.item_nfc_simple_setting).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authenti_ip_connect_btn:
			String ip = ipEdit.getText().toString().trim();
			// The input is trimmed first, so a spaces-only entry counts as empty: the toast is
			// shown and nothing is stored or started.
			if (TextUtils.isEmpty(ip)) {
				Toast.makeText(this, R.string.deskphone_set_no_ip, Toast.LENGTH_SHORT).show();
				break;
			}
			// The IP is saved before login starts, and the extra startFromIpInput tells the login
			// screen it came from IP input.
			PreferencesManager.setPrefValue("host_ip", ip);
			Intent intent = new Intent(this, EnvironmentCheck.isPAD(this) ? LoginInfoActivityLand.class : LoginInfoActivity.class);
			intent.putExtra("startFromIpInput", true);
			startActivity(intent);
			finish();
			break;
		case R.id.item_nfc_simple_setting:
			// Unlike the login path, this one keeps the admin screen on the back stack.
			startActivity(new Intent(this, NFCSimpleSettingActivity.class));
			break;
		}
	}
}
