/*
 * Manages one MdotM banner through static fields. createAdView chooses adSize from the screen's
 * shorter side and builds a transparent container, pinned to the top or bottom of the main layout.
 * It then configures a request with appId and adSize and hands the request to the view stored in
 * adView, along with an MdotMAdListener. closeAdView detaches and clears the views. Show, hide and
 * position requests are posted as numbered messages to an MdotMMessageHandler. The first show
 * request creates that handler on the UI thread. Errors go to native code through nativeAdFailed.
 */
package com.drarolix.ctl;

import android.graphics.Color;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.drarolix.ctl.util.AWTools;

public class AWAdProvider_MdotM
{
	static	String                      appId;
	static	MdotMMessageHandler        handler;
	static	RelativeLayout              containerLayout;
	static	com.mdotm.android.view.c                    adView;
	/**
	 * Chosen per screen by createAdView and passed into the ad request.
	 */
	static  String                  adSize;
	
    public static native void nativeAdVisible(boolean value);
    public static native void nativeAdFailed();

	static	boolean         adShown = false;
    static   boolean         bannerVisible = false;
    static   int             bannerPosition = 0;

    protected static void createAdView()
	{
        // A null or empty app ID fails at once, before any sizing or view work.
        if ( appId == null || appId.equals("") )
        {
            nativeAdFailed();
            return;
        }
        
        try
        {
        	final Display display = AWTools.getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // square is the shorter screen side, so the chosen size does not depend on
            // orientation.
            int square = (outMetrics.widthPixels < outMetrics.heightPixels ? outMetrics.widthPixels : outMetrics.heightPixels);
            int height = (outMetrics.widthPixels < outMetrics.heightPixels ? outMetrics.heightPixels : outMetrics.widthPixels);
            adSize = com.a.a.h.a.b;
            // Thresholds are inclusive upper bounds. For example, 480 or 640 takes the first
            // branch, 720 the second, and 1080 the third.
            if (square <= 640)
            {
            	adSize = com.a.a.h.a.b;
            }
            else
            if (square <= 768)
            {
            	adSize = com.a.a.h.a.f;
            }
            else
            {
            	adSize = com.a.a.h.a.g;
            }
            AWTools.trace(8, "createAdView() square=" + square);
            // Cleared on every call, even when the views already exist.
            adShown = false;
			// Views and the request are built only while adView is null; later calls just
			// recompute adSize.
			if ((adView == null) && (appId != null) && (!appId.equals("")) )
			{
				containerLayout = new RelativeLayout(AWTools.getActivity());
				RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if ( bannerPosition == 1 )
					containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				else
					containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				containerLayout.setLayoutParams(containerLayoutParams);					
				containerLayout.setBackgroundColor ( Color.TRANSPARENT );
				containerLayout.setContentDescription("MdotM.AdvertContainerGroup");
				containerLayout.setTag("MdotM.AdvertContainerGroup");

				adView = new com.mdotm.android.view.c(AWTools.getActivity());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				adView.setBackgroundColor ( Color.TRANSPARENT );	
				adView.setLayoutParams(params);

				// The request carries appId and the size chosen above, so changing either only
				// matters before the view is built.
				com.a.a.g.a adRequest = new com.a.a.g.a();
				adRequest.a( appId );  
				adRequest.b( adSize );
				adRequest.a(true);
				adRequest.a(30);
				MdotMAdListener adListener = new MdotMAdListener();
				adView.a(adListener, adRequest);
				
				adView.setId( 6 );
				adView.setContentDescription("MdotM.AdvertView");
				adView.setTag( "MdotM.AdvertView" );
				containerLayout.addView(adView);
				AWApplication.getMainLayout().addView(containerLayout);
				AWApplication.getMainLayout().forceLayout();
			}
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AWTools.trace ( 9, "createAdView Exception" );
            closeAdView();
        	nativeAdFailed();
        }
    }
    
    public static void closeAdView()
    {
        try
        {
            // Detaching needs all three references, but both references are nulled in every case,
            // so the next createAdView rebuilds them.
            if ( (containerLayout != null) && (adView != null) && (AWApplication.mainLayout != null) )
            {
            	containerLayout.removeView( adView );
            	AWApplication.mainLayout.removeView(containerLayout );
            	adView.e();
            }
            adView = null;
            containerLayout = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void setAdBannerVisible(final boolean visible)
    {
        bannerVisible = visible;
        if ( handler != null )
        {
            // A show request sends message 3, marks adShown, then sends message 1; a hide request
            // sends message 2.
            if ( bannerVisible )
            {
                    handler.sendMessage(Message.obtain(handler, 3));
                    adShown = true;
                    handler.sendMessage(Message.obtain(handler, 1));
            }
            else
            if ( !bannerVisible )
            {
                handler.sendMessage(Message.obtain(handler, 2));
            }
        }
        else
        {
            if ( bannerVisible )
            {
                AWTools.trace(8, "setAdBannerVisible without a valid handler, make one now and create an adview");
                // With no handler, a show request creates the handler and views on the UI thread
                // and repeats the call; a hide request is dropped.
                AWTools.getActivity().runOnUiThread(new Runnable() {	public void run() { if ( handler == null ) handler = new MdotMMessageHandler(); createAdView(); setAdBannerVisible ( visible ); }	} );
            }
        }
    }

    public static boolean getAdBannerVisible()
    {
    	return ((adView != null) && (adView.getVisibility() == View.VISIBLE));
	}
    
    public static void setAdBannerPosition ( final int pos)
    {
    	// Read when the container is next built; message 1 is also posted when a handler exists.
    	bannerPosition = pos;
    	if ( handler != null )
    		handler.sendMessage(Message.obtain(handler, 1));
    }
    
    public static int getAdBannerHeight()
    {
    	int height = 0;
        if ((adView != null) && (adView.getVisibility() == View.VISIBLE))
        {
        	// Measured at the main layout's exact width with an unbounded height, giving the
        	// height the ad wants before any layout pass.
        	adView.measure(View.MeasureSpec.makeMeasureSpec(AWApplication.getMainLayout().getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    		height = adView.getMeasuredHeight();
        }
        return height;
    }
    
    public static void setAppID( String pApId )
    {
    	// Nulling the views makes the next createAdView build a new view and request with the new
    	// ID.
    	containerLayout = null;
    	adView = null;
    	appId = pApId;
    }
   
    public static void setCloseAdView()
    {
       	// Message 5 is sent only when a handler exists.
       	if ( handler != null )
    		handler.sendMessage(Message.obtain(handler, 5));
    }
}
