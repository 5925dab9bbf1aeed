/*
 * A WebView that shows a short "Loading" toast on the UI thread for each Back key press. It then
 * lets WebView handle the key as usual.
 */
package com.drarolix.ctl.util;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

public final class LoadingWebView extends WebView {
	
	Context context;
	
	public LoadingWebView(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cast throws ClassCastException if the view was built with a context that is not an
        // AWWebViewActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	((AWWebViewActivity) context).runOnUiThread( new Runnable() {
        		@Override
        		public void run() {
        			Toast.makeText(context, "Loading", Toast.LENGTH_SHORT).show();
        		}
        	});
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
