/*
 * Declares the hooks through which a browser view reports WebView events to its host and asks it
 * for objects. Events include page progress and loads, URL changes, file-chooser requests,
 * full-screen custom views and new-window requests. The host also supplies the favicon, the
 * content view and the Activity.
 */
package com.pd.td.browser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface BrowserCallbacks {
	void onWebViewAttached(WebView webView);
	void onHistoryUpdate(String title, String url);
	void onPageLoaded(String title);
	void onProgressChanged(int progress);
	void onTabUrlChanged(String url, boolean isExternalUrl);
	void onShowFileChooser(ValueCallback<Uri[]> filePathCallback);
	void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
	void onFullscreenExit();
	/**
	 * The Message is the WebView's new-window result message, passed on unchanged so the host can
	 * answer the request.
	 */
	void onCreateWindowRequest(Message resultMsg);
	void onTabClosed();
	void onRefresh();
	Bitmap getFavicon();
	View getContentView();
	Activity getHostActivity();
	void onBackPressed();
	void onHome();
}
