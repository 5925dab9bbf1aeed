/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): why a load failed.
 */
package com.amazon.device.ads;

public final class AdError
{
    private final String message;

    AdError(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
