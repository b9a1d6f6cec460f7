/*
 * Keeps BtManager.headset set to the headset profile proxy while that proxy is connected and null
 * after it disconnects; callbacks for any other profile are ignored.
 */
package com.obderia.netservice;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.util.Log;

class HeadsetProfileListener implements ServiceListener {
	final BtManager manager;

	HeadsetProfileListener(final BtManager btManager) {
		manager = btManager;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {

		if (profile == BluetoothHeadset.HEADSET) {
			// The cast relies on the HEADSET check above, since the proxy delivered for that
			// profile is a BluetoothHeadset.
			manager.headset = (BluetoothHeadset) proxy;
			Log.d("BtManager", "HEADSET PROFILE SERVICE CONNECTED!!!");
		}
	}

	@Override
	public void onServiceDisconnected(int profile) {

		if (profile == BluetoothHeadset.HEADSET) {
			manager.headset = null;
			Log.d("BtManager", "HEADSET PROFILE SERVICE DISCONNECTED!!!");
		}
	}
}
