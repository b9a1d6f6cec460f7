/*
 * Binder callbacks that store the service interface, a connected flag and the extension number in
 * fields of the owning BindActivity.
 */
package com.obderia.wecontacts.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dordaria.service.ISMVService;

class BindActivityFmcConnection implements ServiceConnection {
	final BindActivity activity;

	BindActivityFmcConnection(BindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.fmcService = ISMVService.Stub.asInterface(service);
		activity.bFmcSvcConnected = true;
		try {
			// On RemoteException, FMCNumber keeps its earlier value and onFmcSvcConnected still
			// runs.
			activity.FMCNumber = activity.fmcService.getVoipExtNumber();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Runs last, so the activity's hook already sees the service, the flag and the number.
		activity.onFmcSvcConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.fmcService = null;
		activity.bFmcSvcConnected = false;
	}
}
