/*
 * Binder callbacks that give the owning BindListActivity its service interface and extension
 * number. Unlike the BindActivity version, they set no flag and call no hook.
 */
package com.obderia.wecontacts.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dordaria.service.ISMVService;

class BindListFmcConnection implements ServiceConnection {
	final BindListActivity activity;

	BindListFmcConnection(BindListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.fmcService = ISMVService.Stub.asInterface(service);
		try {
			// If the call fails, fmcNumber keeps whatever it held before. A disconnect clears only
			// the service, not the number.
			activity.fmcNumber = activity.fmcService.getVoipExtNumber();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.fmcService = null;
	}
}
