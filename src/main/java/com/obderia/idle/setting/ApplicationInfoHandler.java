/*
 * Turns numbered messages into changes on the owning ApplicationInfoActivity's two dialogs. Any
 * code holding this handler can show, update and dismiss the download progress dialog and the
 * loading dialog by posting codes 1000 to 1004.
 */
package com.obderia.idle.setting;

import android.os.Handler;
import android.os.Message;

/**
 * 버전 정보 Handler
 * @see Handler
 */
class ApplicationInfoHandler extends Handler {
    
    final ApplicationInfoActivity activity;
    
    ApplicationInfoHandler(ApplicationInfoActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
	        case 1000:
	        	// Progress is reset to 0 before showing, so a reused dialog never opens at the
	        	// last download's value.
	        	activity.downloadProgressDialog.setProgress(0);
	        	activity.downloadProgressDialog.show();
	            break;
	        case 1001:
	        	activity.loadingDialog.show();
	            break;
	        case 1002:
	        	activity.downloadProgressDialog.dismiss();
	            break;
	        case 1003:
	        	activity.loadingDialog.dismiss();
	            break;
	        case 1004:
	        	// Senders must put the current progress value in arg1; codes other than 1000 to
	        	// 1004 change nothing.
	        	activity.downloadProgressDialog.setProgress(msg.arg1);
	            break;
        }
        super.handleMessage(msg);
    }
}
