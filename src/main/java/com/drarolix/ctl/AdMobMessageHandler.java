/*
 * Carries out banner commands for AWAdMobActivity by message code: 0 creates the ad view, 1 lays
 * it out and shows it, 2 hides it, 3 loads a new request and 5 closes the view. Cases 1 and 3
 * first rebuild a missing view or container when bannerVisible is set, and then act only if both
 * exist. Showing and hiding report the new state through nativeAdVisible.
 */
package com.drarolix.ctl;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarolix.ctl.util.AWTools;
import com.google.ads.AdRequest;

final class AdMobMessageHandler extends Handler
{
    public AdMobMessageHandler ()
    {
    }

    @Override
    public final void handleMessage (Message m)
    {
        AdRequest adRequest;

        switch (m.what)
        {
        case 0 :
            AWAdMobActivity.createAdView ();
            break;
        case 1 :
            // Rebuilding needs bannerVisible, so a show that arrives after the banner was hidden
            // finds no view and does nothing.
            if ((AWAdMobActivity.adView == null || AWAdMobActivity.containerLayout == null) && AWAdMobActivity.bannerVisible)
            {
                AWAdMobActivity.createAdView ();
            }
            if (AWAdMobActivity.adView != null && AWAdMobActivity.containerLayout != null)
            {
                AWApplication.log (AWApplication.logTag, "MESSAGE_SHOWAD ");
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adParams.addRule (RelativeLayout.CENTER_HORIZONTAL);
                // bannerPosition 1 anchors the banner to the bottom edge; any other value anchors
                // it to the top.
                if (AWAdMobActivity.bannerPosition == 1)
                {
                    adParams.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                else
                {
                    adParams.addRule (RelativeLayout.ALIGN_PARENT_TOP);
                }
                AWAdMobActivity.containerLayout.setLayoutParams (adParams);
                AWAdMobActivity.containerLayout.setEnabled (true);
                AWApplication.getMainLayout ().setContentDescription ("Main View Group");
                // Removing before adding lets repeated show messages reattach the container, since
                // addView rejects a child that already has a parent.
                AWApplication.getMainLayout ().removeView (AWAdMobActivity.containerLayout);
                AWApplication.getMainLayout ().addView (AWAdMobActivity.containerLayout, adParams);
                AWAdMobActivity.containerLayout.bringToFront ();
                AWAdMobActivity.containerLayout.setVisibility (View.VISIBLE);
                RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                adViewParams.addRule (RelativeLayout.CENTER_IN_PARENT);
                AWAdMobActivity.adView.setLayoutParams (adViewParams);
                AWAdMobActivity.adView.bringToFront ();
                AWAdMobActivity.adView.setVisibility (View.VISIBLE);
                AWAdMobActivity.containerLayout.requestLayout ();
                AWAdMobActivity.containerLayout.invalidate ();
                // The native side is told the banner is on screen only after layout and visibility
                // are set.
                AWAdMobActivity.nativeAdVisible (true);
            }
            break;
        case 2 :
            // Hide the view
            if (AWAdMobActivity.containerLayout != null)
            {
                AWAdMobActivity.containerLayout.setEnabled (false);
                ((AWApplication) AWTools.getActivity ()).getGameView ().bringToFront ();
                AWAdMobActivity.containerLayout.setVisibility (View.GONE);
            }
            // bannerVisible is cleared even when no container exists, so a later message 1 or 3
            // will not recreate the view until it is set again.
            AWAdMobActivity.bannerVisible = false;
            AWAdMobActivity.nativeAdVisible (false);
            break;
        case 5 :
            AWAdMobActivity.closeAdView ();
            break;
        case 3 :
            if ((AWAdMobActivity.adView == null || AWAdMobActivity.containerLayout == null) && AWAdMobActivity.bannerVisible)
            {
                AWAdMobActivity.createAdView ();
            }
            if (AWAdMobActivity.adView != null && AWAdMobActivity.containerLayout != null)
            {
                // A fresh request object is built for each load.
                adRequest = new AdRequest ();
                AWAdMobActivity.adView.a (adRequest);
            }
            break;
        case 4 :
            if (AWAdMobActivity.adView != null)
            {
            }
            break;
        }
    }
}
