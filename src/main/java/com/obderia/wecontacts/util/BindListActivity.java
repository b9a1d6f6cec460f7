/*
 * List-screen base that binds the same socket and FMC services as BindActivity in onCreate, pushes
 * an NFC hot-desking message, and wraps socketState calls with null and RemoteException checks.
 * Its ResetReceiver listens only for the toast action. The receiver is registered in each onResume
 * and unregistered in onPause. The reconnect check in onResume fires only on a lost connection.
 * When it fires on MainActivity or PADActivity, it marks the current intent with isReset and calls
 * onBindComplete directly instead of starting an activity.
 */
package com.obderia.wecontacts.util;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.RemoteException;

import com.obderia.common.Base64_wrapper;
import com.obderia.common.EncryptUtil;
import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.common.XORCrypto;
import com.obderia.connection.ConnectUsbActivity;
import com.obderia.connection.ConnectUsbActivityLand;
import com.obderia.connection.ConnectingActivity;
import com.obderia.connection.ConnectingActivityLand;
import com.obderia.connection.LoginInfoActivity;
import com.obderia.connection.LoginInfoActivityLand;
import com.obderia.idle.MainActivity;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.dto.control.CtrlNfc;
import com.obderia.netservice.socketState;
import com.obderia.pad.PADActivity;
import com.dordaria.service.ISMVService;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Subclasses supply onBindComplete. The NFC callbacks are registered only when bNfcSendSet is true
 * at onCreate or in registerNFCCallback.
 */
public abstract class BindListActivity extends ListActivity implements NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback {
	private static final String NFC_TEST_MARKER = "#SNSNFCPRDTEST#";
	private static final String NFC_TAG_MARKER = "#SNSNFCTAG#";
	
	// check nfc send support
	protected boolean bNfcSendSet = false;

	// Bind Complete
	protected boolean isBind = false;

	// base connection
	socketState socket;
	ISMVService fmcService;
	private ServiceConnection socketConnection = new BindListSocketConnection(this);
	private ServiceConnection fmcConnection = new BindListFmcConnection(this);

	// Fmc Number
	String fmcNumber;

	// nfc Utilities
	private NfcAdapter nfcAdapter;
	/**
	 * Targets this class with FLAG_ACTIVITY_SINGLE_TOP, so dispatched tags reach the running
	 * instance.
	 */
	private PendingIntent nfcPendingIntent;

	// receiver
	private ResetReceiver connectionReceiver;
	
	// check Target Activity
	boolean isNotExcludedActivity(Context context) {
		// Exact-class match on only these eight classes. Every other class, including subclasses
		// of these, is redirected by onResume.
		if(context.getClass().equals(MainActivity.class))
			return false;
		if(context.getClass().equals(PADActivity.class))
			return false;
		if(context.getClass().equals(LoginInfoActivity.class))
			return false;
		if(context.getClass().equals(LoginInfoActivityLand.class))
			return false;
		if (context.getClass().equals(ConnectingActivity.class))
			return false;
		if (context.getClass().equals(ConnectingActivityLand.class))
			return false;
		if (context.getClass().equals(ConnectUsbActivity.class))
			return false;
		if (context.getClass().equals(ConnectUsbActivityLand.class))
			return false;
		
		return true;
	}

