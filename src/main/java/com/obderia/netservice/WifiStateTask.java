/*
 * Runs 1.5 seconds after a Wi-Fi network-state broadcast, frees delayHandler, and reports the
 * current sIsWifiEnable to SocketService as the wifienable_success or wifienable_fail action. Only
 * the success path also calls ConnectionManager.startReconnection.
 */
package com.obderia.netservice;

import android.content.Intent;

class WifiStateTask implements Runnable {
	final NetStatusReceiver receiver;
	
	WifiStateTask(final NetStatusReceiver r) {
		receiver = r;
	}
	
	@Override
	public void run() {
		NetStatusReceiver.delayHandler = null;
		
		if(NetStatusReceiver.sIsWifiEnable) {
			Intent serviceIntent = new Intent(receiver.context, SocketService.class);
			serviceIntent.setAction("com.saumsungsns.sdm.wifienable_success");
			receiver.context.startService(serviceIntent);

			// servicerestart를 시도
			ConnectionManager.getManager().startReconnection();
		}
		else {
			Intent serviceIntent = new Intent(receiver.context, SocketService.class);
			serviceIntent.setAction("com.saumsungsns.sdm.wifienable_fail");
			receiver.context.startService(serviceIntent);
		}
	}
}
