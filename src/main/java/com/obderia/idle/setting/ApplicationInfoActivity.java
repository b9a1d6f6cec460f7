/*
 * Shows the app version and lets the user download the APK to the external cache and launch the
 * package installer. The update button works only when UpgradeManager holds a higher received
 * version code and a URL. The download runs on a background thread and reports through handler
 * codes: 1001 before it starts, 1000 and 1004 while bytes arrive, then 1003 and 1002 after it
 * ends. ApplicationInfoHandler acts on those codes using the two package-visible dialog fields.
 */
package com.obderia.idle.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obderia.common.EnvironmentCheck;
import com.obderia.upgrade.UpgradeManager;
import com.obderia.wecontacts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Application info: this app's version and, when the desk phone offered a newer one at Register,
 * its download and install. Progress goes through ApplicationInfoHandler (1000-1004).
 */
public class ApplicationInfoActivity extends Activity implements OnClickListener {

	ProgressDialog downloadProgressDialog;
	Dialog loadingDialog;
	private Handler handler = new ApplicationInfoHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_info);

		((TextView) findViewById(R.id.version_name_text)).setText(EnvironmentCheck.getVersionName(this));
		View update = findViewById(R.id.btn_app_update);
		update.setOnClickListener(this);
		// The button is enabled only for a strictly higher version code with a URL present; an
		// equal version leaves it disabled.
		update.setEnabled(UpgradeManager.getReceiveVersion() > UpgradeManager.getVersionCode(this)
				&& UpgradeManager.getReceiveURL() != null);

		downloadProgressDialog = new ProgressDialog(this);
		downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A maximum of 100 matches the percentage that message 1004 carries in arg1.
		downloadProgressDialog.setMax(100);
		downloadProgressDialog.setCancelable(false);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		final String url = UpgradeManager.getReceiveURL();
		// The file name never changes, so each download overwrites the file from the last one.
		final File apk = new File(getExternalCacheDir(), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1001);
				boolean done = download(url, apk, handler);
				// 1003 and 1002 are sent whether or not the download worked, so the dialogs are
				// handled before either the install or the failure toast.
				handler.sendEmptyMessage(1003);
				handler.sendEmptyMessage(1002);
				if (done) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					// The package-archive MIME type routes the file to the system installer.
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					// The toast is posted to the UI thread because this code runs on the download
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ApplicationInfoActivity.this, R.string.app_update_fail, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/** Downloads the update; 1000 shows the progress, 1004 carries the percentage. */
	public static boolean download(String url, File target, Handler handler) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength gives -1 when the server sends no length; then no 1004 progress
			// messages are sent.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			// These are sent only after the input stream opens, so a connection that fails never
			// reaches message 1000.
			handler.sendEmptyMessage(1003);
			handler.sendEmptyMessage(1000);
			OutputStream out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int read;
			long sum = 0;
			while ((read = in.read(buf)) > 0) {
				out.write(buf, 0, read);
				sum += read;
				if (total > 0) {
					// Example: 409600 of 819200 bytes gives 409600*100/819200 = 50. The long sum
					// keeps the product from overflowing an int on large files.
					handler.obtainMessage(1004, (int) (sum * 100 / total), 0).sendToTarget();
				}
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			// Any failure, such as a bad URL or a write error, returns false, and the caller turns
			// that into the failure toast.
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
