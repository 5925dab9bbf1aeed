/*
 * Executes banner commands for AWAdProvider_Amazon by message code and ignores a null message.
 * Showing fades the container in and starts a 30-second Timer whose task posts message 3, which
 * loads a new ad. The listener's result then posts 1 or 2 again, so a visible banner refreshes in
 * a cycle. Hiding, code 4 and each new show cancel the pending timer.
 */
package com.drarolix.ctl;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdTargetingOptions;
import com.drarolix.ctl.util.AWTools;

import java.util.Timer;
import java.util.TimerTask;

final class AmazonMessageHandler extends Handler
{
    public AmazonMessageHandler ()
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
                AWAdProvider_Amazon.createAdView ();
                break;
            case 1 :
                // Only adLayout is checked here; the show path also uses containerLayout and
                // assumes it exists whenever adLayout does.
                if ((AWAdProvider_Amazon.adLayout == null) && AWAdProvider_Amazon.bannerVisible)
                {
                    AWAdProvider_Amazon.createAdView ();
                }
                if (AWAdProvider_Amazon.adLayout != null)
                {
                    AWApplication.log (AWApplication.logTag, "MESSAGE_SHOWAD ");
                    RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    adParams.addRule (RelativeLayout.CENTER_HORIZONTAL);
                    // bannerPosition 1 puts the banner at the bottom; any other value puts it at
                    // the top.
                    if (AWAdProvider_Amazon.bannerPosition == 1)
                    {
                        adParams.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    else
                    {
                        adParams.addRule (RelativeLayout.ALIGN_PARENT_TOP);
                    }
                    AWAdProvider_Amazon.containerLayout.setLayoutParams (adParams);
                    AWAdProvider_Amazon.containerLayout.requestLayout ();
                    // forceLayout marks the main layout so that it is measured again on the next
                    // layout pass with the new rules.
                    AWApplication.getMainLayout ().forceLayout ();
                    AWAdProvider_Amazon.containerLayout.setBackgroundColor (Color.TRANSPARENT);
                    AWAdProvider_Amazon.containerLayout.setEnabled (true);
                    AWAdProvider_Amazon.containerLayout.bringToFront ();
                    AWAdProvider_Amazon.containerLayout.setVisibility (View.VISIBLE);
                    // Fades from transparent to opaque over 400 ms, and setFillAfter keeps the
                    // opaque alpha once the animation ends.
                    AlphaAnimation anim = new AlphaAnimation (0.0f, 1.0f);
                    anim.setDuration (400);
                    anim.setFillAfter (true);
                    anim.setInterpolator (new AccelerateInterpolator ());
                    AWAdProvider_Amazon.containerLayout.startAnimation (anim);
                    AWAdProvider_Amazon.nativeAdVisible (true);
                    // Cancelling the old Timer first keeps at most one refresh countdown alive. A
                    // cancelled Timer cannot be scheduled again, so a new instance is created.
                    if (AWAdProvider_Amazon.timer != null)
                    {
                        AWAdProvider_Amazon.timer.cancel ();
                    }
                    AWAdProvider_Amazon.timer = new Timer ();
                    // 30 secs
                    AWAdProvider_Amazon.timer.schedule (new TimerTask ()
                    {
                        @Override
                        public final void run ()
                        {
                            AWTools.trace (8, "scheduled request new advert");
                            // Runs on the Timer's own thread, so it posts to the handler instead
                            // of loading the ad directly.
                            AWAdProvider_Amazon.handler.sendMessage (Message.obtain (AWAdProvider_Amazon.handler, 3));
                        }
                    }, 30000L);
                }
                break;
            case 2 :
                if (AWAdProvider_Amazon.containerLayout != null)
                {
                    // Hide the view
                    AWAdProvider_Amazon.containerLayout.setEnabled (false);
                    ((AWApplication) AWTools.getActivity ()).getGameView ().bringToFront ();
                    AWAdProvider_Amazon.containerLayout.setVisibility (View.GONE);
                }
                // Clearing bannerVisible stops messages 1 and 3 from recreating a missing layout
                // until the flag is set again.
                AWAdProvider_Amazon.bannerVisible = false;
                AWAdProvider_Amazon.nativeAdVisible (false);
                if (AWAdProvider_Amazon.timer != null)
                {
                    AWAdProvider_Amazon.timer.cancel ();
                }
                break;
            case 5 :
                AWAdProvider_Amazon.closeAdView ();
                break;
            case 3 :
                if ((AWAdProvider_Amazon.adLayout == null) && AWAdProvider_Amazon.bannerVisible)
                {
                    AWAdProvider_Amazon.createAdView ();
                }
                if (AWAdProvider_Amazon.adLayout != null)
                {
                    AWTools.trace (8, "message to request ad");
                    // Default targeting options are sent with each request.
                    AdTargetingOptions adOptions = new AdTargetingOptions ();
                    AWAdProvider_Amazon.adLayout.loadAd (adOptions);
                }
                break;
            case 4 :
                // Stops any pending refresh without hiding the banner.
                if (AWAdProvider_Amazon.timer != null)
                {
                    AWAdProvider_Amazon.timer.cancel ();
                }
                break;
            }
        }
    }
}
