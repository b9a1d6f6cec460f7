/*
 * Writes error logs under one tag and shows short toasts. initialize stores the application
 * context and a main-thread handler. Toast posts to that handler, so it can be called from any
 * thread.
 */
package com.obderia.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Log and toast helpers that work from any thread once initialized.
 */
public class BNSLog {
	private static final String TAG = "BNSLog";
	private static Context context;
	private static Handler handler;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void Toast(final String msg) {
		// Before initialize runs, toasts are dropped without notice.
		if (context == null)
			return;
		handler.post(new Runnable() {
			public void run() {
				android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void Toast(int resId) {
		if (context == null)
			return;
		Toast(context.getString(resId));
	}
}
