/*
 * Stand-in for the EvdaDor ad SDK's logger (com.evdador.sdk.util.Log2): writes to the Android log
 * under the class name of the object that logs.
 */
package com.evdador.sdk.util;

import android.util.Log;

public final class Log2
{
    public static void log(Object source, String message)
    {
        Log.d(source.getClass().getSimpleName(), String.valueOf(message));
    }
}
