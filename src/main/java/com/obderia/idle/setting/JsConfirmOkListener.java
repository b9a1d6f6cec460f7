/*
 * OK-button listener for the confirm dialog built by IPSettingChromeClient. It calls confirm() on
 * the captured JsResult, so the page's waiting confirm() call returns true. Each dialog gets its
 * own instance bound to that dialog's result.
 */
package com.obderia.idle.setting;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.JsResult;

/**
 * confirm Dialog Ok 버튼 Click 리스너
 * @see OnClickListener
 */
class JsConfirmOkListener implements OnClickListener {
    
    final IPSettingChromeClient chromeClient;
    private final JsResult jsResult;
    
    JsConfirmOkListener(IPSettingChromeClient chromeClient, JsResult jsResult) {
        this.chromeClient = chromeClient;
        this.jsResult = jsResult;
    }
    
    public void onClick(DialogInterface dialog, int which) {
    	jsResult.confirm();
    }
}
