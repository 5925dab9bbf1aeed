/*
 * Forwards ad load results to the AWAdMobActivity handler. A received ad sends message 1 to show
 * the banner when bannerVisible is set, and message 2 to hide it otherwise. A failure clears
 * adShown, sends 2, and calls nativeAdFailed only if a banner was wanted.
 */
package com.drarolix.ctl;

import android.os.Message;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

final class AdMobAdListener implements AdListener
{
    @Override
    public void onDismissScreen (Ad arg0)
    {
    }

    @Override
    public void onFailedToReceiveAd (Ad arg0, AdRequest.ErrorCode errorCode)
    {
        AWAdMobActivity.adShown = false;
        if (AWAdMobActivity.handler != null)
        {
            AWAdMobActivity.handler.sendMessage (Message.obtain (AWAdMobActivity.handler, 2));
        }
        if (AWAdMobActivity.bannerVisible)
        {
            AWAdMobActivity.nativeAdFailed ();
        }
    }

    @Override
    public void onLeaveApplication (Ad arg0)
    {
    }

    @Override
    public void onPresentScreen (Ad arg0)
    {
    }

    @Override
    public void onReceiveAd (Ad arg0)
    {
        // With a null handler nothing is sent and the view stays as it is.
        if (AWAdMobActivity.handler != null)
        {
            if (AWAdMobActivity.bannerVisible)
            {
                AWAdMobActivity.handler.sendMessage (Message.obtain (AWAdMobActivity.handler, 1));
            }
            else
            {
                AWAdMobActivity.handler.sendMessage (Message.obtain (AWAdMobActivity.handler, 2));
            }
        }
    }
}
