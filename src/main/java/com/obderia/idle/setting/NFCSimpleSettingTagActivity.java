/*
 * While in the foreground, catches every NFC tag through foreground dispatch.
 * ConnectNfcActivity.readDeskPhoneTag turns a desk phone tag into an IP and port, and the whole
 * install list is sent there in one UDP datagram. The status text moves from tagging to sending,
 * then to complete when the simple_setting_completed broadcast arrives. Tagging can repeat: each
 * new tag re-sends the same list to that tag's address.
 */
package com.obderia.idle.setting;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.TextView;

import com.obderia.common.EnvironmentCheck;
import com.obderia.connection.ConnectNfcActivity;
import com.obderia.idle.dto.NFCSimpleSettingInfo;
import com.obderia.idle.dto.NFCSimpleSettingManager;
import com.obderia.netservice.nfc.LaunchSDM;
import com.obderia.netservice.nfc.UdpIpcMsg;
import com.obderia.wecontacts.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Tags desk phones one after another: each tagged desk phone gets the install list over UDP and
 * picks its own entry (by MAC address); its simple_setup_install_ack completes the setting.
 */
public class NFCSimpleSettingTagActivity extends Activity {

	private NfcAdapter nfcAdapter;
	private PendingIntent nfcPendingIntent;
	private TextView statusText;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			statusText.setText(R.string.nfc_simple_setting_complete);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc_simple_setting_tag);
		statusText = (TextView) findViewById(R.id.nfc_tagging_status);
		statusText.setText(R.string.nfc_tagging);

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// The PendingIntent targets this same class with SINGLE_TOP, so a tag caught while the
		// activity is on top comes back through onNewIntent rather than starting a new instance.
		nfcPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		registerReceiver(receiver, new IntentFilter("com.saumsungsns.sdm.udp.simple_setting_completed"),
				EnvironmentCheck.getOwnBroadcastPermission(this), null);
		// The launching intent goes through the same path, so a tag that started this activity is
		// acted on like later ones.
		onNewIntent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Devices without NFC give a null adapter; then no dispatch is set up and only the
		// launching intent can lead to a send.
		if (nfcAdapter != null) {
			// Null filters and tech lists route every tag type here while the activity is resumed.
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
		}
	}

	@Override
	protected void onPause() {
		if (nfcAdapter != null) {
			// Foreground dispatch has to be disabled before the activity leaves the resumed state,
			// so this comes before super.onPause.
			nfcAdapter.disableForegroundDispatch(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LaunchSDM launchSDM = ConnectNfcActivity.readDeskPhoneTag(intent);
		if (launchSDM != null) {
			statusText.setText(R.string.nfc_simple_setting_sending);
			sendInstallList(launchSDM.getIp(), launchSDM.getPort());
		}
	}

	private void sendInstallList(final String ip, final int port) {
		StringBuilder list = new StringBuilder();
		for (NFCSimpleSettingInfo info : NFCSimpleSettingManager.getInfoList()) {
			// Example: two entries with MACs A and B and names X and Y give "A,X;B,Y;"; every
			// entry, the last included, ends with a semicolon.
			list.append(info.getMacAddress()).append(',').append(info.getItemsName()).append(';');
		}
		// The message, with its timestamp from makeYYYYMMDDHHMMSS, is built on the UI thread; only
		// the network send moves to a background thread, since the main thread may not do network
		// I/O.
		final String message = UdpIpcMsg.makeUdpMessageWithDP("WPSM/SDM",
				"sdm2wpsm_simple_setup_install_req(str,str)", UdpIpcMsg.makeYYYYMMDDHHMMSS(), list.toString());
		new Thread(new Runnable() {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					// The platform default charset is used, and the whole list goes in a single
					// datagram; if sending fails, only a stack trace is printed and the status
					// stays at sending.
					byte[] data = message.getBytes();
					socket = new DatagramSocket();
					socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (socket != null) {
						// Closed in finally so the socket is released whether or not the send
						// throws.
						socket.close();
					}
				}
			}
		}).start();
	}
}
