/*
 * Receives system broadcasts (boot, package replacement, the reconnection alarm, tethering, Wi-Fi
 * network state, USB mass-storage and locale change) and passes them on to SocketService as intent
 * actions or to ConnectionManager. Tethering, Wi-Fi and USB broadcasts only update static flags at
 * once; a Runnable posted on delayHandler reads the flag later, so a burst of broadcasts collapses
 * into one task that sees the last value. Each task nulls delayHandler when it runs, which reopens
 * scheduling. The slot is shared, so while a task of one kind is pending, broadcasts of the other
 * kinds update their flags but schedule nothing.
 */
package com.obderia.netservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.obderia.common.NotiManager;
import com.obderia.wecontacts.util.SaveLog;

import java.util.ArrayList;
import com.obderia.wecontacts.R;

public class NetStatusReceiver extends BroadcastReceiver {
	private static final String logTag = "NetStatusReceiver";
	
	/**
	 * Latest observed states, static so the delayed tasks can read them however many receiver
	 * instances there are.
	 */
	public static boolean sIsWifiEnable = false;
	public static boolean sIsUSBEnable = false;
	public static boolean sIsTetherEnable = false;
	/**
	 * Non-null exactly while a delayed task is pending; each task sets it back to null when it
	 * runs.
	 */
	static android.os.Handler delayHandler = null;
	/**
	 * Context of the most recent onReceive, used by the delayed tasks to start SocketService.
	 */
	Context context;
	
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		this.context = context;
		
		Log.d(logTag, "Received intent: " + intent.getAction());
		
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Intent serviceIntent = new Intent(this.context, SocketService.class);
			serviceIntent.setAction("com.saumsungsns.sdm.boot_completed");
			this.context.startService(serviceIntent);
			ConnectionManager.getManager().startReconnection();
		}
		else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
			// For a package URI the scheme-specific part is the package name, so replacements of
			// other apps are ignored.
			String installedPackage = intent.getData().getSchemeSpecificPart();
			if (installedPackage.equals(context.getPackageName())) {
				Intent serviceIntent = new Intent(this.context, SocketService.class);
				serviceIntent.setAction("com.saumsungsns.sdm.upgrade_completed");
				this.context.startService(serviceIntent);
				ConnectionManager.getManager().startReconnection();
				
				Toast.makeText(context, R.string.updated_message, Toast.LENGTH_LONG).show();
			}
		}
		else if(intent.getAction().equals(ConnectionManager.INTENT_ACTION)) {
			Log.d(logTag, "Alarm Action Received");
			ConnectionManager.getManager().checkReconnection();
		}
		else if(intent.getAction().equals(ConnectivityManager.ACTION_TETHER_STATE_CHANGED)) {
			ArrayList<String>activeArray = intent.getStringArrayListExtra(ConnectivityManager.EXTRA_ACTIVE_TETHER);
			
			// Tethering counts as on only when exactly one interface is active and it is rndis0;
			// for example [rndis0, wlan0] reads as off.
			if(activeArray!=null && activeArray.size() == 1 && "rndis0".equals(activeArray.get(0))) {
				sIsTetherEnable = true;
			}
			else {
				sIsTetherEnable = false;
			}
				
			Log.d(logTag, "Tethering Status:" + sIsTetherEnable);
			if(delayHandler == null) {
				delayHandler = new android.os.Handler();
				// The task reads sIsTetherEnable one second later, not the value just set.
				delayHandler.postDelayed(new DelayedTetherTask(this), 1000);
			}
		}
		else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			
			WifiManager mWifiManger = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// state is the Wi-Fi radio's enabled state; only it decides sIsWifiEnable, while the
			// network state below is just logged.
			int state = mWifiManger.getWifiState();
			
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
			
			if(mWifi != null && mWifi.isAvailable()) {
				if(mWifi.getState() == NetworkInfo.State.CONNECTED) {
					SaveLog.write("NETWORK_STATE_CONNECTED", 0);
				}
				else if(mWifi.getState() == NetworkInfo.State.CONNECTING) {
					SaveLog.write("NETWORK_STATE_CONNECTING", 0);
				}
				else if(mWifi.getState() == NetworkInfo.State.DISCONNECTED) {
					SaveLog.write("NETWORK_STATE_DISCONNECTED", 0);
				}
				else if(mWifi.getState() == NetworkInfo.State.DISCONNECTING) {
					SaveLog.write("NETWORK_STATE_DISCONNECTING", 0);
				}
				else if(mWifi.getState() == NetworkInfo.State.SUSPENDED) {
					SaveLog.write("NETWORK_STATE_SUSPENDED", 0);
				}
				else if(mWifi.getState() == NetworkInfo.State.UNKNOWN) {
					SaveLog.write("NETWORK_STATE_UNKNOWN", 0);
				}
			}
			
			if(state == WifiManager.WIFI_STATE_ENABLED) {
				sIsWifiEnable = true;
			}
			else {
				sIsWifiEnable = false;
			}
			
			Log.d(logTag, "WiFi Status:" + sIsWifiEnable);
			
			if(delayHandler == null) {
				delayHandler = new android.os.Handler();
				// A 1.5-second delay, longer than the tether task's one second.
				delayHandler.postDelayed(new WifiStateTask(this), 1500);
			}
		}
		else if(intent.getAction().equals("android.intent.action.UMS_CONNECTED")) {
			sIsUSBEnable = true;
			
			if(delayHandler == null) {
				delayHandler = new android.os.Handler();
				// post with no delay runs the task on a later turn of this thread's message loop.
				delayHandler.post(new UsbConnectedTask(this));
			}
		}
		else if(intent.getAction().equals("android.intent.action.UMS_DISCONNECTED")) {
			sIsUSBEnable = false;
			
			if(delayHandler == null) {
				delayHandler = new android.os.Handler();
				delayHandler.post(new UsbDisconnectedTask(this));
			}
		}
		else if(intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
			NotiManager notiMgr = new NotiManager();
			notiMgr.refreshNotification(context);
		}
	}
}
