/*
 * Provides the browser-side UI for the IP setting WebView. Page alert() and confirm() calls become
 * native dialogs titled with the app name. File pickers start a system chooser for openable
 * content. The picker's callback is stored in IPSettingActivity.uploadMessage before the chooser
 * is started with REQUEST_FILE_CHOOSER, so the activity's result handling is where the chosen file
 * reaches the page.
 */
package com.obderia.idle.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import com.obderia.wecontacts.R;

/**
 * For IP Setting Webview
 * @see WebChromeClient
 */
class IPSettingChromeClient extends WebChromeClient {
	
	final IPSettingActivity activity;
	
	IPSettingChromeClient(IPSettingActivity activity) {
		this.activity = activity;
	}
	
	public void startFileChooser(ValueCallback<Uri> uploadMsg) {
		startFileChooser(uploadMsg, "");
	}
    
    public void startFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        activity.uploadMessage = uploadMsg;
        Intent intent = new Intent(android.content.Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, "File Browser"), IPSettingActivity.REQUEST_FILE_CHOOSER);
    }
    
    public void startFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    	startFileChooser(uploadMsg, "");
    }
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Not cancelable, so back cannot close the dialog without resolving the JsResult; the
		// page's alert() stays blocked until OK is pressed.
		new AlertDialog.Builder(activity.context)
		.setTitle(R.string.app_name)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok,
				new JsAlertClickListener(this, result))
				.setCancelable(false).create().show();
        
		// Returning true tells WebView the dialog is handled here and suppresses its default one.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		// OK resolves the page's confirm() to true through JsConfirmOkListener, and Cancel
		// resolves it to false through JsConfirmCancelListener.
		new AlertDialog.Builder(activity.context)
		.setTitle(R.string.app_name)
		.setMessage(message)
        .setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result))
        .setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result))
        .setCancelable(false).create().show();
        // Returning true tells WebView that this dialog will answer the confirm.
        return true;
	}

}
