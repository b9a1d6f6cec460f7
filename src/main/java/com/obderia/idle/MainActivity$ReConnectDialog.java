/*
 * A CustomDialog tied to MainActivity. Pressing back dismisses this dialog and calls
 * MainActivity.restartApp, and the key still goes on to CustomDialog's own handling.
 * MainActivity.showReConnectDialog creates it with enable set to true.
 */
package com.obderia.idle;

import android.content.Context;
import android.view.KeyEvent;

import com.obderia.aom.util.CustomDialog;

public class MainActivity$ReConnectDialog extends CustomDialog {
	final MainActivity activity;

	public MainActivity$ReConnectDialog(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	public MainActivity$ReConnectDialog(MainActivity activity, Context context, boolean enable) {
		super(context, enable);
		this.activity = activity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
			activity.restartApp();
		}
		return super.onKeyDown(keyCode, event);
	}
}
