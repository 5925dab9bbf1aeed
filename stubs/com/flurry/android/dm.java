/*
 * Stand-in for the Flurry agent's own uncaught-exception handler (obfuscated com.flurry.android.dm):
 * reports the exception through FlurryAgent.onError.
 */
package com.flurry.android;

final class dm implements Thread.UncaughtExceptionHandler
{
    @Override
    public void uncaughtException(Thread thread, Throwable e)
    {
        FlurryAgent.onError("uncaught", String.valueOf(e), e.getClass().getName());
    }
}
