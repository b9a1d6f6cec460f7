/*
 * Stores the always-reconnect checkbox under preference reconnection and opens the FMC number
 * screen. It also shows a reset dialog whose confirm button is handled by ResetDataClickListener.
 * ISMVService is bound in onCreate through AutomaticConnectServiceConnection and unbound in
 * onDestroy. smvService, extNumberItem, resetDialog and handler are package-visible so those
 * helper classes and AutomaticConnectHandler can use them. The extension number text is refreshed
 * from ConnectionManager on every resume.
 */
package com.obderia.idle.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dordaria.service.ISMVService;
import com.obderia.common.PreferencesManager;
import com.obderia.netservice.ConnectionManager;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

/**
 * Automatic connection: the auto-reconnect switch, the FMC extension number (read from the VoIP
 * app when it has one) and the reset of every stored setting and synced data.
 */
public class AutomaticConnectActivity extends BindActivity
	implements OnClickListener, CompoundButton.OnCheckedChangeListener {

	ISMVService smvService;
	View extNumberItem;
	Dialog resetDialog;
	Handler handler = new AutomaticConnectHandler(this);
	private ServiceConnection smvConnection = new AutomaticConnectServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_automatic_connect);

		CheckBox always = (CheckBox) findViewById(R.id.chk_alwaysconnect);
		// The saved state is applied before the listener is attached, so this initial setChecked
		// does not write the preference back.
		always.setChecked(PreferencesManager.getPrefBooleanValue("reconnection"));
		always.setOnCheckedChangeListener(this);
		extNumberItem = findViewById(R.id.item_fmc_number_setting);
		extNumberItem.setOnClickListener(this);
		findViewById(R.id.autoset_reset_data).setOnClickListener(this);

		// The service stays bound for the activity's whole life; the matching unbind is in
		// onDestroy.
		bindService(new Intent(ISMVService.class.getName()), smvConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.autoset_ext)).setText(ConnectionManager.getManager().getFmcNumber());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_fmc_number_setting:
			startActivity(new Intent(this, FMCNumberSettingActivity.class));
			break;
		case R.id.autoset_reset_data:
			resetDialog = new Dialog(this);
			resetDialog.setContentView(R.layout.dialog_reset_data);
			// The confirm button gets its own listener, while the cancel button comes back to this
			// activity's onClick.
			resetDialog.findViewById(R.id.btn_reset_ok).setOnClickListener(new ResetDataClickListener(this));
			resetDialog.findViewById(R.id.btn_reset_cancel).setOnClickListener(this);
			resetDialog.show();
			break;
		case R.id.btn_reset_cancel:
			resetDialog.dismiss();
			// Cleared so the next tap builds a new dialog; this case is only reachable while the
			// dialog exists.
			resetDialog = null;
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PreferencesManager.setPrefBooleanValue("reconnection", isChecked);
	}

	/**
	 * Stops bringing the link back; the socket itself is dropped a little later (handler msg 100).
	 */
	void disconnectSocket() {
		// The preference is turned off before resetReconnection, so the reconnect setting no
		// longer asks for the link back.
		PreferencesManager.setPrefBooleanValue("reconnection", false);
		ConnectionManager.getManager().resetReconnection();
	}

	@Override
	protected void onDestroy() {
		unbindService(smvConnection);
		super.onDestroy();
	}

	@Override
	protected void onBindComplete() {
	}

	@Override
	protected void onFmcSvcConnected() {
	}
}
