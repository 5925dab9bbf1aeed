/*
 * Shows the page at homeUrl in a full-window web view, with JavaScript enabled and a progress bar
 * in the title area. setBridge decides for each URL whether the page gets the native interface,
 * and onCreate applies it for the first page before loading.
 */
package com.drarolix.ctl.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class AWWebViewActivity extends Activity {
	LoadingWebView webView;
	/**
	 * Static so a caller can set it before starting this Activity; setBridge compares hosts
	 * against it.
	 */
	static String homeUrl = "https://www.vendor.example";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		webView = new LoadingWebView(this);		
		webView.setWebViewClient(new UrlOverrideWebViewClient(this));
		webView.setWebChromeClient(new ProgressChromeClient(this));
		setContentView(webView);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
	
		webView.getSettings().setJavaScriptEnabled(true);
		setBridge(webView, homeUrl);
		webView.loadUrl(homeUrl);
	}

	/**
	 * Gives the view the native bridge for a page of the home page's own host over https, and
	 * takes it away for any other page (removable from API level 11).
	 */
	static void setBridge(WebView view, String url) {
		Uri uri = Uri.parse(url);
		if ("https".equals(uri.getScheme()) && uri.getHost() != null && uri.getHost().equals(Uri.parse(homeUrl).getHost()))
			view.addJavascriptInterface(new AWWebViewJavascriptInterface(), "Android");
		else if (Build.VERSION.SDK_INT >= 11)
			view.removeJavascriptInterface("Android");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 0 gives an untitled indeterminate progress dialog; any other id yields null.
		case 0:
			dialog = ProgressDialog.show(this, "", "",	true);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
	}
	
}
