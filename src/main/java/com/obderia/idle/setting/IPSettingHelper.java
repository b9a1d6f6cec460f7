/*
 * Methods marked for page JavaScript let the IP setting page close IPSettingActivity or show a
 * short toast containing text the page supplies.
 */
package com.obderia.idle.setting;

import android.content.Context;
import android.widget.Toast;

/**
 * IP 설정 Javascript Helper
 */
class IPSettingHelper {
	
	final IPSettingActivity activity;
	Context context;
	
	IPSettingHelper(IPSettingActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}
	
    @android.webkit.JavascriptInterface
    public void closeActivity() {
        activity.finish();
    }

    @android.webkit.JavascriptInterface
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
