/*
 * Stores the application context in a static field on initialize; nothing here reads it.
 */
package com.obderia.common;

import android.content.Context;

/**
 * Holds the application context for the app's toasts.
 */
public class CustomToast {
	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}
}
