/*
 * Stand-in for the Flurry agent's cloud reply (com.flurry.android.AppCloudResponse).
 */
package com.flurry.android;

public class AppCloudResponse
{
}
