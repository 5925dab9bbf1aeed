/*
 * Drives a single Amazon banner through static state. createAdView registers the app key and picks
 * a target ad size from the screen. It then attaches a transparent container, holding an AdLayout,
 * at the top or bottom of the main layout. closeAdView detaches these views, clears the references
 * and cancels the timer if one is set. Show, hide and position requests are posted as numbered
 * messages to an AmazonMessageHandler. A show request that arrives before any handler exists
 * creates the handler and the views on the UI thread, then retries. Errors are reported to native
 * code through nativeAdFailed.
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

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.drarolix.ctl.util.AWTools;

import java.util.Timer;

/**
 * One static Amazon banner; createAdView scales the target ad size to the screen's shorter side.
 */
public class AWAdProvider_Amazon
{
	static	String                      appId;
	static	AmazonMessageHandler        handler;
	static	RelativeLayout              containerLayout;
	static	AdLayout                    adLayout;
	/**
	 * Cancelled by closeAdView whenever it is non-null.
	 */
	static	Timer                       timer;
	/**
	 * Reset to 320 by every createAdView call, next to the tiered adWidth and adHeight.
	 */
	static	int                         defaultAdWidth;
	static	int                         defaultAdHeight;
	static	int                         adWidth;
	static	int                         adHeight;
	
    public static native void nativeAdVisible(boolean value);
    public static native void nativeAdFailed();

	static	boolean         adShown = false;
    static   boolean         bannerVisible = false;
    static   int             bannerPosition = 0;

    protected static void createAdView()
	{
        // A null or empty app ID fails at once, before the display is read or any view is built.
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
            // square is the shorter screen side, so the tier does not change with orientation. For
            // example, 1080x1920 gives 1080, which matches the >= 800 tier (800x90).
            int square = (outMetrics.widthPixels < outMetrics.heightPixels ? outMetrics.widthPixels : outMetrics.heightPixels);
            int height = (outMetrics.widthPixels < outMetrics.heightPixels ? outMetrics.heightPixels : outMetrics.widthPixels);
            defaultAdWidth = 320;
            defaultAdHeight = 40;
            // Tiers are tested from the largest down and the first match wins. For example, 720
            // gives 720x100, 600 gives 480x80, and anything under 480 gives 320x50.
            if (square >= 1600)
            {
            	adWidth = 1600;
            	adHeight = 200;
            }
            else
            if (square >= 800)
            {
            	adWidth = 800;
            	adHeight = 90;
            }
            else
            if (square >= 720)
            {
            	adWidth = 720;
            	adHeight = 100;
            }
            else
            if (square >= 480)
            {
            	adWidth = 480;
            	adHeight = 80;
            }
            else
            {
            	adWidth = 320;
            	adHeight = 50;
            }
            AWTools.trace(8, "createAdView() square=" + square);
            // Cleared on every call, even when the views already exist and are only being resized.
            adShown = false;
			// Views are built only while adLayout is null, so later calls only recompute the size
			// fields.
			if ((adLayout == null) && (appId != null) && (!appId.equals("")) )
			{
				// The key is registered before the AdLayout is constructed in this block.
				AdRegistration.setAppKey ( appId );
				containerLayout = new RelativeLayout(AWTools.getActivity());
				RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if ( bannerPosition == 1 )
					containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				else
					containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				containerLayout.setLayoutParams(containerLayoutParams);					
				containerLayout.setBackgroundColor ( Color.TRANSPARENT );
				containerLayout.setContentDescription("Amazon.AdvertContainerGroup");
				containerLayout.setTag("Amazon.AdvertContainerGroup");

				adLayout = new AdLayout(AWTools.getActivity());
				float density = outMetrics.density;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				adLayout.setBackgroundColor ( Color.TRANSPARENT );	
				adLayout.setLayoutParams(params);
				AmazonAdListener adListener = new AmazonAdListener();
				adLayout.setListener ( adListener );
				adLayout.setId( 4 );
				adLayout.setContentDescription("Amazon.AdvertView");
				adLayout.setTag( "Amazon.AdvertView" );
				containerLayout.addView(adLayout);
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
            // Detaching needs all three references, but adLayout and containerLayout are nulled
            // regardless, so a later createAdView rebuilds them.
            if ( (containerLayout != null) && (adLayout != null) && (AWApplication.mainLayout != null) )
            {
            	containerLayout.removeView( adLayout );
            	AWApplication.mainLayout.removeView(containerLayout );
            }
            adLayout = null;
            containerLayout = null;
            if ( timer != null )
                timer.cancel();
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
                // With no handler, a show request is replayed on the UI thread after creating the
                // handler and the views; a hide request is dropped.
                AWTools.getActivity().runOnUiThread(new Runnable() {	public void run() { if ( handler == null ) handler = new AmazonMessageHandler(); createAdView(); setAdBannerVisible ( visible ); }	} );
            }
        }
    }

    public static boolean getAdBannerVisible()
    {
    	return ((adLayout != null) && (adLayout.getVisibility() == View.VISIBLE));
	}
    
    public static void setAdBannerPosition ( final int pos )
    {
    	// Takes effect on the next container build; message 1 is also posted when a handler
    	// exists.
    	bannerPosition = pos;
    	if ( handler != null )
    		handler.sendMessage(Message.obtain(handler, 1));
    }
    
    public static int getAdBannerHeight()
    {
    	int height = 0;
        if ((adLayout != null) && (adLayout.getVisibility() == View.VISIBLE))
        {
        	// Measures with the main layout's width as an exact constraint and an unbounded
        	// height. The result is the height the ad wants at full width, available even before a
        	// layout pass.
        	adLayout.measure(View.MeasureSpec.makeMeasureSpec(AWApplication.getMainLayout().getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        	height = adLayout.getMeasuredHeight();
        }
        return height;
    }
    
    public static void setAppID( String pubID )
    {
    	// Dropping the views here makes the next createAdView register the new key and build new
    	// views.
    	containerLayout = null;
    	adLayout = null;
    	appId = pubID;
    }
   
    /**
     * Message 5 is sent only when a handler exists.
     */
    public static void setCloseAdView()
    {
       	if ( handler != null )
    		handler.sendMessage(Message.obtain(handler, 5));
    }
}
