/*
 * Binder callback that keeps ConnectionManager.smvService set to the ISMVService proxy while the
 * bound service is connected, and null after it disconnects.
 */
package com.obderia.netservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dordaria.service.ISMVService;

class SmvServiceConnection implements ServiceConnection {
	final ConnectionManager manager;

	SmvServiceConnection(final ConnectionManager m) {
		manager = m; 
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		manager.smvService = ISMVService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		manager.smvService = null;
	}
}
