/*
 * Stand-in for the EvdaDor ad SDK's parsed ad reply (com.evdador.sdk.model.AdResponse), with the
 * fields that AdResponseParser sets.
 */
package com.evdador.sdk.model;

public class AdResponse
{
    private int fillStatus;
    private String imageUrl;
    private String landingUrl;
    private int adType;
    private String adText;
    private int launchType;
    private String impressionPixel;

    public int getFillStatus()
    {
        return fillStatus;
    }

    public void setFillStatus(int fillStatus)
    {
        this.fillStatus = fillStatus;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getLandingUrl()
    {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl)
    {
        this.landingUrl = landingUrl;
    }

    public int getAdType()
    {
        return adType;
    }

    public void setAdType(int adType)
    {
        this.adType = adType;
    }

    public String getAdText()
    {
        return adText;
    }

    public void setAdText(String adText)
    {
        this.adText = adText;
    }

    public int getLaunchType()
    {
        return launchType;
    }

    public void setLaunchType(int launchType)
    {
        this.launchType = launchType;
    }

    public String getImpressionPixel()
    {
        return impressionPixel;
    }

    public void setImpressionPixel(String impressionPixel)
    {
        this.impressionPixel = impressionPixel;
    }
}
