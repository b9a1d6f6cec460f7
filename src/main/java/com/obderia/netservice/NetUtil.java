/*
 * Static helpers over Android's Wi-Fi, connectivity and Bluetooth services plus app preferences:
 * IPv4 checks, enabling or disabling every configured Wi-Fi network, radio on and off, reading the
 * SSID and adapter address, and deciding whether the current Wi-Fi network is one the app expects.
 * Most Wi-Fi helpers use the context stored by initialize, which must be called first;
 * isWifiEnable and setWifiEnable use DeskPhoneManager's context instead. Whether Wi-Fi counts as
 * registered depends on comparing the host_ip preference with getTetherIp.
 */
package com.obderia.netservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.ParcelUuid;
import android.util.Log;

import com.obderia.common.PreferencesManager;
import com.obderia.wecontacts.DeskPhoneManager;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class NetUtil {
	public static final String TAG = "NetUtil";
	public static final String UREADY_AP_NAME = "uready";
	
	private static final String IP_PATTERN = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
	
	/**
	 * Copy of the wifi_ssid preference, reloaded on each isConnectedWithValidAp call.
	 */
	private static String registeredSsid = "";
	/**
	 * Set by initialize; the helpers that read it throw a NullPointerException until then.
	 */
	private static Context appContext = null;

	public static boolean checkIp(String host) {
		// The pattern is compiled again on every call, and a null host throws from matcher.
		Pattern pattern = Pattern.compile(IP_PATTERN);
		return  pattern.matcher(host).matches();
	}

	/**
	 * Disables every configured network, not only the connected one, and returns true whether or
	 * not any existed.
	 */
	public static boolean disableCurrentAP() {
		WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> apList = wifi.getConfiguredNetworks();
		// null while Wi-Fi is off: there is no network to change
		if (apList == null) {
			return true;
		}
		for (WifiConfiguration config : apList) {
			wifi.disableNetwork(config.networkId);
			Log.d(TAG, config.SSID + " is disabled!!!");
		}
		
		return true;
	}

	public static boolean enableAllApNetwork() {
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Already connected on Wi-Fi: returns without touching any configuration.
		if (true == net.isConnected()) {
			return true;
		}

		WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> apList = wifi.getConfiguredNetworks();
		// null while Wi-Fi is off: there is no network to change
		if (apList == null) {
			return true;
		}
		for (WifiConfiguration config : apList) {
			// false for the second argument keeps the other networks enabled instead of disabling
			// them in favour of this one.
			wifi.enableNetwork(config.networkId, false);
			Log.d(TAG, config.SSID + "is enabled");
		}
		
		return true;
	}

	/**
	 * Null when the device has no Bluetooth adapter.
	 */
	public static String getBtMacAddr() {
		if (BluetoothAdapter.getDefaultAdapter() != null)
			return BluetoothAdapter.getDefaultAdapter().getAddress();
		else
			return null;
	}

	/**
	 * Empty string when there is no connection info.
	 */
	public static String getWifiSSID() {
		WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

		WifiInfo info = wifi.getConnectionInfo();
		if (info != null)
			return info.getSSID();
		else
			return "";
	}

	// the desk phone's address over USB tethering: a setting, the fixed address by default
	public static String getTetherIp() {
		return PreferencesManager.getPrefValueWithDefault("tether_ip", "192.168.42.217");
	}

	public static void initialize(Context context) {
		appContext = context;
	}

	public static boolean isBtEnable() {

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {

			return adapter.isEnabled();
		} else
			return false;
	}

	public static boolean isConnectedWithValidAp() {
		// True only when isWifiRegisterd holds, the SSID is non-empty, and it equals the saved
		// wifi_ssid or contains "uready" in any letter case; for example "MyUReady-2" passes even
		// when wifi_ssid differs.
		String ap = getWifiSSID();
		registeredSsid = PreferencesManager.getPrefValue("wifi_ssid");
		return isWifiRegisterd()
				&& ap != null
				&& ap.length() > 0
				&& (ap.equals(registeredSsid) || ap.toLowerCase().contains(
						UREADY_AP_NAME));
	}

	public static boolean isWifiConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mWifi = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mWifi == null)
			return false;
		else
			return mWifi.isConnected();
	}

	public static boolean isWifiEnable() {

		WifiManager wifiManager = (WifiManager) DeskPhoneManager
				.getAppContext().getSystemService(Context.WIFI_SERVICE);

		if (wifiManager != null)
			return wifiManager.isWifiEnabled();
		else
			return false;
	}

	public static boolean isWifiRegisterd() {
		String host = PreferencesManager.getPrefValue("host_ip");
		// Counts as registered whenever host_ip is unset or differs from getTetherIp, so only a
		// host_ip equal to the tether address gives false.
		if (host == null || !host.equals(getTetherIp()))
			return true;
		else
			return false;
	}

	/**
	 * Only logs each bonded device's name, address, class and UUIDs; nothing is changed.
	 */
	public static void printBtDev() {

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		if (adapter != null) {

			Set<BluetoothDevice> devices = adapter.getBondedDevices();

			Log.d("BtManager", "##### BONDED DEVICE LIST #####");

			if (devices != null && devices.size() > 0) {

				for (BluetoothDevice device : devices) {

					Log.d("BtManager", "DEVICE NAME : "
							+ device.getName() + ", MAC : "
							+ device.getAddress());

					BluetoothClass cls = device.getBluetoothClass();

					if (cls != null) {
						Log.d("BtManager", "DEVICE CLASS : "
								+ cls.getDeviceClass()
								+ ", MAJOR DEV CLASS :"
								+ cls.getMajorDeviceClass());
					}

					ParcelUuid[] ids = device.getUuids();
					if (ids != null && ids.length > 0) {
						for (ParcelUuid id : ids) {
							if (id != null) {
								Log.d("BtManager", "UUID : "
										+ id.toString());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true once the request is made; enable and disable are asynchronous, so the adapter
	 * may not have switched yet, and false only when there is no adapter.
	 */
	public static boolean setBtEnable(boolean enable) {

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			if (enable) {
				adapter.enable();
			} else {
				adapter.disable();
			}
			return true;
		} else
			return false;
	}

	/**
	 * As with Bluetooth, true means the request was made, not that the radio has already switched.
	 */
	public static boolean setWifiEnable(boolean isToSet) {
		WifiManager wifi = (WifiManager) DeskPhoneManager.getAppContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			wifi.setWifiEnabled(isToSet);
			return true;
		} else
			return false;

	}
}
