/*
 * Process-wide singleton that installs its own default uncaught-exception handler when first
 * created and keeps the previously installed handler in da. Two static helpers pass an exception
 * either to db or on to that earlier handler, each skipping a null target. dc holds an enabled
 * flag.
 */
package com.flurry.android;

final class ay {
    private static ay cZ;
    private boolean dc = true;

    Thread.UncaughtExceptionHandler db = new dm();

    /**
     * Field initializers run before the constructor body, so this captures the handler that was in
     * place before it is replaced.
     */
    final Thread.UncaughtExceptionHandler da = Thread.getDefaultUncaughtExceptionHandler();

    private ay() {
        Thread.setDefaultUncaughtExceptionHandler(new fe(this));
    }

    public static synchronized ay Y() {
        if (cZ == null) {
            cZ = new ay();
        }

        return cZ;
    }

    static void access$2100(ay reporter, Thread thread, Throwable e) {
        if (reporter.db != null) {
            reporter.db.uncaughtException(thread, e);
        }
    }

    // forwards to the handler that was installed before this one
    static void access$2200(ay reporter, Thread thread, Throwable e) {
        if (reporter.da != null) {
            reporter.da.uncaughtException(thread, e);
        }
    }

    public final boolean isEnabled() {
        return dc;
    }

    public final void setEnabled(boolean enabled) {
        this.dc = enabled;
    }
}
