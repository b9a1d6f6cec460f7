/*
 * Binder callback for the socket service: on connect it wraps the IBinder in the socketState
 * proxy, stores it on ConnectionManager and calls onBindComplete; on disconnect it clears the
 * proxy.
 */
package com.obderia.netservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class ConnectionServiceConnection implements ServiceConnection {
	final ConnectionManager manager;
	
	ConnectionServiceConnection(final ConnectionManager m) {
		manager = m;
	}
	
	@Override
	public void onServiceConnected(ComponentName className,
			IBinder binder) {
		manager.socketService = socketState.Stub.asInterface(binder);

		Log.d("ConnectionManager", "onServiceConnected()");
		// Called after socketService is assigned, so onBindComplete already sees the proxy.
		manager.onBindComplete();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		manager.socketService = null;
	}
}
