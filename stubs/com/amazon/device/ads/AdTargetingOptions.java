/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): the options of a load request.
 */
package com.amazon.device.ads;

public class AdTargetingOptions
{
}
