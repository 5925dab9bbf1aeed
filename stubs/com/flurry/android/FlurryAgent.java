/*
 * Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent), which is not served
 * here. There is no analytics server: each call is written to the Android log under the tag
 * "FlurryAgent", and the session's key is kept from its start to its end.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
    private static final String TAG = "FlurryAgent";
    private static String sessionKey;
    private static boolean useHttps;

    public static void setUseHttps(boolean https)
    {
        useHttps = https;
    }

    public static void onStartSession(Context context, String apiKey)
    {
        sessionKey = apiKey;
        Log.i(TAG, "session started with key " + apiKey + (useHttps ? " over https" : ""));
    }

    public static void onEndSession(Context context)
    {
        Log.i(TAG, "session ended with key " + sessionKey);
        sessionKey = null;
    }

    public static void logEvent(String eventName)
    {
        Log.i(TAG, "event " + eventName);
    }

    public static void logEvent(String eventName, boolean timed)
    {
        Log.i(TAG, "event " + eventName + (timed ? " (timed)" : ""));
    }

    public static void logEvent(String eventName, Map<String, String> parameters)
    {
        Log.i(TAG, "event " + eventName + " " + parameters);
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed)
    {
        Log.i(TAG, "event " + eventName + " " + parameters + (timed ? " (timed)" : ""));
    }

    public static void onError(String errorId, String message, String errorClass)
    {
        Log.e(TAG, "error " + errorId + ": " + message + " (" + errorClass + ")");
    }
}
