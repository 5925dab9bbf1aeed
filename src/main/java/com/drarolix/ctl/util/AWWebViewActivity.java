package com.drarolix.ctl.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

public class AWWebViewActivity extends Activity {
	LoadingWebView webView;
	static String homeUrl = "https://www.vendor.example";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_PROGRESS);
		webView = new LoadingWebView(this);		
		webView.setWebViewClient(new UrlOverrideWebViewClient(this));
		webView.setWebChromeClient(new ProgressChromeClient(this));
		setContentView(webView);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
	
		webView.getSettings().setJavaScriptEnabled(true);
		if (isTrusted(homeUrl))
			webView.addJavascriptInterface(new AWWebViewJavascriptInterface(), "Android");
		webView.loadUrl(homeUrl);
	}

	/**
	 * The native bridge is only for pages of the home page's own host, over https.
	 */
	static boolean isTrusted(String url) {
		Uri uri = Uri.parse(url);
		return "https".equals(uri.getScheme()) && uri.getHost() != null && uri.getHost().equals(Uri.parse(homeUrl).getHost());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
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
