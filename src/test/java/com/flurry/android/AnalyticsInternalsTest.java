/*
 * Drives the analytics crash hook and the cloud reply callbacks directly. A recording default
 * handler is installed first, then the hook is fetched. The exception must then reach both the
 * FlurryAgent log and that earlier handler. Replies handed to bd and bf must land in bv under
 * their keys and times.
 */
package com.flurry.android;

import static org.junit.Assert.*;

import com.drarolix.ctl.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The vendored analytics internals: the crash hook and the cloud response callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsInternalsTest
{
    @Test
    public void analyticsInternals()
    {
        // This is saved because the default handler is process-wide; finally restores it so later
        // tests are unaffected.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> before = new ArrayList<Throwable>();
        // Set before ay.Y(), so it is the earlier handler the chain must reach.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> before.add(e));
        try
        {
            ay hook = ay.Y();
            assertSame(hook, ay.Y());
            RuntimeException crash = new RuntimeException("grid overflow");
            // Called directly rather than thrown, so the test thread survives.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertTrue(GameHarness.logged("FlurryAgent", "grid overflow"));
            // The earlier handler must receive the exception exactly once.
            assertEquals(1, before.size());
            assertSame(crash, before.get(0));
        }
        finally
        {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }

        bv store = new bv();
        AppCloudResponse words = new AppCloudResponse();
        AppCloudResponse scores = new AppCloudResponse();
        // Distinct keys and times catch a swapped store.
        new bd(store, "words", 42L).handleResponse(words);
        new bf(store, "scores", 7L).handleResponse(scores);
        assertSame(words, store.responses.get("words"));
        assertSame(scores, store.responses.get("scores"));
        assertEquals(Long.valueOf(42), store.times.get("words"));
        assertEquals(Long.valueOf(7), store.times.get("scores"));
    }
}
