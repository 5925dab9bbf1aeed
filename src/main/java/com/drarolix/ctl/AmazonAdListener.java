/*
 * Relays load results to AWAdProvider_Amazon. A loaded ad sends message 1 when bannerVisible is
 * set and 2 otherwise. A failed load clears adShown, sends 2 if a handler exists, and calls
 * nativeAdFailed only when a banner was wanted.
 */
package com.drarolix.ctl;

import android.os.Message;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;

final class AmazonAdListener implements AdListener
{
    @Override
    public void onAdCollapsed (AdLayout adLayout)
    {
    }

    @Override
    public void onAdExpanded (AdLayout adLayout)
    {
    }

    @Override
    public void onAdFailedToLoad (AdLayout adLayout, AdError error)
    {
        AWAdProvider_Amazon.adShown = false;
        if (AWAdProvider_Amazon.handler != null)
        {
            AWAdProvider_Amazon.handler.sendMessage (Message.obtain (AWAdProvider_Amazon.handler, 2));
        }
        if (AWAdProvider_Amazon.bannerVisible)
        {
            AWAdProvider_Amazon.nativeAdFailed ();
        }
    }

    @Override
    public void onAdLoaded (AdLayout adLayout, AdProperties adProperties)
    {
        // The handler must already be set when a load completes, because this path uses it
        // directly.
        if (AWAdProvider_Amazon.bannerVisible)
        {
            AWAdProvider_Amazon.handler.sendMessage (Message.obtain (AWAdProvider_Amazon.handler, 1));
        }
        else
        {
            AWAdProvider_Amazon.handler.sendMessage (Message.obtain (AWAdProvider_Amazon.handler, 2));
        }
    }
}
