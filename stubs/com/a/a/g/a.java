/*
 * Stand-in for the MdotM SDK (obfuscated com.a.a.g.a): a banner request with the application id,
 * the ad size, whether to test and the refresh period in seconds.
 */
package com.a.a.g;

public class a
{
    String appId;
    String adSize;
    boolean test;
    int refreshSeconds;

    public void a(String appId)
    {
        this.appId = appId;
    }

    public void b(String adSize)
    {
        this.adSize = adSize;
    }

    public void a(boolean test)
    {
        this.test = test;
    }

    public void a(int refreshSeconds)
    {
        this.refreshSeconds = refreshSeconds;
    }

    @Override
    public String toString()
    {
        return "app " + appId + ", size " + adSize + ", test " + test + ", refresh " + refreshSeconds + " s";
    }
}
