/*
 * Stand-in for the Flurry agent's cloud reply callback (com.flurry.android.AppCloudResponseHandler).
 */
package com.flurry.android;

public interface AppCloudResponseHandler
{
    void handleResponse(AppCloudResponse response);
}
