/*
 * Passes WebView load progress to the owning activity and sets its title once loading completes.
 */
package com.drarolix.ctl.util;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class ProgressChromeClient extends WebChromeClient {
	AWWebViewActivity activity;
	
	public ProgressChromeClient( AWWebViewActivity instance ) {
		super();
		activity = instance;
	}
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		super.onProgressChanged(view, progress);
		// Scales 0–100 to the window progress range, so 50 becomes 5000 of 10000.
		activity.setProgress(progress * 100);
		if (progress == 100) {
			activity.setTitle(view.getTitle());
		}
	}
}
