/*
 * Drives the "easy connect" sequence of a BtManager from Bluetooth adapter and device broadcasts.
 * It reads and writes the manager's package-visible fields directly: easyConnMode, targetMacAddr,
 * deviceFound, headset and handler. While easy mode is on, finding the target starts pairing, and
 * a finished bond to the target starts a headset connect. The adapter turning on retries
 * connectDevice. A failed connection, or a discovery that ends without finding the target, ends
 * the mode with a failure toast. The other registered actions are only logged or ignored.
 */
package com.obderia.netservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;
import com.obderia.wecontacts.R;

public class BtManager$BtManagerReceiver extends BroadcastReceiver {
	
	/**
	 * Owner of all the state this receiver tests and changes; passed in by BtManager's
	 * constructor, which registers this receiver only when the device type is not 2.
	 */
	final BtManager manager;

	public BtManager$BtManagerReceiver(BtManager btManager) {
		super();
		manager = btManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice device;
		int state;
		int prevState;
		
		Log.d("BtManager", "Received intent: " + intent.getAction());
		// A missing state extra defaults to 0, which is BluetoothProfile.STATE_DISCONNECTED, so it
		// can match the disconnect branches below.
		if(intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
			prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, 0);
			
			Log.d("BtManager", device.getName() + "(" + device.getAddress() + ") : " + state + ", " + prevState);

			// Target connected: the connect-delay step runs 500 ms later, and only for targetMacAddr.
			if(manager.easyConnMode == true && state == BluetoothProfile.STATE_CONNECTED && device.getAddress().equals(manager.targetMacAddr) == true) {
				manager.handler.sendEmptyMessageDelayed(BtManager.MSG_CONNECT_DELAY, 500);
			}
			else if(manager.easyConnMode == true && state == BluetoothProfile.STATE_DISCONNECTED && prevState == BluetoothProfile.STATE_CONNECTING) {
				//Quit conn mode and toast message = connection failed!!
				manager.setEasyConnMode(false, false);
				// A connect that fell straight back from CONNECTING to DISCONNECTED counts as
				// failure; setEasyConnMode(false, false) also removes the pending 30 s timeout.
				Toast.makeText(BtManager.context, R.string.tst_easy_conn_fail, Toast.LENGTH_SHORT).show();
			}
			else if(manager.easyConnMode == true && state == BluetoothProfile.STATE_DISCONNECTED && prevState == BluetoothProfile.STATE_CONNECTED) {	
				// The target dropped after connecting, so a connect-delay step still queued from
				// the CONNECTED branch must not run.
				manager.handler.removeMessages(BtManager.MSG_CONNECT_DELAY);
				
				manager.setEasyConnMode(false, false);
				Toast.makeText(BtManager.context, R.string.tst_easy_conn_fail, Toast.LENGTH_SHORT).show();
			}
		}
		else if(intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			// deviceFound is cleared by connectDevice when it starts discovery and set by the
			// ACTION_FOUND branch, so false here means the target never showed up during the scan.
			if(manager.easyConnMode == true && manager.adapter.isDiscovering() == false && manager.deviceFound == false) {
				//Quit conn mode and toast message = connection failed!!
				manager.setEasyConnMode(false, false);
				Toast.makeText(BtManager.context, R.string.tst_easy_conn_fail, Toast.LENGTH_SHORT).show();
			}
		}
		else if(intent.getAction().equals(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED)) {
		}
		else if(intent.getAction().equals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)) {
		}
		else if(intent.getAction().equals(BluetoothAdapter.ACTION_REQUEST_ENABLE)) {
		}
		else if(intent.getAction().equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
		}
		else if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// A missing extra reads as STATE_OFF, which never triggers the reconnect below.
			state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
			prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
			
			Log.d("BtManager", "BT STATE :" + state + ", " + prevState);
			// Picks up a request that requestEasyConn left pending because Bluetooth was not yet
			// on; any switch to STATE_ON during easy mode retries targetDevice.
			if(manager.easyConnMode == true && state == BluetoothAdapter.STATE_ON) {
				manager.connectDevice(manager.targetDevice);
			}
		}
		else if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Log.d("BtManager", device.getName() + "(" + device.getAddress() + ") is connected!!!");
		}
		else if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Log.d("BtManager", device.getName() + "(" + device.getAddress() + ") is disconnected!!!");
		}
		else if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
		}
		else if(intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
			prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);

			Log.d("BtManager", device.getName() + "(" + device.getAddress() + ") :" + state + ", " + prevState);
			// bondConnectEnabled comes from requestEasyConn's bConnect flag and is forced false on
			// device type 2 and by unregReceiver, so only a requested bond-then-connect gets here.
			if(manager.bondConnectEnabled == true && manager.easyConnMode == true && state == BluetoothDevice.BOND_BONDED && device.getAddress().equals(manager.targetMacAddr) == true) {
				//connect (with the headset proxy still unbound, connectDevice retries until it is)
				boolean result = manager.headset == null ? manager.connectDevice(device) : manager.headset.connect(device);
				Log.d("BtManager", "Device is bonded, try connect result :" + result);
			}
		}
		else if(intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			// ACTION_FOUND arrives once per discovered device; the upper-cased targetMacAddr picks
			// out the target and ignores the rest.
			if(manager.easyConnMode == true && device.getAddress().equals(manager.targetMacAddr) == true) {
				//Pairing
				manager.deviceFound = true;
				// Pairs targetDevice instead of the broadcast's device object; both refer to the
				// same address.
				boolean result = manager.pairDevice(manager.targetDevice);
				Log.d("BtManager", "Device(" + manager.targetMacAddr + ") is found, try paring :" + result);
			}
		}
		else if(intent.getAction().equals(BluetoothDevice.ACTION_NAME_CHANGED)) {
		}
	}
}
