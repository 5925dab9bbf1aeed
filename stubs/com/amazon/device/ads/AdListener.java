/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which is not served here: the
 * callbacks of a banner's load.
 */
package com.amazon.device.ads;

public interface AdListener
{
    void onAdCollapsed(AdLayout adLayout);

    void onAdExpanded(AdLayout adLayout);

    void onAdFailedToLoad(AdLayout adLayout, AdError error);

    void onAdLoaded(AdLayout adLayout, AdProperties adProperties);
}
