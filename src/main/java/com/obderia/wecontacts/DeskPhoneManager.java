/*
 * Keeps the application context in a static field and, once when the process starts, initializes
 * the preference, connection, network and Bluetooth managers with it.
 */
package com.obderia.wecontacts;

import android.app.Application;
import android.content.Context;

import com.obderia.common.EnvironmentCheck;
import com.obderia.common.PreferencesManager;
import com.obderia.netservice.BtManager;
import com.obderia.netservice.ConnectionManager;
import com.obderia.netservice.NetUtil;

// The application: sets up the static managers on the main thread before any screen or service runs
public class DeskPhoneManager extends Application {
	/**
	 * Null until onCreate runs, so getAppContext and getCallMoveSetting rely on the Application
	 * having been created first.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		PreferencesManager.initialize(appContext);
		ConnectionManager.initialize(appContext);
		NetUtil.initialize(appContext);
		BtManager.initialize(appContext);
	}

	public static Context getAppContext() {
		return appContext;
	}

	// a tap on the connected notification moves a call by NFC when the mobile can use NFC
	public static boolean getCallMoveSetting() {
		// Reads appContext, so it gives a meaningful answer only after onCreate.
		return EnvironmentCheck.getCanUseNFC(appContext);
	}
}
