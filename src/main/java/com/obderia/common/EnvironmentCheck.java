/*
 * Static helpers that read device facts for the rest of the app. They cover screen size class,
 * phone number, MAC and IP addresses, NFC and tethering availability, package version, the
 * foreground task, the admin password check and a storage folder. isPAD and getMacAddress cache
 * their first answer in static fields for the life of the process. isPAD2 reads only that cache,
 * so it is false until isPAD has run once.
 */
package com.obderia.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class EnvironmentCheck
{
	public static final String TAG = "EnvironmentCheck";

	// interface names for getLocalIpAddress: 0 Wi-Fi, 1 USB tethering
	private static final String TETHER_IFACE_PREFIX = "rndis";

	private static final String ADMIN_SETTING_PASSWORD_KEY = "admin_setting_password";

	private static Boolean isPad;
	private static String macAddress;

	public static boolean isPAD(Context context)
	{
		if (isPad == null)
		{
			// Large and xlarge screen layouts count as a pad. The answer is computed once, and
			// later calls ignore their context.
			int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			isPad = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}
		return isPad;
	}

	public static boolean isPAD2()
	{
		// Uses no context: it gives false whenever isPAD has not yet filled the cache.
		return isPad != null && isPad;
	}

	// 0 full desk phone, 1 reduced AOM, 2 ported (no Bluetooth, no caller ID)
	public static int isDeskPhoneType()
	{
		return 0;
	}

	// The broadcast permission only this app holds (signature, in the manifest): a receiver
	// registered with it takes the app's own broadcasts and no other app's, on every platform
	public static String getOwnBroadcastPermission(Context context)
	{
		return context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
	}

	public static String getMinNumber(Context context)
	{
		// Any exception, such as a missing permission, gives null; getLine1Number may itself
		// return null or an empty string.
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getLine1Number();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String getMacAddress(Context context)
	{
		// A null context returns whatever is cached, possibly null. A null result is not kept as
		// an answer, so the next call looks again.
		if (macAddress == null && context != null)
		{
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			// When Wi-Fi reports no MAC, or that fixed value, ANDROID_ID is used as the identifier
			// instead.
			if (mac == null || mac.equals("02:00:00:00:00:00"))
			{
				mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			macAddress = mac;
		}
		return macAddress;
	}

	public static String getWifiIpAddress(Context context)
	{
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		// 0 means the Wi-Fi link has no IPv4 address.
		if (ip == 0)
		{
			return null;
		}
		// The int holds the address low byte first: 0x0101A8C0 gives 192.168.1.1.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	public static String getLocalIpAddress(int type)
	{
		// Wi-Fi: the system's Wi-Fi link (the interfaces listed below are those of whatever runs the code)
		if (type == 0)
		{
			return getWifiIpAddress(com.obderia.wecontacts.DeskPhoneManager.getAppContext());
		}
		try
		{
			// Any type other than 0 scans for an interface that is up and named with the tether
			// prefix, and returns its first non-loopback IPv4 address.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (!nif.isUp() || !nif.getName().startsWith(TETHER_IFACE_PREFIX))
				{
					continue;
				}
				for (InetAddress address : Collections.list(nif.getInetAddresses()))
				{
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
					{
						return address.getHostAddress();
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		// Reached when no interface matches, or when listing the interfaces throws.
		return null;
	}

	public static boolean getCanUseNFC(Context context)
	{
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
		// False when the device has no NFC hardware or NFC is switched off.
		return adapter != null && adapter.isEnabled();
	}

	public static boolean getCanUseTethering(Context context)
	{
		// True only while a tether interface has an IPv4 address; the context is not used.
		return getLocalIpAddress(1) != null;
	}

	public static int getVersionCode(Context context)
	{
		PackageInfo info = getPackageInfo(context);
		// Gives 0 here and an empty name below when the package info cannot be read.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context)
	{
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static boolean isTopActivity(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// Compares the top activity of the most recent task with the caller's exact class name, so
		// a subclass instance matches only its own class.
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& tasks.get(0).topActivity.getClassName().equals(context.getClass().getName());
	}

	public static boolean isTopApp(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// The same check by package: true when any screen of this app is on top.
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}

	public static boolean isMdmRunning(Context context)
	{
		return false;
	}

	// the admin password is a setting of the installer's; with none set, no input opens admin settings
	public static boolean isAdminSettingPassword(String input)
	{
		String password = PreferencesManager.getPrefValue(ADMIN_SETTING_PASSWORD_KEY);
		// Admin access needs a stored password of 1 to 10 characters that equals the input, so a
		// longer stored value never matches.
		return password != null && password.length() > 0 && password.length() <= 10 && password.equals(input);
	}

	public static String getExternalSDMPath()
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "SDM");
		dir.mkdirs();
		// Creates the SDM folder on external storage if needed and returns its path ending with a
		// separator.
		return dir.getAbsolutePath() + File.separator;
	}

	public static int getMaxContactPhotoSize(Context context)
	{
		// Density is cut to an int before scaling: density 2.75 gives 96 × 2 = 192 pixels.
		return 96 * (int) context.getResources().getDisplayMetrics().density;
	}
}
