/*
 * Shows a confirm dialog as soon as the screen starts. The left button just closes the screen. The
 * right button downloads the url extra on a background thread named "Upgrade download", then on
 * the UI thread starts the package installer on success or shows a failure toast. The screen
 * finishes either way.
 */
package com.obderia.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.obderia.aom.listener.OnButtonClickListener;
import com.obderia.aom.util.CustomDialog;
import com.obderia.wecontacts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the version the desk phone announces (extras "version" and "url"); on update it downloads
 * the package from the url and hands it to the installer.
 */
public class UpgradeActivity extends Activity implements OnButtonClickListener {
	private CustomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new CustomDialog(this);
		dialog.setTitleText(R.string.update_confirm);
		dialog.setMessageVisible(true);
		// A missing version extra defaults to -1, and that number is then shown in the message.
		dialog.setMessageText(getString(R.string.exist_update_message, getIntent().getIntExtra("version", -1)));
		dialog.setLeftButtonText(R.string.cancel);
		dialog.setRightButtonText(R.string.ok);
		dialog.setOnButtonClickListener(this);
		dialog.setKeyDown(false);
		dialog.show();
	}

	@Override
	public void onLeftButtonClick(CustomDialog dialog, boolean isChecked, String inputText) {
		finish();
	}

	@Override
	public void onRightButtonClick(CustomDialog dialog, boolean isChecked, String inputText) {
		final String url = getIntent().getStringExtra("url");
		// Falls back to the internal cache when getExternalCacheDir returns null.
		final File apk = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "upgrade.apk");
		new Thread(new Runnable() {
			public void run() {
				final boolean done = download(url, apk);
				runOnUiThread(new Runnable() {
					public void run() {
						if (done) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// The installer is started in a new task, and this screen finishes
							// right after.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						} else {
							Toast.makeText(UpgradeActivity.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				});
			}
		}, "Upgrade download").start();
	}

	private static boolean download(String url, File file) {
		// A missing or empty url fails at once, without any network access.
		if (url == null || url.length() == 0)
			return false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports the end of the stream.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
			conn.disconnect();
			// Made readable by every app, so the installer, which is another app, can open the
			// file.
			file.setReadable(true, false);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
