/*
 * Opens the device's web settings page in a WebView, building the address from the host, port,
 * path and https flag kept in PreferencesManager. The IS_ADMIN extra chooses between the admin
 * page and the user page, and the user page also gets an id, a password and a seconds timestamp as
 * query parameters. JavaScript is on, an IPSettingHelper is exposed to the page as "Android", and
 * onActivityResult hands any file-chooser result to a pending uploadMessage callback. On close,
 * the WebView history, cache and session cookies are cleared.
 */
package com.obderia.idle.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obderia.common.PreferencesManager;
import com.obderia.wecontacts.util.BindActivity;
import com.obderia.wecontacts.R;

public class IPSettingActivity extends BindActivity {
	
	private WebView webView;
	private WebViewClient webViewClient;
	Context context;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the file-chooser request is handled here, and only when a callback is waiting for
		// it.
		if (requestCode == REQUEST_FILE_CHOOSER) {
            if (null == uploadMessage) {
                return;
            }
            // The callback gets null when the chooser was cancelled or returned no data. It is
            // then cleared, so it is answered only once.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onBindComplete() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ip_setting);
		
		context = this;
		
		Intent intent = getIntent();
		boolean isAdmin = false;
		if (intent != null) {
			isAdmin = intent.getBooleanExtra("IS_ADMIN", false);
		}
		
		webViewClient = new IPSettingWebViewClient(this);
	    webView = (WebView) findViewById(R.id.webView);
	    webView.getSettings().setJavaScriptEnabled(true);
	    
		// The same host_ip value is used for both the admin page and the user page.
		String ip = PreferencesManager.getPrefValue("host_ip");
	    
	    webView.setWebViewClient(webViewClient);
	    webView.addJavascriptInterface(new IPSettingHelper(this, this), "Android");
	    webView.setWebChromeClient(new IPSettingChromeClient(this));
	    
	    if (isAdmin) {
	    	String onlyHttps = PreferencesManager.getPrefValue("web_only_https");
	    	String webPort = PreferencesManager.getPrefValue("web_admin_port");
	    	String url = PreferencesManager.getPrefValue("web_admin_postfix");
	    	if (onlyHttps != null && onlyHttps.equals("1")) {
	    		webView.loadUrl("https://" + ip + ":" + url);
	    	} else {
	    		webView.loadUrl("http://" + ip + ":" + webPort + url);
	    	}
	    } else {
	    	String onlyHttps = PreferencesManager.getPrefValue("web_only_https");
	    	String id = PreferencesManager.getPrefValue("web_user_id");
	    	String pw = PreferencesManager.getPrefValue("web_user_pw");
	    	String webPort = PreferencesManager.getPrefValue("web_user_port");
	    	String url = PreferencesManager.getPrefValue("web_user_postfix");
	    	// Dividing the milliseconds by 1000 with long arithmetic drops the remainder, leaving
	    	// whole seconds.
	    	long time = System.currentTimeMillis() / 1000;
	    	if (onlyHttps != null && onlyHttps.equals("1")) {
	    		webView.loadUrl("https://" + ip + ":" + url + "?id=" + id + "&password=" + pw + "&time=" + time);
	    	} else {
	    		webView.loadUrl("http://" + ip + ":" + webPort + url + "?id=" + id + "&password=" + pw + "&time=" + time);
	    	}
	    }
	}
	
	@Override
	protected void onDestroy() {
		webView.clearHistory();
		webView.clearCache(true);
		webView.clearView();
		
		// The CookieSyncManager instance is created before sync is called. After the session
		// cookies are removed, sync pushes that change to storage, so the next visit starts
		// without those cookies.
		CookieSyncManager syncManager = CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		syncManager.sync();
		
		super.onDestroy();
	}
	
	@Override
	protected void onFmcSvcConnected() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		// Back first steps through the WebView's own history. Only when there is nothing left to
		// go back to does the key reach the default handling, which closes the activity; all other
		// keys go straight to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			this.webView.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	/**
	 * This request code is the one onActivityResult matches before it answers uploadMessage.
	 */
	static final int REQUEST_FILE_CHOOSER = 1;
	ValueCallback uploadMessage;
}
