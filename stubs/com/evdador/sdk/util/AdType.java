/*
 * Stand-in for the EvdaDor ad SDK's ad kinds (com.evdador.sdk.util.AdType), which is not served
 * here.
 */
package com.evdador.sdk.util;

public final class AdType
{
    public static final int INTERSTITIAL = 1;
    public static final int BANNER = 2;
}
