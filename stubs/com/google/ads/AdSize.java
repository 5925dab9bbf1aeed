/*
 * Stand-in for the AdMob SDK (com.google.ads): banner sizes; a is the 320x50 banner.
 */
package com.google.ads;

public class AdSize
{
    public static final AdSize a = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
