/*
 * Keeps every link followed in the IP setting page inside the same WebView by loading it there and
 * reporting the URL as handled. SSL errors are passed to the default WebViewClient handling.
 */
package com.obderia.idle.setting;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * For IP Setting Webview
 * @see WebViewClient
 */
class IPSettingWebViewClient extends WebViewClient {
    
    final IPSettingActivity activity;
    
    IPSettingWebViewClient(IPSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        super.onReceivedSslError(view, handler, error);
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
    }

}
