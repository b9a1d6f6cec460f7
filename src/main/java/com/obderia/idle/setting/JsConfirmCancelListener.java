/*
 * Cancel-button listener for the confirm dialog built by IPSettingChromeClient. It calls cancel()
 * on the captured JsResult, so the page's waiting confirm() call returns false.
 */
package com.obderia.idle.setting;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.JsResult;

/**
 * confirm Dialog Cancel 버튼 Click 리스너
 * @see OnClickListener
 */
class JsConfirmCancelListener implements OnClickListener {
    
    final IPSettingChromeClient chromeClient;
    private final JsResult jsResult;
    
    JsConfirmCancelListener(IPSettingChromeClient chromeClient, JsResult jsResult) {
        this.chromeClient = chromeClient;
        this.jsResult = jsResult;
    }
    
    public void onClick(DialogInterface dialog, int which) {
    	jsResult.cancel();
    }
}
