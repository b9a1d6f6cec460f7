/*
 * Singleton that connects a remote device named by MAC address through the Bluetooth headset
 * profile, pairing it first if needed. initialize must store the static context before getManager
 * first builds the instance, because the constructor uses it to request the headset proxy and
 * register the broadcast receiver. requestEasyConn sets the target and enables easy mode. Progress
 * then continues through the receiver and the handler, which share this object's package-visible
 * fields. Each easy-mode session is bounded by a 30-second timeout message. Device type 2 disables
 * connecting and skips receiver registration.
 */
package com.obderia.netservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.obderia.common.EnvironmentCheck;
import com.obderia.wecontacts.R;

public class BtManager {
	private static final String LOG_TAG = "BtManager";
	/**
	 * 1000 * 30 = 30,000 ms, the delay of the timeout message queued each time easy mode is
	 * enabled.
	 */
	private static final int EASY_CONN_TIMEOUT_MS = 1000*30;

	/**
	 * Message codes for handler: retry-headset is posted while the proxy is unbound, the timeout
	 * is posted by setEasyConnMode, and connect-delay is posted by the receiver on a target
	 * connection.
	 */
	static final int MSG_RETRY_HEADSET = 1000;
	static final int MSG_EASY_CONN_TIMEOUT = 1001;
	static final int MSG_CONNECT_DELAY = 1002;
	
	static BtManager instance = null;
	static Context context = null;

	/**
	 * Stored upper-cased by requestEasyConn and compared against broadcast device addresses; empty
	 * until the first request.
	 */
	String targetMacAddr = "";
	BluetoothDevice targetDevice = null;
	/**
	 * Stays null until the profile proxy is delivered, so every use first checks it or defers to a
	 * retry.
	 */
	BluetoothHeadset headset = null;
	BluetoothAdapter adapter = null;
	
	boolean easyConnMode = false;
	boolean bondConnectEnabled = true;	//false in DESK PHONE type
	/**
	 * Set true only by the receiver's ACTION_FOUND branch for the target; read when discovery
	 * finishes.
	 */
	boolean deviceFound = false;
	/**
	 * Only unregReceiver reads this, to decide whether to switch Bluetooth off again.
	 */
	private boolean turnOnBySdm = false;
	
	private BluetoothProfile.ServiceListener profileListener = new HeadsetProfileListener(this);
	Handler handler = new BtHandler(this);
	
	private BtManager$BtManagerReceiver receiver;
	
	public BtManager() {
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intent.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		intent.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothDevice.ACTION_NAME_CHANGED);

		// Device type 2 turns bond-then-connect off for the whole life of the instance; the check
		// below also skips the receiver.
		if(EnvironmentCheck.isDeskPhoneType() == 2)
		{
			bondConnectEnabled = false;
			Log.d("OfficeServ","bluetooth not supported: mBConnect set false");
		}

		// The value is only logged.
		String macAddr = NetUtil.getBtMacAddr();
		Log.d(LOG_TAG, "SmartPhone BT MAC Addr : " + macAddr);
		
		adapter = BluetoothAdapter.getDefaultAdapter();
		if(adapter != null) {
			// The proxy arrives asynchronously through profileListener; a null adapter means no
			// proxy, so headset stays null.
			adapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
		}
		
