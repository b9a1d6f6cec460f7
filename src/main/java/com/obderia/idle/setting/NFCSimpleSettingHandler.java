/*
 * Drives NFCSimpleSettingActivity's single shared progressDialog from posted codes 10 to 15. Code
 * 10 shows a spinner and 11 shows a horizontal bar reset to 0. Code 12 updates progress and 13
 * dismisses the dialog. Code 14 means success: the downloaded name in obj is toasted, and the
 * external storage path joined with that name goes to applySettingInfo. Code 15 toasts obj's text
 * as a failure.
 */
package com.obderia.idle.setting;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obderia.common.EnvironmentCheck;

class NFCSimpleSettingHandler extends Handler {
	final NFCSimpleSettingActivity activity;
	
	NFCSimpleSettingHandler(NFCSimpleSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 10) {
			activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			activity.progressDialog.show();
		} else if(msg.what == 11) {
			activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			activity.progressDialog.setProgress(0);
			activity.progressDialog.show();
		} else if(msg.what == 12) {
			// arg1 is the new value; it only shows as a bar after code 11 has switched the style
			// to horizontal.
			activity.progressDialog.setProgress(msg.arg1);
		} else if(msg.what == 13) {
			activity.progressDialog.dismiss();
		} else if(msg.what == 14) {
			// For codes 14 and 15, obj must be non-null, since toString() is called on it.
			Toast.makeText(activity, msg.obj.toString() + " 파일을 다운로드 완료했습니다.", Toast.LENGTH_SHORT).show();
			activity.progressDialog.dismiss();
			activity.applySettingInfo(EnvironmentCheck.getExternalSDMPath() + msg.obj.toString());
		} else if(msg.what == 15) {
			Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			activity.progressDialog.dismiss();
		}
		super.handleMessage(msg);
	}
}
