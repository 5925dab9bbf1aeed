/*
 * Stand-in for the AdMob SDK (com.google.ads), which is not served here: an ad that a listener
 * callback is about.
 */
package com.google.ads;

public interface Ad
{
}
