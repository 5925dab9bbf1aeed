/*
 * Stand-in for the Flurry agent's default handler (obfuscated com.flurry.android.fe) that ay
 * installs: while the hook is enabled the exception goes to the agent's own handler, and then, as
 * always, to the handler that was installed before.
 */
package com.flurry.android;

final class fe implements Thread.UncaughtExceptionHandler
{
    private final ay reporter;

    fe(ay reporter)
    {
        this.reporter = reporter;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e)
    {
        if (reporter.isEnabled())
            ay.access$2100(reporter, thread, e);
        ay.access$2200(reporter, thread, e);
    }
}
