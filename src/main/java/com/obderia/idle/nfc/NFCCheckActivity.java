/*
 * Screen that waits for an NFC tag to start a call move and sends the move request. onCreate picks
 * a layout by device model, registers SocketReceiver and passes the launch intent through
 * onNewIntent. A call-move NDEF record is Base64-decoded, XOR-decoded and parsed into a LaunchSDM,
 * which supplies remoteIp and remotePort. MSG_START_CALL_MOVE is then posted at once or deferred
 * through pendingCallMove until onFmcSvcConnected. sendNfcMessage sends the request over the
 * control channel via SocketService when connected, and by UDP via SendUdpThread. SocketReceiver
 * reports success back through the handler, sharing remoteIp, remotePort, timeStamp and finished
 * through package-private fields.
 */
package com.obderia.idle.nfc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obderia.common.Base64_wrapper;
import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.common.XORCrypto;
import com.obderia.idle.MainActivity;
import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.NetUtil;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.dto.control.CtrlNfcMsg;
import com.obderia.netservice.nfc.LaunchSDM;
import com.obderia.netservice.nfc.UdpIpcMsg;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;
import com.obderia.wecontacts.util.DeviceModle;

public class NFCCheckActivity extends BindActivity implements
		NfcAdapter.CreateNdefMessageCallback,
		NfcAdapter.OnNdefPushCompleteCallback, View.OnClickListener {
	/**
	 * Handler message codes. SocketReceiver posts MSG_CALL_MOVE_SUCCESS; this class posts
	 * MSG_REFRESH, MSG_CHECK_NFC and MSG_START_CALL_MOVE, and removes MSG_STOP_CHECK in onStop.
	 */
	static final int MSG_REFRESH = 1;
	static final int MSG_CHECK_NFC = 2;
	static final int MSG_CALL_MOVE_SUCCESS = 3;
	static final int MSG_STOP_CHECK = 4;
	static final int MSG_START_CALL_MOVE = 5;

	/**
	 * Request code for the settings screen, matched in onActivityResult.
	 */
	private static final int REQUEST_NFC_SETTINGS = 1000;
	
	private static final String TAG3 = "NFCCheckActivity";

	/**
	 * Read from the from_connect_main extra. When true, the connect-NFC wording is shown, and a
	 * return from settings with NFC on finishes with RESULT_OK.
	 */
	private boolean fromConnectMain;

	View topPanel;
	View bottomPanel;
	private TextView statusTitle;
	private TextView statusText;
	private Button hiddenButton;
	private Button primaryButton;
	private Button secondaryButton;

	private AnimationDrawable loadingAnimation;

	Handler handler = new NFCCheckHandler(this);
	
	/**
	 * Peer address from the NFC payload; SendUdpThread sends nothing while it is null or seven
	 * characters or fewer.
	 */
	String remoteIp;

	/**
	 * This first thread is never started in this class; it only gives stopSendThread something to
	 * call isAlive on. Each send replaces it, since a Thread can be started once.
	 */
	Thread sendThread = new NFCCheckActivity$SendUdpThread(this);
	private NFCCheckActivity$SocketReceiver receiver;

	/**
	 * Default port, replaced by the port parsed from the NFC payload.
	 */
	int remotePort = 8107;

	/**
	 * Set when a tag arrives while bFmcSvcAvailable is true, so onFmcSvcConnected posts
	 * MSG_START_CALL_MOVE; nothing in this class clears it.
	 */
	private boolean pendingCallMove = false;

	boolean finished = false;

	Context context = this;

	/**
	 * Set by sendNfcMessage before either request is built, so the control-channel and UDP copies
	 * carry the same stamp.
	 */
	String timeStamp = "";

	/**
	 * Chooses one of three states: opened from connect-main, NFC usable (drag hint, primary
	 * hidden), or NFC unusable (settings button shown).
	 */
	private void updateButtonLabels() {
		if (fromConnectMain) {
			statusTitle.setText(R.string.subject_connect_nfc);
			statusText.setText(R.string.nfc_not_found);
			primaryButton.setText(R.string.wifisetting);
			primaryButton.setVisibility(View.VISIBLE);
			secondaryButton.setVisibility(View.GONE);
		} else if (EnvironmentCheck.getCanUseNFC(this)) {
			statusTitle.setText(R.string.nfc_canuse_msg_title);
			statusText.setText(R.string.use_nfc_msg);
			primaryButton.setText(R.string.mobile_dragging);
			primaryButton.setVisibility(View.GONE);
			secondaryButton.setText(R.string.cancel_title);
		} else {
			statusTitle.setText(R.string.nfc_canuse_msg_title);
			statusText.setText(R.string.nfc_not_found);
			primaryButton.setText(R.string.wifisetting);
			primaryButton.setVisibility(View.VISIBLE);
			secondaryButton.setText(R.string.cancel_title);
		}
	}

	/**
	 * Sends one call-move request over the control channel when ConnectionManager is connected,
	 * then restarts the UDP burst. When not connected, the UDP thread still starts. When connected
	 * but with neither local address, the method returns before starting it.
	 */
	void sendNfcMessage() {
		Log.d(TAG3, "sendNfcMessage");

		// nfc 로 통화이동 requst를 전송할 경우 사용할 공용 time stamp 추출해 놓는다.
		timeStamp = UdpIpcMsg.makeYYYYMMDDHHMMSS();

		if (ConnectionManager.getManager().isConnected()) {

			CtrlNfcMsg message = new CtrlNfcMsg();

			String ip = null;
			String usbIp = EnvironmentCheck.getLocalIpAddress(1);
			String wlanIp = EnvironmentCheck.getLocalIpAddress(0);

			String selectedPsNetworkIp = PreferencesManager.getPrefValue("host_ip");
			// When the saved host_ip equals the tether IP, the interface-1 address is preferred;
			// otherwise the interface-0 address is. Each falls back to the other. Example: host_ip
			// equals getTetherIp and only wlanIp is set, so ip is wlanIp.
			if ((wlanIp == null) && (usbIp == null)) {
				Log.e(TAG3, "sendNfcMessage : NETWORK is not avaliable");
				return;
			} else if ((selectedPsNetworkIp != null) && selectedPsNetworkIp.equals(NetUtil.getTetherIp())) {
				ip = (usbIp != null) ? usbIp : wlanIp;
			} else {
				ip = (wlanIp != null) ? wlanIp : usbIp;

			}

			// The transport tag is "wifi" here whichever address was picked.
			message.setMsg(UdpIpcMsg.makeUdpMessageWithDP("WPSM/SDM",
					"sdm2wpsm_call_move_req(str,str,str,str)", "wifi", timeStamp, ip,
					makeCallMoveMsg()));

			Intent intent  = new Intent(context, 
			        SocketService.class);
			        // SocketService receives the XML form of the message as the "message" extra.
			        intent.putExtra("message", message.getXMLMessage());
			startService(intent);
			        
			Log.d(TAG3, "sendNfcMessage Ctrl CH");
		}

		// Stops and joins any earlier sender first, so only one UDP burst runs at a time.
		stopSendThread();
		try {
			sendThread = new NFCCheckActivity$SendUdpThread(this);
			sendThread.start();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Interrupts a running sender, which ends its next 200 ms sleep with InterruptedException,
	 * then joins on the calling thread. If the interrupt lands outside a sleep, the join waits for
	 * the remaining send or name lookup.
	 */
	void stopSendThread() {
		if (sendThread.isAlive()) {
			sendThread.interrupt();
			try {
				sendThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from settings, NFC still off shows an error toast. NFC on either finishes with
		// RESULT_OK for connect-main or posts MSG_CHECK_NFC after one second; labels refresh in
		// every case.
		if (requestCode == REQUEST_NFC_SETTINGS) {

			if (!EnvironmentCheck.getCanUseNFC(this)) {
				Toast.makeText(this, R.string.detected_nfc_error,
						Toast.LENGTH_SHORT).show();
			} else if (fromConnectMain) {
				// Nfc 서비스를 정상 연결
				setResult(RESULT_OK);
				finish();
			} else {
				// NFC 활성화
				handler.sendEmptyMessageDelayed(MSG_CHECK_NFC, 1000);
			}

			updateButtonLabels();
		}
	}

	@Override
	protected void onBindComplete() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_primary:
			// With NFC usable, registration opens only if a MIN number or a non-empty VoIP
			// extension exists. Otherwise, settings open for a result.
			if (EnvironmentCheck.getCanUseNFC(this)) {
				String mVoipExtNumber = ConnectionManager.getManager()
						.getFmcVoipExtNumber();
				String minNumber = EnvironmentCheck.getMinNumber(this);
				if (TextUtils.isEmpty(minNumber)
						&& (mVoipExtNumber == null || mVoipExtNumber.length() <= 0)) {
					Toast.makeText(this, R.string.sdm_voipInvaild,
							Toast.LENGTH_SHORT).show();
				} else {
					startActivity(new Intent(this, NFCRegisterCallMoveActivity.class));
					overridePendingTransition(R.anim.drag_mobile_in,
							R.anim.page_out);
				}
			} else {

				String act;
				// Model type 4 or API 18 and newer opens the general settings screen; all others
				// open wireless settings.
				if (DeviceModle.getModelType() == 4
						|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					act = android.provider.Settings.ACTION_SETTINGS;
				} else {
					act = android.provider.Settings.ACTION_WIRELESS_SETTINGS;
				}
				
				startActivityForResult(new Intent(act),
						REQUEST_NFC_SETTINGS);
			}
			break;
		case R.id.btn_secondary:
			// SINGLE_TOP reuses MainActivity if it is already on top; this screen then finishes
			// with RESULT_OK.
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is in place when the inherited onCreate runs.
		bNfcSendSet = true;
		super.onCreate(savedInstanceState);

		// Template 변경
		int deviceType = DeviceModle.getModelType();
		// Model types 2 and 3 share the white layout; unlisted types get the default layout.
		if (deviceType == 2 || deviceType == 3) {
			setContentView(R.layout.activity_nfcrequest_white);
		} else if (deviceType == 0) {
			setContentView(R.layout.activity_nfcrequest_hd);
		} else if (deviceType == 1) {
			setContentView(R.layout.activity_nfcrequest_vega);
		} else if (deviceType == 4) {
			setContentView(R.layout.activity_nfcrequest_wide);
		} else {
			setContentView(R.layout.activity_nfcrequest);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("NfcMsg");
		filter.addAction("com.saumsungsns.sdm.udp.call_move_success");
		receiver = new NFCCheckActivity$SocketReceiver(this);
		// Only senders holding the app's own broadcast permission reach SocketReceiver; it is
		// unregistered in onDestroy.
		registerReceiver(receiver, filter, EnvironmentCheck.getOwnBroadcastPermission(this), null);

		Intent intent = getIntent();

		if (intent != null) {
			fromConnectMain = intent.getBooleanExtra("from_connect_main", false);
			// The launch intent takes the same NDEF path as later intents. This runs before the
			// views are looked up, and that path touches no views.
			onNewIntent(intent);
		}

		topPanel = findViewById(R.id.top_panel);
		bottomPanel = findViewById(R.id.bottom_panel);
		statusTitle = (TextView) findViewById(R.id.subject_text);
		statusText = (TextView) findViewById(R.id.message_text);
		hiddenButton = (Button) findViewById(R.id.btn_hidden);
		primaryButton = (Button) findViewById(R.id.btn_primary);
		secondaryButton = (Button) findViewById(R.id.btn_secondary);
		// The hidden button is always gone on this screen.
		hiddenButton.setVisibility(View.GONE);
		primaryButton.setOnClickListener(this);
		secondaryButton.setOnClickListener(this);

		// The loading image's background must be an AnimationDrawable, or this cast throws. It
		// runs from onResume to onPause.
		loadingAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.loading_image))
				.getBackground();

		handler.sendEmptyMessage(MSG_REFRESH);

		updateButtonLabels();
	}

	@Override
	protected void onDestroy() {
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
		Log.d(TAG3, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onFmcSvcConnected() {
		// Resumes a call move that onNewIntent deferred until the service connected.
		if (pendingCallMove) {
			handler.sendEmptyMessage(MSG_START_CALL_MOVE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes with RESULT_OK and a slide-out animation; other keys get default handling.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.page_in, R.anim.drag_mobile_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only NDEF_DISCOVERED intents are handled. A toast warns when neither Wi-Fi nor tethering
		// is available, but parsing continues.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			Log.d(TAG3, "ACTION_NDEF_DISCOVERED is received!!!");
			if (!NetUtil.isWifiConnected()
					&& !EnvironmentCheck.getCanUseTethering(this)) {

				Toast.makeText(this, R.string.use_wifi_msg, Toast.LENGTH_SHORT)
						.show();
			}

			// Parse the intent
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			if (rawMsgs != null) {
				Log.d(TAG3, "Received Msg Count : " + rawMsgs.length);
				int i = 0;
				// Every record of every message is examined; a later matching record overwrites
				// remoteIp and remotePort and posts again.
				for (i = 0; i < rawMsgs.length; ++i) {
					NdefMessage msgs = (NdefMessage) rawMsgs[i];
					NdefRecord[] records = msgs.getRecords();
					for (NdefRecord result : records) {

						int payloadLen = result.getPayload().length;
						byte[] payload = result.getPayload();
						Log.d(TAG3, "Pay load length: " + payload.length);
						// Decoded with the platform default charset; for the call-move type this
						// is replaced by the decoded text before logging.
						String payloadStr = new String(payload);
						String str_type = new String(result.getType());
						Log.d(TAG3, "type: " + str_type);
						if (str_type
								.equals("application/com.samsungsns.sdm.callmove")) {
							payload = XORCrypto.XOR(Base64_wrapper
									.decode(payload));
							payloadStr = new String(payload);
							// A null LaunchSDM leaves remoteIp and remotePort unchanged and starts
							// nothing.
							LaunchSDM launchSDM = LaunchSDM.parse(payloadStr);
							if (launchSDM != null) {
								remoteIp = launchSDM.getIp();
								remotePort = launchSDM.getPort();

								// With bFmcSvcAvailable false, the move starts at once. Otherwise
								// it starts now only if bFmcSvcConnected, and pendingCallMove is
								// set either way for onFmcSvcConnected.
								if (!bFmcSvcAvailable) {
									handler.sendEmptyMessage(MSG_START_CALL_MOVE);
								} else {
									if (bFmcSvcConnected) {
										handler.sendEmptyMessage(MSG_START_CALL_MOVE);
									}
									pendingCallMove = true;
								}
							}
						}
						Log.d(TAG3, "Pay load String: " + payloadStr);
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// The animation runs only while visible, paired with start in onResume.
		loadingAnimation.stop();
		Log.d(TAG3, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		loadingAnimation.start();
		// NFC may have been toggled in settings, so availability and labels are rechecked on every
		// resume.
		if (EnvironmentCheck.getCanUseNFC(this)) {
			handler.sendEmptyMessage(MSG_CHECK_NFC);
		}
		
		updateButtonLabels();

		Log.d(TAG3, "onResume !! mFinish=" + finished );
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Stops the UDP sender, blocking until it exits, and drops any queued MSG_STOP_CHECK so it
		// is not handled while the screen is hidden.
		stopSendThread();
		handler.removeMessages(MSG_STOP_CHECK);
		Log.d(TAG3, "onStop");
		super.onStop();
	}
}
