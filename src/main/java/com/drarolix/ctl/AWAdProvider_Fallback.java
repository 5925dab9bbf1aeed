/*
 * Shows a banner built from the app's own drawable resources instead of a network ad. createAdView
 * adds a full-width container at the top or bottom of the main layout, holding an ImageView with a
 * portrait or landscape image. Tapping the container opens fallbackUrl in a web view form, or a
 * default site when no URL is set. All state is static. Show, hide and position requests go to a
 * FallbackMessageHandler, which the first show request creates on the UI thread. closeAdView
 * detaches the views and cancels the timer.
 */
package com.drarolix.ctl;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarolix.ctl.util.AWTools;

import java.util.Timer;

public class AWAdProvider_Fallback
{
	/**
	 * Read at tap time, so setURL changes the target of an already built banner. A null or empty
	 * value opens the default site.
	 */
	static	String                      fallbackUrl;
	static	FallbackMessageHandler        handler;
	static	RelativeLayout              containerLayout;
	static	ImageView                     imageView;
	static	Timer                       timer;
	/**
	 * Kept across closeAdView, which clears only the views. If a later resource lookup finds
	 * nothing, the previously loaded image is reused.
	 */
	static   Drawable               fallbackImage;
	
    public static native void nativeAdVisible(boolean value);
    public static native void nativeAdFailed();

	static	boolean         adLoading = false;
    static   boolean         bannerVisible = false;
    static   int             bannerPosition = 0;

    protected static void createAdView()
	{
        try
        {
            // Both flags are reset on every call, even when the view already exists. The bootstrap
            // path in setAdBannerVisible calls this method, then sets bannerVisible again.
            adLoading = false;
            bannerVisible = false;
			if (imageView == null)
			{
				containerLayout = new RelativeLayout(AWTools.getActivity());
				// MATCH_PARENT width makes the container span the whole main layout, so the whole
				// strip is tappable.
				RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if ( bannerPosition == 1 )
					containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				else
					containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				containerLayout.setLayoutParams(containerLayoutParams);					
				containerLayout.setBackgroundColor ( 0xAA000000 );
				containerLayout.setContentDescription("Fallback.AdvertContainerGroup");
				containerLayout.setTag("Fallback.AdvertContainerGroup");
                DisplayMetrics outMetrics = new DisplayMetrics();
				AWTools.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				// Portrait (width < height) picks adfallbackp; landscape and square screens pick
				// adfallbackl.
				String fallbackImageId = ((outMetrics.widthPixels < outMetrics.heightPixels) ? "adfallbackp" : "adfallbackl");
				String packageName = AWTools.getActivity().getPackageName();
				int drawableID = AWTools.getActivity().getResources().getIdentifier(fallbackImageId, "drawable", packageName);
				// getIdentifier returns 0 when no drawable of that name exists; the ImageView is
				// then created without an image.
				if ( drawableID != 0 )
					fallbackImage = AWTools.getActivity().getResources().getDrawable(drawableID);

				imageView = new ImageView(AWTools.getActivity());
				if ( fallbackImage != null )
				{
				    imageView.setImageDrawable(fallbackImage);
				    // CENTER_CROP scales the image to fill the view and crops the overflow,
				    // keeping its aspect ratio.
				    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				imageView.setId( 3 );
				imageView.setContentDescription("Fallback.AdvertView");
				imageView.setTag( "Fallback.AdvertView" );
				containerLayout.addView(imageView, params);
				AWApplication.getMainLayout().addView(containerLayout);
                // Brought to the front so the banner draws above the main layout's other children.
                AWApplication.getMainLayout().bringChildToFront(containerLayout);
				containerLayout.bringChildToFront(imageView);
                AWApplication.logViewTree(AWApplication.mainLayout, "createAdView ");
				// The listener sits on the container rather than the ImageView, so a tap anywhere
				// on the banner strip opens the form.
				containerLayout.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if ( fallbackUrl == null || fallbackUrl.equals("") )
						{
							AWTools.trace( 8, "use www.gamestudio.example");
							AWTools.AWShowWebViewForm( "https://www.gamestudio.example" );
						}
						else
						{
							AWTools.AWShowWebViewForm ( fallbackUrl );
						}
					}
				});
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
            // Detaching needs all three references, but the view references are cleared in every
            // case.
            if ( (containerLayout != null) && (imageView != null) && (AWApplication.mainLayout != null) )
            {
            	containerLayout.removeView( imageView );
            	AWApplication.mainLayout.removeView(containerLayout );
            }
            imageView = null;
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
            // Unlike the network providers, a show request sends only message 1 and sets no shown
            // flag; a hide request sends message 2.
            if ( bannerVisible )
            {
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
                // Without a handler, a show request creates the handler and views on the UI
                // thread, then replays itself; a hide request is dropped.
                AWTools.getActivity().runOnUiThread(new Runnable() {	public void run() { if ( handler == null ) handler = new FallbackMessageHandler(); createAdView(); setAdBannerVisible ( visible ); }	} );
            }
        }
    }

    public static boolean getAdBannerVisible()
    {
    	return ((imageView != null) && (imageView.getVisibility() == View.VISIBLE));
	}
    
    public static void setAdBannerPosition ( int pos )
    {
    	// Used when the container is next built; message 1 is also posted if a handler exists.
    	bannerPosition = pos;
    	if ( handler != null )
    		handler.sendMessage(Message.obtain(handler, 1));
    }
    
    public static int getAdBannerHeight()
    {
    	int height = 0;
        // Returns 0 when there is no image view or it is hidden, and also before the first layout
        // pass.
        if ((imageView != null) && (imageView.getVisibility() == View.VISIBLE))
        {
        	height = imageView.getHeight();
        }
        return height;
    }
    
    public static void setURL ( String url )
    {
    	fallbackUrl = url;
    }
   
    /**
     * Posts message 5 only when a handler exists.
     */
    public static void setCloseAdView()
    {
       	if ( handler != null )
    		handler.sendMessage(Message.obtain(handler, 5));
    }
}
