/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): a failed load.
 */
package com.amazon.device.ads;

public final class AdError
{
    AdError()
    {
    }
}
