/*
 * Base class for activities that bind a local socket service and an FMC service, and can push the
 * device's hot-desking details over NFC. onCreate binds both services, prepares NFC and registers
 * a broadcast receiver, and onDestroy undoes all three. Most methods wrap a call on the remote
 * socketState. Each checks for null first and turns a RemoteException into a default such as false
 * or an empty string. On every resume, once bound, a lost connection or a pending reconnect sends
 * the user back to the main or PAD screen, except from the screens listed in
 * isNotExcludedActivity.
 */
package com.obderia.wecontacts.util;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.obderia.connection.ConnectHotDeskingActivity;
import com.obderia.connection.ConnectHotDeskingActivityLand;
import com.obderia.connection.ConnectNfcActivity;
import com.obderia.connection.ConnectResultActivity;
import com.obderia.connection.ConnectUsbActivity;
import com.obderia.connection.ConnectUsbActivityLand;
import com.obderia.connection.ConnectWifiActivity;
import com.obderia.connection.ConnectingActivity;
import com.obderia.connection.ConnectingActivityLand;
import com.obderia.connection.LoginInfoActivity;
import com.obderia.connection.LoginInfoActivityLand;
import com.obderia.idle.MainActivity;
import com.obderia.idle.nfc.EasyConnActivity;
import com.obderia.idle.nfc.NFCCheckActivity;
import com.obderia.netservice.SocketService;
import com.obderia.netservice.dto.control.CtrlNfc;
import com.obderia.netservice.socketState;
import com.obderia.pad.PADActivity;
import com.dordaria.service.ISMVService;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Subclasses supply onBindComplete and onFmcSvcConnected. The NFC callbacks this class implements
 * are registered only when bNfcSendSet is true.
 */
public abstract class BindActivity extends Activity implements NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback {
	private static final String TAG = "BindActivity";
	private static final String NFC_TEST_MARKER = "#SNSNFCPRDTEST#";
	private static final String NFC_TAG_MARKER = "#SNSNFCTAG#";
	
	/**
	 * Not assigned anywhere in this class.
	 */
	ISMVService fmcService;
	// check nfc send support
	protected boolean bNfcSendSet = false;
	
	// check Bind Complete
	protected boolean isBind = false;
	
	/**
	 * Holds the boolean returned by the FMC bindService call in onCreate, which is false when the
	 * bind could not be started.
	 */
	protected boolean bFmcSvcAvailable = false;
	
	protected boolean bFmcSvcConnected = false;
	
	/**
	 * Chooses the connection field of the NFC push in createNdefMessage. True reports on or off
	 * from the stored connected flag, and false sends none.
	 */
	protected boolean bCallMoveOption = false;

	/**
	 * When non-empty, replaces the stored setting_fmc_number in the NFC message.
	 */
	protected String FMCNumber;
	
	// base connection
	protected socketState mSocketState;
	private ServiceConnection socketConnection = new BindActivitySocketConnection(this);
	private ServiceConnection fmcConnection = new BindActivityFmcConnection(this);
	
	// receiver
	public static final String FINISH_ACTIVITY_ACTION = "com.saumsungsns.sdm.finish_action";
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it keeps receiving the toast,
	 * finish and SystemInfo broadcasts while the activity is paused.
	 */
	private BindActivityReceiver connectionReceiver;

	// nfc Utilities
	private NfcAdapter nfcAdapter;
	/**
	 * Targets this same activity class with FLAG_ACTIVITY_SINGLE_TOP, so a tag dispatched while it
	 * is on top goes to the running instance instead of a new one.
	 */
	private PendingIntent nfcPendingIntent;
	/**
	 * Static, so it is shared by every BindActivity subclass. The first bound activity to resume
	 * clears it, which forces one redirect even when connected.
	 */
	static boolean reconnectPending = false;
	
