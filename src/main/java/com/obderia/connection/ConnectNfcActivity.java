/*
 * The screen has three buttons: a discovery search, an NFC check and the login info screen. A
 * search asks SocketService to send the multicast query with the phone number. It then waits up to
 * ten seconds, behind a progress dialog, for the response broadcast carrying an ip extra.
 * Whichever comes first, answer or timeout, clears the searching flag so the other does nothing. A
 * tag read at launch or while in front, or a search answer, stores the address as host_ip and
 * opens the connecting screen.
 */
package com.obderia.connection;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.Toast;

import com.obderia.common.Base64_wrapper;
import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.common.XORCrypto;
import com.obderia.idle.nfc.NFCCheckActivity;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.nfc.LaunchSDM;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

/**
 * Connecting over Wi-Fi with the phone's own number: the desk phone is found by its NFC tag (or,
 * without a tag, by the discovery query with the number), and ConnectingActivity registers with
 * the number (CtrlAuthDeskPhoneIP). The NFC button turns NFC on first.
 */
public class ConnectNfcActivity extends BindActivity implements View.OnClickListener {

	private static final long SEARCH_TIMEOUT_MS = 10000;

	private ProgressDialog progressDialog;
	private final Handler handler = new Handler();
	/**
	 * True only between the start of a search and its answer or timeout.
	 */
	private boolean searching;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores responses when no search is running, including a second answer to the same
			// query.
			if (!searching) {
				return;
			}
			searching = false;
			// Cancels the pending timeout so it cannot dismiss the dialog or show its toast after
			// a hit.
			handler.removeCallbacks(searchTimeout);
			progressDialog.dismiss();
			startConnecting(intent.getStringExtra("ip"));
		}
	};
	private final Runnable searchTimeout = new Runnable() {
		@Override
		public void run() {
			searching = false;
			progressDialog.dismiss();
			Toast.makeText(ConnectNfcActivity.this, R.string.deskphone_not_found, Toast.LENGTH_SHORT).show();
		}
	};

	private void startConnecting(String ip) {
		// Saved before the connecting screen starts, whether or not the connection later succeeds.
		PreferencesManager.setPrefValue("host_ip", ip);
		// Picks the landscape screen on a pad; both get the same extras.
		Intent connecting = new Intent(this, EnvironmentCheck.isPAD(this) ? ConnectingActivityLand.class : ConnectingActivity.class);
		connecting.putExtra("ip", ip);
		connecting.putExtra("connectionType", "nfc_activity");
		connecting.putExtra("isCtrlAuth", false);
		startActivity(connecting);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		bNfcSendSet = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_nfc_activity);
		findViewById(R.id.btn_connect_phone).setOnClickListener(this);
		findViewById(R.id.btn_connect_nfc).setOnClickListener(this);
		findViewById(R.id.btn_login_id).setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.progress_connecting));
		progressDialog.setCancelable(false);

		// Unregistered in onDestroy, so it listens for the whole life of this screen.
		registerReceiver(receiver, new IntentFilter("com.saumsungsns.sdm.nfc_response"),
				EnvironmentCheck.getOwnBroadcastPermission(this), null);
		// Treats the launching intent like a new one, so a tag that started this screen connects
		// at once.
		onNewIntent(getIntent());
	}

	/**
	 * A desk phone's tag (read while this screen is in front) holds its address.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		LaunchSDM launchSDM = readDeskPhoneTag(intent);
		if (launchSDM != null) {
			startConnecting(launchSDM.getIp());
		}
	}

	/**
	 * The desk phone's own record (call-move MIME type, Base64 of the XOR-masked text) of an
	 * NDEF_DISCOVERED intent; null for any other intent or tag.
	 */
	public static LaunchSDM readDeskPhoneTag(Intent intent) {
		if (intent == null || !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			return null;
		}
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawMsgs == null) {
			return null;
		}
		for (Parcelable raw : rawMsgs) {
			for (NdefRecord record : ((NdefMessage) raw).getRecords()) {
				if (new String(record.getType()).equals("application/com.samsungsns.sdm.callmove")) {
					LaunchSDM launchSDM = LaunchSDM.parse(new String(XORCrypto.XOR(Base64_wrapper.decode(record.getPayload()))));
					// The first record that parses wins; records that parse to null are skipped
					// and the scan goes on.
					if (launchSDM != null) {
						return launchSDM;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_connect_phone:
			Intent intent = new Intent(this, SocketService.class);
			intent.setAction("com.saumsungsns.sdm.multicast_request");
			// getMinNumber may give null, which is passed on as the id.
			intent.putExtra("id", EnvironmentCheck.getMinNumber(this));
			startService(intent);
			searching = true;
			progressDialog.show();
			// Posted on this screen's handler and removed by an answer or in onDestroy.
			handler.postDelayed(searchTimeout, SEARCH_TIMEOUT_MS);
			break;
		case R.id.btn_connect_nfc:
			// With NFC already on, only a hint is shown; otherwise NFCCheckActivity opens with
			// from_connect_main set.
			if (EnvironmentCheck.getCanUseNFC(this)) {
				Toast.makeText(this, R.string.use_nfc_msg, Toast.LENGTH_SHORT).show();
			} else {
				Intent check = new Intent(this, NFCCheckActivity.class);
				check.putExtra("from_connect_main", true);
				startActivityForResult(check, 0);
			}
			break;
		case R.id.btn_login_id:
			startActivity(new Intent(this, EnvironmentCheck.isPAD(this) ? LoginInfoActivityLand.class : LoginInfoActivity.class));
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The timeout is removed first so it cannot touch the dialog of a destroyed screen.
		handler.removeCallbacks(searchTimeout);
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
