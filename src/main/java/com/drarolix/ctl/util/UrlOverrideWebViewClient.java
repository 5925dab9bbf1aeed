package com.drarolix.ctl.util;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlOverrideWebViewClient extends WebViewClient {
	AWWebViewActivity activity;
	
	public UrlOverrideWebViewClient( AWWebViewActivity instance ) {
		super();
		activity = instance;
	}
	
	@Override
	public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent kevent)
	{
		// Returning true means WebView does not act on Back; all other keys keep WebView's default
		// handling.
		if (kevent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.shouldOverrideKeyEvent(view,  kevent);
	}
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// contains matches anywhere in the URL, so the scheme or host need not appear at the
		// start.
		if (url.contains("market://")) {
			Uri uri = Uri.parse(url);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			AWTools.getActivity().startActivity(goToMarket);
		} /* Amazon check */ else if (url.contains("http://www.amazon.com")) {
			Uri uri = Uri.parse(url);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			AWTools.getActivity().startActivity(goToMarket);
		} else if (url.contains("samsungapps://")) {
			Uri uri = Uri.parse(url);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			AWTools.getActivity().startActivity(goToMarket);
		} else {
			// Loaded here so links never leave for an outside browser; a page off the home page's
			// https host loses the native bridge.
			AWWebViewActivity.setBridge(view, url);
			view.loadUrl(url);
		}
		// Returning true in every branch tells WebView the app has dealt with the URL itself. That
		// is why the last branch must call loadUrl.
		return true;
	}
}