	// check Target Activity
	boolean isNotExcludedActivity(Context context) {
		// Compares the exact runtime class, so a subclass of a listed activity is not excluded.
		// Returning false keeps onResume from sending these screens away to the main screen.
		if(context.getClass().equals(MainActivity.class))
			return false;
		if(context.getClass().equals(PADActivity.class))
			return false;
		if(context.getClass().equals(LoginInfoActivity.class))
			return false;
		if(context.getClass().equals(LoginInfoActivityLand.class))
			return false;
		if(context.getClass().equals(ConnectWifiActivity.class))
			return false;
		if (context.getClass().equals(ConnectResultActivity.class))
			return false;
		if (context.getClass().equals(ConnectNfcActivity.class))
			return false;
		if (context.getClass().equals(ConnectingActivity.class))
			return false;
		if (context.getClass().equals(ConnectingActivityLand.class))
			return false;
		if (context.getClass().equals(ConnectUsbActivity.class))
			return false;
		if (context.getClass().equals(ConnectUsbActivityLand.class))
			return false;
		if (context.getClass().equals(NFCCheckActivity.class))
			return false;
		if (context.getClass().equals(EasyConnActivity.class))
			return false;
		if (context.getClass().equals(ConnectHotDeskingActivity.class))
			return false;
		if (context.getClass().equals(ConnectHotDeskingActivityLand.class))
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
		// Language code as ASCII; Locale.ENGLISH gives "en", which is 2 bytes.
		byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
		Charset utfEncoding = encodeInUtf8 ? Charset.forName("UTF-8") : Charset.forName("UTF-16");
		byte[] textBytes = text.getBytes(utfEncoding);
		// Status byte: bit 7 set marks UTF-16 and the low bits hold the language length. With
		// "en", UTF-8 gives 0x02 and UTF-16 gives 0x80 + 2 = 0x82.
		int utfBit = encodeInUtf8 ? 0 : (1 << 7);
		char status = (char) (utfBit + langBytes.length);
		// The layout is status, then language, then text, so "hi" in UTF-8 with "en" takes 1 + 2 +
		// 2 = 5 bytes. Java's UTF-16 encoder adds a byte-order mark, which makes UTF-16 text two
		// bytes longer.
		byte[] data = new byte[1 +langBytes.length + textBytes.length];
		data[0] = (byte) status;
		System.arraycopy(langBytes, 0, data, 1, langBytes.length);
		System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);
		return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
	}

	/**
	 * Called by the NFC stack when a peer comes in range. The payload is rebuilt on every call, so
	 * it reflects the current preferences, FMCNumber and bCallMoveOption. It uses
	 * EncryptUtil.createTextRecord, not the static helper above.
	 */
	public NdefMessage createNdefMessage(NfcEvent event) {
		NdefMessage msgSend = new NdefMessage(new NdefRecord[] {
				EncryptUtil.createTextRecord(makeCallMoveMsgWithOption(bCallMoveOption),Locale.ENGLISH, true)
			});

		return msgSend;
	}
	
	protected abstract void onBindComplete();
	protected abstract void onFmcSvcConnected();

	/**
	 * Returns an empty string rather than throwing when unbound or when the remote call fails.
	 */
	protected String getCIDLine() {
		if(mSocketState == null)
			return "";
		else {
			try {
				return mSocketState.getCIDLine();
			} catch (RemoteException e) {
				e.printStackTrace();
				return "";
			}
		}
	}
	
	protected String getCIDNumber() {
		if(mSocketState == null)
			return "";
		else {
			try {
				return mSocketState.getCIDNumber();
			} catch (RemoteException e) {
				e.printStackTrace();
				return "";
			}
		}
	}
	
	/**
	 * If the service reports CID on and isDeskPhoneType returns 2, the four CID preferences and
	 * the service's enable, sound and vibration settings are all switched off and false is
	 * returned. Callers on that type therefore always see CID off. A RemoteException leaves the
	 * result false.
	 */
	protected boolean isCIDOn() {
		boolean cidOn = false;
		
		if(mSocketState != null) {
			try {
				cidOn = mSocketState.isCIDOn();
				
				if(cidOn && EnvironmentCheck.isDeskPhoneType() == 2) {
					//Cid 강제 종료 
					PreferencesManager.setPrefBooleanValue("setting_cid_enable", false);
					PreferencesManager.setPrefBooleanValue("setting_cid_enable_on_screen_off", false);
					PreferencesManager.setPrefBooleanValue("setting_cid_enable_use_bell", false);
					PreferencesManager.setPrefBooleanValue("setting_cid_use_vibration", false);
					
					setCIDEnable(false);
					setCIDSound(false);
					setCIDVibe(false);
					
					cidOn = false;
				}
			}catch (RemoteException e) {	}
		}

		return cidOn;
	}
	
	/**
	 * Also writes the result into the shared "connected" preference, which
	 * makeCallMoveMsgWithOption later reads. isConnect is called once for the preference and once
	 * for the return value. When unbound or on failure, false is both stored and returned.
	 */
	public boolean isConnected() {
		boolean isConnected = false;
		
		if(mSocketState == null) {
			PreferencesManager.setPrefBooleanValue("connected", false);
			return isConnected;
		} else {
			try {
				PreferencesManager.setPrefBooleanValue("connected", mSocketState.isConnect());
				isConnected = mSocketState.isConnect();
			} catch (RemoteException e) {
				PreferencesManager.setPrefBooleanValue("connected", false);
				e.printStackTrace();
			}
		}
		
		return isConnected;
	}

	/**
	 * True once NfcAdapter.getDefaultAdapter has returned an adapter in onCreate or
	 * registerNFCCallback; stays false on devices without NFC.
	 */
	protected boolean isNFCRegistered() {
		if(nfcAdapter != null)
			return true;
		else
			return false;
	}
	
	protected boolean isNull() {
		if(mSocketState == null)
			return true;
		else
			return false;
	}
	
	/**
	 * False when unbound or on RemoteException.
	 */
	protected boolean isRegistered() {
		boolean isRegist = false;
		if(mSocketState != null) {
			try {
				isRegist = mSocketState.isRegisterd();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return isRegist;
	}
	
	/**
	 * Always reports the real connection state as on or off, never none.
	 */
	public String makeCallMoveMsg() {
		return makeCallMoveMsgWithOption(true);
	}
	
	/**
	 * Builds the NFC payload from the hot-desking id and password, Wi-Fi IP, MIN number, MAC
	 * address and FMC number. Any null is turned into an empty string, so CtrlNfc never receives
	 * null. With opt true the connection field is on or off from the stored preference; with opt
	 * false it is none.
	 */
	public String makeCallMoveMsgWithOption(boolean opt) {
		CtrlNfc ctrlnfc = new CtrlNfc();

		String id = PreferencesManager.getHotDeskingPrefValue("hot_desking_id");
		String pw = PreferencesManager.getHotDeskingPrefValue("hot_desking_pw");
		String ip = EnvironmentCheck.getWifiIpAddress(this);
		String fmc = PreferencesManager.getHotDeskingPrefValue("setting_fmc_number");
		String minNum = EnvironmentCheck.getMinNumber(this);
		String macAddr = EnvironmentCheck.getMacAddress(this);
		boolean connected = PreferencesManager.getPrefBooleanValue("connected");
		
		if(FMCNumber != null && FMCNumber.length() > 0)
			fmc = FMCNumber;
		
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
		
		if(opt) {
			if(connected)
				ctrlnfc.setConnection("on");
			else		
				ctrlnfc.setConnection("off");
		} else {
			ctrlnfc.setConnection("none");
		}
		
		ctrlnfc.setIp(ip);

		// The serialized CtrlNfc text is XOR-masked, then Base64-encoded, then prefixed with
		// NFC_TAG_MARKER. A reader must strip the marker, decode and unmask, in that order.
		String msg = ctrlnfc.getNFCMessage();
		byte[] masked = XORCrypto.XOR(msg);
		byte[] encoded = Base64_wrapper.encode(masked);
		String encodedStr = new String(encoded);
		String sendMsg = NFC_TAG_MARKER + encodedStr;
		
		return sendMsg;
	}
	
	/**
	 * bNfcSendSet must already be true here for the push callbacks to be registered, either from a
	 * subclass field initializer or by setting it before super.onCreate. Otherwise, call
	 * registerNFCCallback later.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// socket service bind
		bindService(new Intent(this, SocketService.class), socketConnection, Context.BIND_AUTO_CREATE);
		// fmc service bind
		bFmcSvcAvailable = bindService(new Intent(ISMVService.class.getName()), fmcConnection, Context.BIND_AUTO_CREATE);
		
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
		
		// Only these three actions reach BindActivityReceiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.saumsungsns.sdm.toast");
		intentFilter.addAction(FINISH_ACTIVITY_ACTION);
		intentFilter.addAction("SystemInfo");
		connectionReceiver = new BindActivityReceiver(this);
		registerReceiver(connectionReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(connectionReceiver != null)
			unregisterReceiver(connectionReceiver);
		unbindService(socketConnection);
		unbindService(fmcConnection);
	}

	public void onNdefPushComplete(NfcEvent arg0) {
	}
	
	/**
	 * Foreground dispatch may only be active while the activity is resumed, so it is turned off
	 * here and turned back on in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if(bNfcSendSet) {
			if(nfcAdapter != null)
				// dispatch dispose
				nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// nfc dispatch setting
		if(bNfcSendSet) {
			if(nfcAdapter != null) {
				// With null filters and tech lists, every NFC intent goes to this activity while
				// it is in the foreground.
				nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
			}
		}
		
		// on resume (reconnect) action
		if(isBind && (!isConnected() || reconnectPending)) {
			// Reached only when bound and either disconnected or a reconnect is pending.
			// isConnected has just refreshed the stored flag. The static flag is cleared first so
			// a pending request causes one redirect.
			if(reconnectPending)
				reconnectPending = false;
			
			// Ordinary screens are replaced by MainActivity, or PADActivity on PAD devices, with
			// CLEAR_TOP and the isServChanged extra. Excluded screens stay, except MainActivity
			// and PADActivity, which restart the main screen the same way.
			if(isNotExcludedActivity(this)) {
				Intent start;
				if(EnvironmentCheck.isPAD(this))
					start = new Intent(this, PADActivity.class);
				else 
					start = new Intent(this, MainActivity.class);
				start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				start.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				start.putExtra("isServChanged", true);
				startActivity(start);
			}
			else {
				// onBinded
				if((getClass().equals(MainActivity.class) || getClass().equals(PADActivity.class))
					&& isBind) {
					Intent start;
					if(EnvironmentCheck.isPAD(this))
						start = new Intent(this, PADActivity.class);
					else 
						start = new Intent(this, MainActivity.class);
					start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					start.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					start.putExtra("isServChanged", true);
					startActivity(start);
				}
			}
		}
	}

	/**
	 * Repeats the NFC push setup from onCreate for subclasses that turn on bNfcSendSet after
	 * onCreate. Foreground dispatch is still left to onResume.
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
		// Returns false when unbound or on RemoteException; otherwise returns the service's own
		// result.
		if(mSocketState == null)
			return false;
		
		boolean sendResult = false;
		try {
			sendResult = mSocketState.sendMessage(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return sendResult;
	}
	
	public boolean sendMessage(String msg, String charset) {
		if(mSocketState == null)
			return false;
		
		boolean sendResult = false;
		try {
			// Same contract as sendMessage, but passes the charset name to the service's
			// sendMessagebySet.
			sendResult = mSocketState.sendMessagebySet(msg, charset);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return sendResult;
	}
	
	/**
	 * Each CID setter does nothing when unbound; RemoteExceptions are only printed.
	 */
	protected void setCIDEnable(boolean en) {
		if(mSocketState != null) {
			try {
				mSocketState.setCIDEnable(en);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void setCIDSound(boolean en) {
		if(mSocketState != null) {
			try {
				mSocketState.setCIDSound(en);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	protected void setCIDVibe(boolean en) {
		if(mSocketState != null) {
			try {
				mSocketState.setCIDVibe(en);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks the socket service to disconnect; does nothing when unbound.
	 */
	public void socketDisconnected() {
		if(mSocketState != null) {
			try {
				mSocketState.socketDisconnect();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
