/*
 * Handles the two buttons of MainActivity's reconnect dialog through ConnectionManager. The left
 * button resets the reconnection and starts ConnectMainActivity, keeping the intent in
 * activity.connectIntent. The right button shows a connecting progress dialog and starts a
 * reconnection.
 */
package com.obderia.idle;

import android.content.Intent;

import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.util.CustomDialog;
import com.obderia.connection.ConnectMainActivity;
import com.obderia.netservice.ConnectionManager;
import com.obderia.wecontacts.R;

/**
 * The "search again" dialog: left cancels the search and opens the connect screen, right searches
 * for the desk phone again.
 */
class ReConnectButtonListener implements OnButtonClickListener {
	final MainActivity activity;

	ReConnectButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeftButtonClick(CustomDialog dialog, boolean isChecked, String inputText) {
		dialog.dismiss();
		ConnectionManager.getManager().resetReconnection();
		activity.connectIntent = new Intent(activity, ConnectMainActivity.class);
		activity.startActivity(activity.connectIntent);
	}

	@Override
	public void onRightButtonClick(CustomDialog dialog, boolean isChecked, String inputText) {
		dialog.dismiss();
		// The message is set before MSG_SHOW_CONNECTING is posted, because MainHandler only shows
		// the dialog with whatever text it already has.
		activity.progressDialog.setMessage(activity.getString(R.string.connecting));
		activity.handler.sendEmptyMessage(MainActivity.MSG_SHOW_CONNECTING);
		ConnectionManager.getManager().startReconnection();
	}
}
