/*
 * Writes each message to logcat and appends it, with a timestamp and its numeric level, as one
 * line of sdm_log.txt in the app's files directory.
 */
package com.obderia.wecontacts.util;

import android.content.Context;
import android.util.Log;

import com.obderia.wecontacts.DeskPhoneManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Keeps a trace of connection events in the app's files directory (and the log)
public class SaveLog {
	private static final String TAG = "SaveLog";
	private static final String FILE_NAME = "sdm_log.txt";

	/**
	 * Synchronized so that lines from different threads do not interleave in the file.
	 */
	public static synchronized void write(String text, int level) {
		Log.d(TAG, text);

		Context context = DeskPhoneManager.getAppContext();
		// Without an application context, only the logcat line is written.
		if (context == null)
			return;

		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(context.getFilesDir(), FILE_NAME), true);
			// Each line holds the time, the level in brackets, then the text; a level 3 message
			// gives "<time> [3] text".
			writer.write(time + " [" + level + "] " + text + "\n");
		} catch (IOException e) {
			Log.w(TAG, "write failed", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
