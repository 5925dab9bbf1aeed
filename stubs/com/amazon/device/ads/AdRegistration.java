/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): keeps the application key that
 * loads are made with.
 */
package com.amazon.device.ads;

public final class AdRegistration
{
    static String appKey;

    public static void setAppKey(String key)
    {
        appKey = key;
    }
}
