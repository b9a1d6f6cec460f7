/*
 * Button listener for the alert dialog built by IPSettingChromeClient. Pressing OK calls confirm()
 * on the JsResult captured at construction, which lets the page's blocked alert() call return.
 */
package com.obderia.idle.setting;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.JsResult;

/**
 * alert OK 버튼 Click 리스너
 * @see OnClickListener
 */
class JsAlertClickListener implements OnClickListener {
    
    final IPSettingChromeClient chromeClient;
    private final JsResult jsResult;
    
    JsAlertClickListener(IPSettingChromeClient chromeClient, JsResult jsResult) {
        this.chromeClient = chromeClient;
        this.jsResult = jsResult;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	jsResult.confirm();
    }
}