	/**
	 * Creates a Text record in NDEF Format.
	 *
	 * @param text Text to be packed in the text record
	 * @param locale Locale to be used in the text record
	 * @param encodeInUtf8 Flag to set the encoding of the string in UTF-8, if false the encoding will be UTF-16
	 * @return An NdefRecord object
	 */
	public static NdefRecord createTextRecord(String text, Locale locale, boolean encodeInUtf8) {
		// Same byte layout as BindActivity.createTextRecord: status byte, language code, then
		// text. "en" in UTF-8 gives a status of 0x02.
		byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
		Charset utfEncoding = encodeInUtf8 ? Charset.forName("UTF-8") : Charset.forName("UTF-16");
		byte[] textBytes = text.getBytes(utfEncoding);
		int utfBit = encodeInUtf8 ? 0 : (1 << 7);
		char status = (char) (utfBit + langBytes.length);
		byte[] data = new byte[1 +langBytes.length + textBytes.length];
		data[0] = (byte) status;
		System.arraycopy(langBytes, 0, data, 1, langBytes.length);
		System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);
		return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
	}

	/**
	 * Builds the payload inline on every push. Nulls become empty strings, and a non-empty
	 * fmcNumber replaces the stored FMC setting. The connection field is always on or off from the
	 * stored "connected" preference, never none.
	 */
	public NdefMessage createNdefMessage(NfcEvent event) {
		CtrlNfc ctrlnfc = new CtrlNfc();

		String id = PreferencesManager.getHotDeskingPrefValue("hot_desking_id");
		String pw = PreferencesManager.getHotDeskingPrefValue("hot_desking_pw");
		String ip = EnvironmentCheck.getWifiIpAddress(this);
		String fmc = PreferencesManager.getHotDeskingPrefValue("setting_fmc_number");
		String minNum = EnvironmentCheck.getMinNumber(this);
		String macAddr = EnvironmentCheck.getMacAddress(this);
		boolean connected = PreferencesManager.getPrefBooleanValue("connected");

		// Creating a NDEF Message with the packet
		if(fmcNumber != null && fmcNumber.length() > 0)
			fmc = fmcNumber;
		
		id = (id!=null)? id : "";
		pw = (pw!=null)? pw : "";
		ip = (ip!=null)? ip : "";
		minNum = (minNum!=null)? minNum : "";
		macAddr = (macAddr!=null)? macAddr : "";
		fmc = (fmc!=null)? fmc : "";
		
		ctrlnfc.setId(id);
		ctrlnfc.setPassword(pw);
		ctrlnfc.setMinNumber(minNum);
		ctrlnfc.setMacAddress(macAddr);
		ctrlnfc.setFmc(fmc);
		
		if(connected)
			ctrlnfc.setConnection("on");
		else		
			ctrlnfc.setConnection("off");

		ctrlnfc.setIp(ip);

		// Masked, Base64-encoded and prefixed the same way as
		// BindActivity.makeCallMoveMsgWithOption with opt true, so both bases produce one format.
		String msg = ctrlnfc.getNFCMessage();
		byte[] masked = XORCrypto.XOR(msg);
		byte[] encoded = Base64_wrapper.encode(masked);
		String encodedStr = new String(encoded);
		String sendMsg = NFC_TAG_MARKER + encodedStr;
		
		NdefMessage msgSend = new NdefMessage(new NdefRecord[] {
				EncryptUtil.createTextRecord(sendMsg,Locale.ENGLISH, true)
			});

		return msgSend;
	}
	
	protected abstract void onBindComplete();
	
	/**
	 * Empty string when unbound or on RemoteException.
	 */
	protected String getCIDNumber() {
		if(socket == null)
			return "";
		else {
			try {
				return socket.getCIDNumber();
			} catch (RemoteException e) {
				e.printStackTrace();
				return "";
			}
		}
	}
	
	/**
	 * No desk-phone override here. The service's value is returned as is, or false when unbound or
	 * when the call fails.
	 */
	protected boolean isCIDOn() {
		boolean cidOn = false;
		
		if(socket != null) {
			try {
				cidOn = socket.isCIDOn();
			}catch (RemoteException e) {	}
		}

		return cidOn;
		
	}
	
	/**
	 * Writes the result to the shared "connected" preference that createNdefMessage reads. When
	 * unbound or on failure, false is both stored and returned.
	 */
	public boolean isConnected() {
		boolean isConnected = false;
		
		if(socket == null) {
			PreferencesManager.setPrefBooleanValue("connected", false);
			return isConnected;
		} else {
			try {
				PreferencesManager.setPrefBooleanValue("connected", socket.isConnect());
				isConnected = socket.isConnect();
			} catch (RemoteException e) {
				PreferencesManager.setPrefBooleanValue("connected", false);
				e.printStackTrace();
			}
		}
		
		return isConnected;
	}

	protected boolean isNFCRegistered() {
		if(nfcAdapter != null)
			return true;
		else
			return false;
	}
	
	protected boolean isNull() {
		if(socket == null)
			return true;
		else
			return false;
	}
	
	/**
	 * The FMC bind result is not kept. As in BindActivity, bNfcSendSet must be true before this
	 * runs for the push callbacks to be registered here.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// socket service bind
		bindService(new Intent(this, SocketService.class), socketConnection, Context.BIND_AUTO_CREATE);
		// fmc service bind
		bindService(new Intent(ISMVService.class.getName()), fmcConnection, Context.BIND_AUTO_CREATE);
		
		// nfc 
		Intent nfcIntent = new Intent(this, getClass());
		nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		nfcPendingIntent = PendingIntent.getActivity(this, 0, nfcIntent, 0);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if(bNfcSendSet) {
			if(nfcAdapter != null) {
				nfcAdapter.setNdefPushMessageCallback(this, this);
				nfcAdapter.setOnNdefPushCompleteCallback(this, this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(socketConnection);
		unbindService(fmcConnection);
	}

	public void onNdefPushComplete(NfcEvent arg0) {
	}

	/**
	 * Unregisters the receiver registered in the matching onResume, so toast broadcasts are not
	 * received while paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if(bNfcSendSet) {
			if(nfcAdapter != null)
				// dispatch dispose
				nfcAdapter.disableForegroundDispatch(this);
		}
		
		// Non-null only after onResume has run, and onResume always comes before onPause.
		if(connectionReceiver != null)
			unregisterReceiver(connectionReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// nfc dispatch setting
		if(bNfcSendSet) {
			if(nfcAdapter != null) {
				nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
			}
		}
		
		// reconnection Receiver
		IntentFilter intentFilter = new IntentFilter();
		// A new ResetReceiver is created on each resume, listening only for the toast action.
		intentFilter.addAction("com.saumsungsns.sdm.toast");
		connectionReceiver = new ResetReceiver(this);
		registerReceiver(connectionReceiver, intentFilter);
		
		// on resume (reconnect) action
		if(isBind && !isConnected()) { 
			// Ordinary screens go to MainActivity or PADActivity with CLEAR_TOP and the isReset
			// extra. There is no pending-reconnect flag here, so only a lost connection triggers
			// this.
			if(isNotExcludedActivity(this)) {
				Intent start;
				if(EnvironmentCheck.isPAD(this))
					start = new Intent(this, PADActivity.class);
				else 
					start = new Intent(this, MainActivity.class);
				start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				start.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				start.putExtra("isReset", true);
				startActivity(start);
			}
			else {
				// onBinded
				if((getClass().equals(MainActivity.class) || getClass().equals(PADActivity.class))
					&& isBind) {
					// MainActivity and PADActivity stay in place and run onBindComplete again.
					// isReset is set on the current intent first, so onBindComplete can read it
					// through getIntent().
					getIntent().putExtra("isReset", true);
					onBindComplete();
				}
			}
		}
	}

	/**
	 * Repeats the NFC push setup for subclasses that enable bNfcSendSet after onCreate.
	 */
	@SuppressLint("NewApi")
	protected void registerNFCCallback() {
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if(bNfcSendSet) {
			if(nfcAdapter != null) {
				nfcAdapter.setNdefPushMessageCallback(this, this);
				nfcAdapter.setOnNdefPushCompleteCallback(this, this);
			}
		}
	}

	// send message to socket
	public boolean sendMessage(String msg) {
		// Returns false when unbound or on RemoteException.
		if(socket == null)
			return false;
		
		boolean sendResult = false;
		try {
			sendResult = socket.sendMessage(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return sendResult;
	}
	
	/**
	 * Protected here, unlike BindActivity's public version. Passes the charset name through
	 * sendMessagebySet.
	 */
	protected boolean sendMessage(String msg, String charset) {
		if(socket == null)
			return false;
		
		boolean sendResult = false;
		try {
			sendResult = socket.sendMessagebySet(msg, charset);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return sendResult;
	}
	
	/**
	 * Each CID setter does nothing when unbound; RemoteExceptions are only printed.
	 */
	protected void setCIDEnable(boolean en) {
		if(socket != null) {
			try {
				socket.setCIDEnable(en);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void setCIDSound(boolean en) {
		if(socket != null) {
			try {
				socket.setCIDSound(en);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void setCIDVibe(boolean en) {
		if(socket != null) {
			try {
				socket.setCIDVibe(en);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the service to disconnect. It is protected here but public in BindActivity.
	 */
	protected void socketDisconnected() {
		if(socket != null) {
			try {
				socket.socketDisconnect();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
