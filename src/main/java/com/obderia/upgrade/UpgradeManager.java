/*
 * Keeps the announced version in memory only and its url in preferences, and reads the installed
 * versionCode so the two can be compared.
 */
package com.obderia.upgrade;

import android.content.Context;

import com.obderia.common.PreferencesManager;

// Keeps the app version that the desk phone announces in its Register reply
public class UpgradeManager
{
	/**
	 * Stays -1 until updateReceiveInfo runs, and goes back to -1 whenever the process starts
	 * again, while the url persists.
	 */
	private static int receiveVersion = -1;

	public static int getVersionCode(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (Exception e)
		{
			// Returns -1 when the package info cannot be read.
			return -1;
		}
	}

	public static int getReceiveVersion()
	{
		return receiveVersion;
	}

	public static String getReceiveURL()
	{
		return PreferencesManager.getPrefValue(PreferencesManager.KEY_UPGRADE_URL);
	}

	public static void updateReceiveInfo(int version, String url)
	{
		receiveVersion = version;
		PreferencesManager.setPrefValue(PreferencesManager.KEY_UPGRADE_URL, url);
	}
}
