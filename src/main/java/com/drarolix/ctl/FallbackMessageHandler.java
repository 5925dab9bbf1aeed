/*
 * Shows and hides a fallback image banner for AWAdProvider_Fallback by message code. Showing
 * places a full-width container at the top or bottom and fades it in. It also starts a 60-second
 * Timer that reports nativeAdFailed, which ends the fallback banner. Hiding fades it out, cancels
 * that timer and tells native code the banner is gone. Code 3 only creates the view when one is
 * missing and a banner is wanted.
 */
package com.drarolix.ctl;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.drarolix.ctl.util.AWTools;

import java.util.Timer;
import java.util.TimerTask;

final class FallbackMessageHandler extends Handler
{
    public FallbackMessageHandler ()
    {
    }

    @Override
    public final void handleMessage (Message m)
    {
        switch (m.what)
        {
        case 0 :
            AWAdProvider_Fallback.createAdView ();
            break;
        case 1 :
            // Recreation happens only while bannerVisible is set; otherwise a missing view or
            // container leaves this message without effect.
            if ((AWAdProvider_Fallback.imageView == null || AWAdProvider_Fallback.containerLayout == null) && AWAdProvider_Fallback.bannerVisible)
            {
                AWAdProvider_Fallback.createAdView ();
            }
            if (AWAdProvider_Fallback.imageView != null && AWAdProvider_Fallback.containerLayout != null)
            {
                AWApplication.log (AWApplication.logTag, "MESSAGE_SHOWAD ");
                // MATCH_PARENT width stretches the container and image across the screen, unlike
                // the wrap-content banners of the other handlers.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule (RelativeLayout.CENTER_HORIZONTAL);
                if (AWAdProvider_Fallback.bannerPosition == 1)
                {
                    layoutParams.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                else
                {
                    layoutParams.addRule (RelativeLayout.ALIGN_PARENT_TOP);
                }
                AWAdProvider_Fallback.containerLayout.setLayoutParams (layoutParams);
                AWAdProvider_Fallback.containerLayout.setEnabled (true);
                AWAdProvider_Fallback.containerLayout.bringToFront ();
                AWAdProvider_Fallback.containerLayout.setVisibility (View.VISIBLE);
                RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageViewLayoutParams.addRule (RelativeLayout.CENTER_IN_PARENT);
                AWAdProvider_Fallback.imageView.setLayoutParams (imageViewLayoutParams);
                // Fades in over 400 ms and keeps full opacity afterwards through setFillAfter.
                AlphaAnimation anim = new AlphaAnimation (0.0f, 1.0f);
                anim.setDuration (400);
                anim.setFillAfter (true);
                anim.setInterpolator (new AccelerateInterpolator ());
                AWAdProvider_Fallback.containerLayout.startAnimation (anim);
                AWAdProvider_Fallback.containerLayout.requestLayout ();
                AWAdProvider_Fallback.containerLayout.invalidate ();
                // bringChildToFront moves the container to the end of the main layout's children,
                // so it draws over the game view.
                AWApplication.getMainLayout ().bringChildToFront (AWAdProvider_Fallback.containerLayout);
                AWAdProvider_Fallback.nativeAdVisible (true);
                AWApplication.log (AWApplication.logTag, "show advert view ");
                // Replacing the Timer restarts the 60-second countdown on each show, so repeated
                // shows extend the banner's lifetime.
                if (AWAdProvider_Fallback.timer != null)
                {
                    AWAdProvider_Fallback.timer.cancel ();
                }
                AWAdProvider_Fallback.timer = new Timer ();
                // end in 60 secs
                AWAdProvider_Fallback.timer.schedule (new TimerTask ()
                {
                    @Override
                    public final void run ()
                    {
                        // Runs on the Timer thread and calls nativeAdFailed directly there, not
                        // through the handler.
                        AWTools.trace (8, "scheduled end of fallback advert");
                        AWAdProvider_Fallback.nativeAdFailed ();
                    }
                }, 60000L);
            }
            break;
        case 2 :
            if (AWAdProvider_Fallback.containerLayout != null)
            {
                // Hiding only fades to transparent; the container stays VISIBLE and enabled.
                AlphaAnimation anim = new AlphaAnimation (1.0f, 0.0f);
                anim.setDuration (400);
                anim.setFillAfter (true);
                anim.setInterpolator (new AccelerateInterpolator ());
                AWAdProvider_Fallback.containerLayout.startAnimation (anim);
            }
            // The end-of-advert countdown belongs to the shown banner.
            if (AWAdProvider_Fallback.timer != null)
            {
                // Cancelling here stops a hidden banner from calling nativeAdFailed once the 60
                // seconds run out.
                AWAdProvider_Fallback.timer.cancel ();
            }
            // Cleared after the fade starts, so messages 1 and 3 will not rebuild a missing view
            // until it is set again.
            AWAdProvider_Fallback.bannerVisible = false;
            AWAdProvider_Fallback.nativeAdVisible (false);
            break;
        case 5 :
            AWAdProvider_Fallback.closeAdView ();
            break;
        case 3 :
            // An existing view and container leave nothing to do; only a missing one is created,
            // and only while bannerVisible is set.
            if (AWAdProvider_Fallback.imageView != null && AWAdProvider_Fallback.containerLayout != null)
            {
            }
            else if (AWAdProvider_Fallback.bannerVisible)
            {
                AWAdProvider_Fallback.createAdView ();
            }
            break;
        case 4 :
            if (AWAdProvider_Fallback.imageView != null)
            {
            }
            break;
        }
    }
}
