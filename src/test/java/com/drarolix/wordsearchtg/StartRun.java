package com.drarolix.wordsearchtg;

import static com.drarolix.ctl.GameHarness.idle;

import android.view.ViewGroup;

import com.drarolix.ctl.AWApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README): Robolectric, the host here, runs NDKMain for about 3 s of real time, then
 * pauses, stops and destroys it. What the engine stand-in prints shows on the console.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun
{
    @Test
    public void start() throws Exception
    {
        // buildActivity only constructs the controller; no lifecycle method of NDKMain has run
        // until create() below.
        ActivityController<NDKMain> controller = Robolectric.buildActivity(NDKMain.class);
        controller.create();
        report("after create");
        // visible() attaches the activity's views to a window so they can be laid out, and focus
        // is then delivered as on a device.
        controller.start().resume().visible().windowFocusChanged(true);
        idle(3000);
        report("after 3 s");
        controller.pause().stop();
        // The host's main thread idles between stop and destroy; pause's queued power event
        // reaches the GL thread before the destroy ends it.
        idle(100);
        controller.destroy();
        // Gives the work set off by destroy time to run and print before the test returns.
        idle(300);
    }

    private static void report(String when)
    {
        ViewGroup main = AWApplication.getMainLayout();
        // findViewWithTag checks main itself and all its descendants, so a tagged view anywhere
        // under the layout counts as present.
        System.out.println("[host] " + when + ": splash view " + (main.findViewWithTag("Default View") != null ? "shown" : "gone")
                + ", game view " + (main.findViewWithTag("Game View") != null ? "in place" : "absent"));
    }
}
