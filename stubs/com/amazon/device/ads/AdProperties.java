/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): what a loaded ad is; no ad
 * ever loads here.
 */
package com.amazon.device.ads;

public final class AdProperties
{
}
