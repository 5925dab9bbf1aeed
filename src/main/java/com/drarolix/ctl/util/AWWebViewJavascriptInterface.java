/*
 * Opens a shop app's product-details screen for one EAN by sending an intent with a fixed action
 * and the EAN as an extra, started from the activity AWTools returns. The static variant posts
 * that work to the UI thread, so any thread may call it. The instance variant runs on the caller's
 * thread. If no app handles the intent, both catch ActivityNotFoundException and show a short
 * toast instead.
 */
package com.drarolix.ctl.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public class AWWebViewJavascriptInterface
{
	
	public AWWebViewJavascriptInterface() {
	}
	
	public static void sLaunchNookStore(final String ean) {
		AWTools.trace(7, "launchNookStore EAN = " + ean);
		AWTools.getActivity().runOnUiThread(new Runnable() {
	        @Override
	        public void run() {    

	        	try
	        	{
	                Intent shopIntent = new Intent();
	                shopIntent.setAction("com.bn.sdk.shop.details");
	                shopIntent.putExtra("product_details_ean", ean);
	                AWTools.getActivity().startActivity(shopIntent);
	        	}
	        	catch( ActivityNotFoundException e )
	        	{
	                // A missing shop app shows a message instead of crashing.
	                Toast.makeText(AWTools.getActivity(),"Failed to find NOOK App Shop", Toast.LENGTH_SHORT).show();           
	        	}				
	        }
	    });		
	}
	
    /**
     * Builds the same intent as sLaunchNookStore but skips runOnUiThread, so the launch and any
     * failure toast happen on the calling thread.
     */
    public void launchNookStore(final String ean) {
    	try
    	{
            Intent shopIntent = new Intent();
            shopIntent.setAction("com.bn.sdk.shop.details");
            shopIntent.putExtra("product_details_ean", ean);
            AWTools.getActivity().startActivity(shopIntent);
    	}
    	catch( ActivityNotFoundException e )
    	{
            Toast.makeText(AWTools.getActivity(),"Failed to find NOOK App Shop", Toast.LENGTH_SHORT).show();           
    	}
    }
	
}
