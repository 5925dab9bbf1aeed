/*
 * Executes banner commands for AWAdProvider_MdotM by message code and ignores a null message. Code
 * 0 creates the ad view, 1 positions the container and fades it in, 2 hides it and then closes the
 * view, 5 closes it, and 3 recreates a missing view. No refresh timer is used here, so a shown
 * banner stays until a hide or close message arrives.
 */
package com.drarolix.ctl;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.drarolix.ctl.util.AWTools;

final class MdotMMessageHandler extends Handler
{
    public MdotMMessageHandler ()
    {
    }

    @Override
    public final void handleMessage (Message m)
    {
        if (m != null)
        {
            switch (m.what)
            {
            case 0 :
                AWAdProvider_MdotM.createAdView ();
                break;
            case 1 :
                // A missing adView is rebuilt only while bannerVisible is set. The show step then
                // uses containerLayout on the assumption that it exists alongside adView.
                if ((AWAdProvider_MdotM.adView == null && AWAdProvider_MdotM.bannerVisible))
                {
                    AWAdProvider_MdotM.createAdView ();
                }
                if (AWAdProvider_MdotM.adView != null)
                {
                    AWApplication.log (AWApplication.logTag, "MESSAGE_SHOWAD ");
                    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    adParams.addRule (RelativeLayout.CENTER_HORIZONTAL);
                    // bannerPosition 1 anchors the banner to the bottom; other values anchor it to
                    // the top.
                    if (AWAdProvider_MdotM.bannerPosition == 1)
                    {
                        adParams.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    else
                    {
                        adParams.addRule (RelativeLayout.ALIGN_PARENT_TOP);
                    }
                    AWAdProvider_MdotM.containerLayout.setLayoutParams (adParams);
                    AWAdProvider_MdotM.containerLayout.requestLayout ();
                    // forceLayout makes the main layout measure again on its next pass, so the new
                    // placement rules apply.
                    AWApplication.getMainLayout ().forceLayout ();
                    AWAdProvider_MdotM.containerLayout.setBackgroundColor (Color.TRANSPARENT);
                    AWAdProvider_MdotM.containerLayout.setEnabled (true);
                    AWAdProvider_MdotM.containerLayout.bringToFront ();
                    AWAdProvider_MdotM.containerLayout.setVisibility (View.VISIBLE);
                    // A 400 ms fade from transparent to opaque; setFillAfter holds the opaque end
                    // state.
                    AlphaAnimation anim = new AlphaAnimation (0.0f, 1.0f);
                    anim.setDuration (400);
                    anim.setFillAfter (true);
                    anim.setInterpolator (new AccelerateInterpolator ());
                    AWAdProvider_MdotM.containerLayout.startAnimation (anim);
                    AWAdProvider_MdotM.nativeAdVisible (true);
                }
                break;
            case 2 :
                if (AWAdProvider_MdotM.containerLayout != null)
                {

                    // Hide the view
                    AWAdProvider_MdotM.containerLayout.setEnabled (false);
                    ((AWApplication) AWTools.getActivity ()).getGameView ().bringToFront ();
                    AWAdProvider_MdotM.containerLayout.setVisibility (View.GONE);
                }
                // Hiding clears bannerVisible, so later 1 or 3 messages will not rebuild the view
                // until the flag is set again.
                AWAdProvider_MdotM.bannerVisible = false;
                AWAdProvider_MdotM.nativeAdVisible (false);
                // Unlike the other handlers in this package, hiding here also calls closeAdView
                // right after notifying native code.
                AWAdProvider_MdotM.closeAdView ();
                break;
            case 5 :
                AWAdProvider_MdotM.closeAdView ();
                break;
            case 3 :
                if ((AWAdProvider_MdotM.adView == null && AWAdProvider_MdotM.bannerVisible))
                {
                    AWAdProvider_MdotM.createAdView ();
                }
                if (AWAdProvider_MdotM.adView != null)
                {
                    AWTools.trace (8, "message to request ad TODO");
                }
                break;
            }
        }
    }
}
