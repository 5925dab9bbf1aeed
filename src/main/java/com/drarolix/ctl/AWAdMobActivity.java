/*
 * Keeps one AdMob banner for the whole app in static fields. createAdView builds a RelativeLayout
 * container pinned to the top or bottom of the main layout, with the ad view centred in it, and
 * closeAdView detaches both and resets the flags. Visibility and position requests are posted as
 * numbered messages to a shared AdMobMessageHandler. If no handler exists yet, a show request
 * first creates the handler and the views on the UI thread, then repeats itself. Failures are
 * reported to native code through nativeAdFailed.
 */
package com.drarolix.ctl;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarolix.ctl.util.AWTools;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AWAdMobActivity
{
	/**
	 * A null ID makes createAdView report failure and build nothing; setSiteID also drops both
	 * view references, so the next createAdView builds fresh views with the new ID.
	 */
	static	String          siteId;
	static	AdMobMessageHandler      handler;
	static	RelativeLayout  containerLayout;
	static	AdView          adView;

    public static native void nativeAdVisible(boolean value);
    public static native void nativeAdFailed();

	static	boolean         adShown = false;
    static   boolean		    bannerVisible = false;
    /**
     * A value of 1 pins the container to the parent's bottom; any other value pins it to the top.
     * It is read only when the container is built.
     */
    static   int             bannerPosition = 0;
	
    /**
     * Views are built only when either reference is null, so repeated calls reuse the existing
     * banner. Any exception tears down partial state through closeAdView before reporting failure.
     */
    protected static void createAdView()
	{
		if ( siteId == null )
		{
			nativeAdFailed();
		    return;
		}
		try
		{
			if ( ( adView == null) || ( containerLayout == null) )
			{
				if ( siteId != null )
				{
					containerLayout = new RelativeLayout(AWTools.getActivity());
					RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					if ( bannerPosition == 1 )
						containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					else
						containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					containerLayout.setLayoutParams(containerLayoutParams);
						
					containerLayout.setBackgroundColor(0x77000000);
					containerLayout.setContentDescription("AdMob.AdvertContainerGroup");
					containerLayout.setTag("AdMob.AdvertContainerGroup");
				
					adView = new AdView(AWTools.getActivity(), AdSize.a, siteId);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					adView.setLayoutParams(params);
					AdMobAdListener adListener = new AdMobAdListener();
					adView.a ( adListener );
					adView.setId( 1 );
					adView.setContentDescription("AdMob.AdvertView");
					adView.setTag( "AdMob.AdvertView" );
					containerLayout.addView(adView, params);
					AWApplication.getMainLayout().addView(containerLayout);
					// The container is added as GONE, so it takes no layout space until something
					// makes it visible.
					containerLayout.setVisibility(View.GONE);
				}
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
			// Views are detached only when all three exist, but the references and flags below are
			// reset in every case, so the next createAdView starts from scratch.
			if ((containerLayout != null) && (adView != null) && (AWApplication.mainLayout != null))
			{
				containerLayout.removeView(adView);
				AWApplication.mainLayout.removeView(containerLayout);
				adView.a();
			}
			adView = null;
			containerLayout = null;
			adShown = false;
			bannerVisible = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
    public static void setAdBannerVisible(final boolean visible)
    {
        // With a handler, a show request sends message 3, marks adShown, then sends message 1; a
        // hide request sends message 2.
        bannerVisible = visible;
        if ( handler != null )
        {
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
                // Without a handler, only a show request acts: the UI thread creates the handler
                // and views, then calls this method again, which now takes the handler branch. A
                // hide request with no handler is dropped.
                AWTools.getActivity().runOnUiThread(new Runnable() {	public void run() { if ( handler == null ) handler = new AdMobMessageHandler(); createAdView(); setAdBannerVisible ( visible ); }	} );
            }
        }
    }

    public static boolean getAdBannerVisible()
    {
        // The check uses the ad view's own visibility, not the container's.
        return ((adView != null) && (adView.getVisibility() == View.VISIBLE));
    }
    
    public static void setAdBannerPosition ( final int pos)
    {
    	bannerPosition = pos;
    	if ( handler != null )
    		handler.sendMessage(Message.obtain(handler, 1));
    }
    
    public static int getAdBannerHeight()
    {
    	int height = 0;
        // Returns 0 when there is no view or it is not VISIBLE; getHeight also stays 0 until the
        // view has been laid out.
        if ((adView != null) && (adView.getVisibility() == View.VISIBLE))
        {
        	height = adView.getHeight();
        }
        return height;
    }
    
    public static void setSiteID( String siteID )
    {
    	containerLayout = null;
    	adView = null;
    	siteId = siteID;
    }
    
    public static void setCloseAdView()
    {
       	// Message 5 is posted only when a handler exists; otherwise the request is ignored.
       	if ( handler != null )
    		handler.sendMessage(Message.obtain(handler, 5));
    }
}
