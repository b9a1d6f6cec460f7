/*
 * Wires up the setup screen's controls. onCreate applies the shared AOM settings to this screen,
 * sets the update row's enabled state from UpgradeManager, and builds the dialogs before any click
 * can use them. The update click runs the download on a new thread that reports through handler,
 * then returns to the UI thread to start the installer or show a failure toast. The reset click
 * shows a confirm dialog whose OK button is handled by SetupCancelClickListener. cancelSetup is
 * package-visible so that step can clear the stored connection state.
 */
package com.obderia.pad;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.obderia.aom.SetupViewActivity;
import com.obderia.common.PreferencesManager;
import com.obderia.idle.setting.ApplicationInfoActivity;
import com.obderia.netservice.ConnectionManager;
import com.obderia.pad.util.AOMDataManager;
import com.obderia.upgrade.UpgradeManager;
import com.obderia.wecontacts.R;
import com.obderia.wecontacts.util.BindActivity;

import java.io.File;

/**
 * The tablet's setup view: the AOM settings, the application update the desk phone announced
 * (downloaded with its progress through SetupViewHandler) and the reset of the connection data
 * (SetupCancelClickListener), after which the link is dropped.
 */
public class PADSetupViewActivity extends BindActivity implements OnClickListener {

	ProgressDialog progressDialog;
	Dialog waitDialog;
	Dialog cancelDialog;
	/**
	 * The download thread reports to the screen only through this handler, which is also passed
	 * into ApplicationInfoActivity.download.
	 */
	Handler handler = new SetupViewHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pad_setup_view);
		SetupViewActivity.bindSettings(this);

		View update = findViewById(R.id.aom_setting_application_update);
		update.setOnClickListener(this);
		// Example: installed versionCode 12, announced 13 and a stored url enable the row.
		// receiveVersion starts at -1, so with no announcement the test fails even when
		// getVersionCode also returns -1.
		update.setEnabled(UpgradeManager.getReceiveVersion() > UpgradeManager.getVersionCode(this)
				&& UpgradeManager.getReceiveURL() != null);
		findViewById(R.id.deauth_button).setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Horizontal bar on a 0 to 100 scale, and not cancelable, so the user cannot dismiss it
		// while the download runs.
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		waitDialog = new ProgressDialog(this);
		waitDialog.setCancelable(false);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.deauth_button) {
			// A new dialog is built on every tap, and the Cancel button sets the field back to
			// null.
			cancelDialog = new Dialog(this);
			cancelDialog.setContentView(R.layout.dialog_reset_data);
			cancelDialog.findViewById(R.id.btn_reset_ok).setOnClickListener(new SetupCancelClickListener(this));
			cancelDialog.findViewById(R.id.btn_reset_cancel).setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					cancelDialog.dismiss();
					cancelDialog = null;
				}
			});
			cancelDialog.show();
		} else if (v.getId() == R.id.aom_setting_application_update) {
			final String url = UpgradeManager.getReceiveURL();
			// The same file name is used on every download, inside the external cache directory.
			final File apk = new File(getExternalCacheDir(), "update.apk");
			new Thread(new Runnable() {
				public void run() {
					// The three messages always go out in this order: 1001 before the download,
					// then 1003 and 1002 after it ends, whether or not it succeeded.
					handler.sendEmptyMessage(1001);
					final boolean done = ApplicationInfoActivity.download(url, apk, handler);
					handler.sendEmptyMessage(1003);
					handler.sendEmptyMessage(1002);
					// The result is acted on from the UI thread, after the handler has had its
					// closing messages.
					runOnUiThread(new Runnable() {
						public void run() {
							if (done) {
								Intent install = new Intent(Intent.ACTION_VIEW);
								install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
								startActivity(install);
							} else {
								Toast.makeText(PADSetupViewActivity.this, R.string.app_update_fail, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
	}

	/** Stops reconnecting and forgets the AOM data before the link is dropped. */
	final void cancelSetup() {
		// Order matters: the reconnection preference is switched off, then the manager's
		// reconnection state is reset, and last a fresh AOMDataManager replaces the old one with
		// all four edit and delete queues emptied.
		PreferencesManager.setPrefBooleanValue("reconnection", false);
		ConnectionManager.getManager().resetReconnection();
		AOMDataManager.initialize();
	}

	/**
	 * Both binding callbacks are empty, so nothing on this screen waits for the bind or the
	 * service connection.
	 */
	@Override
	protected void onBindComplete() {
	}

	@Override
	protected void onFmcSvcConnected() {
	}
}