		if( EnvironmentCheck.isDeskPhoneType() != 2)
		{
			receiver = new BtManager$BtManagerReceiver(this);
			// context must already be set by initialize, otherwise registration fails.
			context.registerReceiver(receiver, intent);
			Log.d("OfficeServ","Bluetooth receiver registered");
		}
		else 
		{
			Log.d("OfficeServ","Bluetooth receiver does not registered");
		}
	}

	/**
	 * Enabling re-arms the 30 s timeout and disabling cancels it. alwaysToast adds a "finished"
	 * toast, which the failure paths suppress by passing false.
	 */
	final void setEasyConnMode(boolean enable, boolean alwaysToast) {
		easyConnMode = enable;

		if(enable) {
			// Enabling again restarts the timeout: an earlier queued one is removed first.
			handler.removeMessages(MSG_EASY_CONN_TIMEOUT);
			handler.sendEmptyMessageDelayed(MSG_EASY_CONN_TIMEOUT, EASY_CONN_TIMEOUT_MS);
		}
		else {
			handler.removeMessages(MSG_EASY_CONN_TIMEOUT);
		}
		
		Log.d(LOG_TAG, "BT EASY CONN Mode : " + enable);
		if(alwaysToast)
			Toast.makeText(context, R.string.tst_easy_conn_finish, Toast.LENGTH_SHORT).show();
	}	

	
	/**
	 * Picks one of four paths. Type 2 never connects. A bonded target without a proxy is retried
	 * in 1 s. A bonded target with a proxy is connected now. An unbonded target is paired or
	 * discovered. Only the bond and connect calls can make the result true.
	 */
	final boolean connectDevice(BluetoothDevice device) {
		boolean result = false;
		
		if(device != null) {
			if(EnvironmentCheck.isDeskPhoneType() == 2) {
				Log.d("OfficeServ","btConnect always returns false");
				bondConnectEnabled = false;
			} else if(device.getBondState() == BluetoothDevice.BOND_BONDED && headset == null) {
				// The headset proxy is still unbound: tried again a second later while easy mode lasts.
				if(easyConnMode)
					handler.sendEmptyMessageDelayed(MSG_RETRY_HEADSET, 1000);
			} else if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
				// The state is read right after the connect call, and it alone chooses the success
				// toast or the "finding device" toast.
				result = headset.connect(targetDevice);
				int headsetState = headset.getConnectionState(targetDevice);
				
				Log.d(LOG_TAG, "Device is bonded, try connect result :" + result + ", connection state :" + headsetState);
				if(headsetState == BluetoothProfile.STATE_CONNECTED) {
					Toast.makeText(context, R.string.tst_easy_conn_success, Toast.LENGTH_SHORT).show();
				}
				else {
					//toast message = start pairing...
					Toast.makeText(context, R.string.tst_easy_conn_find_device, Toast.LENGTH_SHORT).show();
				}
			} else {
				//Toast...start pairing
				Toast.makeText(context, R.string.tst_easy_conn_find_device, Toast.LENGTH_SHORT).show();
				// Without MDM the target is paired directly. With MDM it is only discovered here,
				// and the receiver's ACTION_FOUND branch pairs it.
				if(EnvironmentCheck.isMdmRunning(context) == false) { 
					result = pairDevice(targetDevice);				
					Log.d(LOG_TAG, "Device is not bonded, try paring :" + result);
				} else {
					//completed after receiving ACTION_FOUND
					adapter.startDiscovery();
					// Cleared so a discovery that ends without the target makes the receiver end
					// easy mode.
					deviceFound = false;
					result = false;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Any exception from createBond is logged and reported as false, so callers only see a
	 * boolean.
	 */
	final boolean pairDevice(BluetoothDevice device) {
		boolean result;
		try {
			Log.d(LOG_TAG, "Start Pairing...");
			result = device.createBond();
			
			Log.d(LOG_TAG, "Pairing finished!!!. result :" + result);
		} catch(Exception e) {
			Log.e(LOG_TAG, e.getMessage());
			result = false;
		}
		
		return result;
	}
	/**
	 * Same exception-to-false handling as pairDevice, here for unpairing.
	 */
	private boolean removeBond(BluetoothDevice device) {
		boolean result;
		try {
			result = device.removeBond();
		} catch(Exception e) {
			Log.e(LOG_TAG, e.getMessage());
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Lazily builds the single instance on first call, so initialize must have run before.
	 */
	public static BtManager getManager() {
		if(instance == null) {
			instance = new BtManager();
		}
		
		return instance;
	}
	
	/**
	 * The log shows the previous context and instance before the new context replaces it.
	 */
	public static void initialize(Context sContext) {
		
		Log.d(LOG_TAG, "BtManager is iniitialized, mContext=" + context + ", mManager=" + instance);
		context = sContext;
	}
	/**
	 * Address of the local adapter, or null when the device has no Bluetooth adapter.
	 */
	public String getBluetoothMacAddr() {
		String macAddr = null;

		if(adapter != null) {
			macAddr = adapter.getAddress();
		}
		
		return macAddr;
	}

	/**
	 * Returns the remote target set by requestEasyConn, not the local address.
	 */
	public String getBtMacAddr() {
		return targetMacAddr;
	}

	public boolean isHeadsetConnected(String macAddr) {
		boolean result = false;
		
		if(adapter != null && headset != null && macAddr != null) {
			// getRemoteDevice rejects lower-case addresses, so the input is normalised first.
			macAddr = macAddr.toUpperCase();
			BluetoothDevice device = adapter.getRemoteDevice(macAddr);
			
			if(headset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Validates and stores the target, cancels any scan, and starts easy mode with its timeout. It
	 * connects at once only when the proxy is bound and the adapter is on. Otherwise it returns
	 * false, and the retry message or the STATE_ON broadcast continues the attempt.
	 */
	public boolean requestEasyConn(String macAddr, boolean bConnect) {
		boolean result = false;
		
		if(EnvironmentCheck.isDeskPhoneType() == 2)
		{
			Log.d("OfficeServ","requestEasyConn always returns false");
			bondConnectEnabled = false;
		}
		else
		{
			if(adapter != null && macAddr != null) {
				targetMacAddr = macAddr.toUpperCase();
				
				if(BluetoothAdapter.checkBluetoothAddress(targetMacAddr)) {
					// An ongoing scan is stopped before connecting or pairing starts.
					if(adapter.isDiscovering() == true) {
						adapter.cancelDiscovery();
					}
					
					setEasyConnMode(true, false);
					
					targetDevice = adapter.getRemoteDevice(targetMacAddr);
					// Decides whether a later BOND_BONDED broadcast connects the headset, also for a
					// request deferred below.
					bondConnectEnabled = bConnect;
					if(headset == null) {
						Log.d(LOG_TAG, "HEADSET PROFILE SERVICE IS NOT CONNECTED, YET!!!");
						
						handler.sendEmptyMessageDelayed(MSG_RETRY_HEADSET, 1000);
					}
					else {
						Log.d(LOG_TAG, "BLUETOOTH STATE :" + adapter.getState());
						// Adapter not on: nothing more happens here, and the receiver calls
						// connectDevice once STATE_ON is broadcast.
						if(adapter.getState() != BluetoothAdapter.STATE_ON) {
							Log.d(LOG_TAG, "BT IS NOT STATE ON, YET!!!");
						}
						else {
							result = connectDevice(targetDevice);
						}
					}
				}
			}
		}
		
		return result;
	}	
	
	public void setTurnOnBySDM(boolean bBySDM) {
		turnOnBySdm = bBySDM;
	}
	/**
	 * Returns false when no target was ever requested.
	 */
	public boolean unPairBtDevice() {
		boolean result = false;
		
		if(targetDevice != null) {
			result = removeBond(targetDevice);
		}
		
		return result;
	}
	
	/**
	 * Turns off bond-then-connect before unpairing so a late bond broadcast starts no connect. It
	 * then unregisters and switches Bluetooth off only if turnOnBySdm is set. Receiver null makes
	 * a repeat call do nothing.
	 */
	public void unregReceiver() {
		if(receiver != null) {
			bondConnectEnabled = false;
			unPairBtDevice();
			
			context.unregisterReceiver(receiver);
			receiver = null;
			
			if(turnOnBySdm) {
				NetUtil.setBtEnable(false);
			}
		}
	}
	
}
