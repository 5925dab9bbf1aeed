/*
 * Test helper for driving the game activity under Robolectric. A replaced System.out copies every
 * line that starts with "[engine] " into a shared list, and the tests read that list to see which
 * engine calls were made. The idle methods advance the main looper in short steps and wait on the
 * wall clock, so work posted by other threads gets a chance to run. A test normally calls
 * launchGame or startGame, then waits on engine lines or fields, and ends with close, which resets
 * the static state so the next test starts clean.
 */
package com.drarolix.ctl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;

import com.drarolix.ctl.util.AWTools;
import com.drarolix.wordsearchtg.NDKMain;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs NDKMain the way Robolectric, the host, runs it, and collects the lines that the engine
 * stand-in prints ("[engine] call(...)"), without their prefix.
 */
public final class GameHarness
{
    /**
     * Synchronized because println can run on any thread that prints. Any iteration over it must
     * hold its lock, which is why engine() copies it.
     */
    private static final List<String> engineLines = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Runs once when the class loads, so capture covers every test in the JVM after the first use
     * of this class. Only println(String) is overridden, so text printed through print or
     * println(Object) is not captured.
     */
    static
    {
        System.setOut(new PrintStream(System.out, true)
        {
            @Override
            public void println(String line)
            {
                // substring(9) drops exactly the nine characters of "[engine] ". Every line is
                // still echoed to the real output.
                if (line != null && line.startsWith("[engine] "))
                    engineLines.add(line.substring(9));
                super.println(line);
            }
        });
    }

    public static List<String> engine()
    {
        synchronized (engineLines)
        {
            // Gives back a snapshot, so callers can loop over it while the engine keeps adding
            // lines.
            return new ArrayList<String>(engineLines);
        }
    }

    public static int engineCount(String line)
    {
        // Counts whole-line matches only. A line with different arguments is not counted.
        return Collections.frequency(engine(), line);
    }

    public static void clearEngine()
    {
        engineLines.clear();
    }

    public static void idle(long millis)
    {
        // Because the loop is do-while, even idle(0) makes one pass. Each pass moves the looper
        // clock 20 ms and sleeps 10 ms of real time, so the number of passes depends on wall-clock
        // speed.
        long end = System.currentTimeMillis() + millis;
        do
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pause(10);
        }
        while (System.currentTimeMillis() < end);
    }

    public static void idleUntil(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so one that is already true returns without
        // touching the looper. The limit is 10 seconds of wall-clock time, and the failure message
        // includes the engine lines seen so far.
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what + "; engine said " + engine());
            idle(20);
        }
    }

    public static void idleUntilEngine(String line)
    {
        idleUntil(line, () -> engine().contains(line));
    }

    /** Creates, starts, resumes and shows NDKMain with window focus. */
    public static ActivityController<NDKMain> launchGame()
    {
        // Clearing first makes later counts refer only to this launch.
        clearEngine();
        return Robolectric.buildActivity(NDKMain.class).create().start().resume().visible().windowFocusChanged(true);
    }

    /** Launches NDKMain and waits until the engine has started. */
    public static ActivityController<NDKMain> startGame()
    {
        ActivityController<NDKMain> controller = launchGame();
        // Waits on the activity's appStarted field rather than on an engine line.
        idleUntil("the engine's start", () -> controller.get().appStarted);
        return controller;
    }

    /** A touch event whose pointers have the ids 0, 1, ... at the given x, y pairs. */
    public static MotionEvent touchEvent(int action, float... xy)
    {
        // An odd trailing value is dropped by the integer division. For example, (ACTION_DOWN, 10,
        // 20, 30, 40) gives pointer 0 at (10, 20) and pointer 1 at (30, 40).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0, the precisions are 1, and every other field is 0. For a
        // multi-pointer action, the caller must put the pointer index into action.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Ends the activity whatever state it is in, and puts back the process-wide state it changed. */
    public static void close(ActivityController<?> controller)
    {
        if (controller != null)
            controller.close();
        // Lets work that the close posted finish before the statics below are reset.
        idle(50);
        AWApplication.setRotationAllowed(true);
        AWApplication.orientationLocked = false;
        AWApplication.setForceOrientation(false);
        AWApplication.m_accelerometer = null;
        AWAdMobActivity.closeAdView();
        AWAdMobActivity.handler = null;
        AWAdProvider_Amazon.closeAdView();
        AWAdProvider_Amazon.handler = null;
        AWAdProvider_MdotM.closeAdView();
        AWAdProvider_MdotM.handler = null;
        AWAdProvider_Fallback.closeAdView();
        AWAdProvider_Fallback.handler = null;
    }

    /** The engine's onStop calls so far. */
    public static int engineStops()
    {
        int stops = 0;
        // Matches on the prefix, so calls with any arguments are counted.
        for (String line : engine())
            if (line.startsWith("onStop()"))
                stops++;
        return stops;
    }

    /** The touches that reached the engine, in order. */
    public static List<String> engineTouches()
    {
        List<String> touches = new ArrayList<String>();
        for (String line : engine())
            if (line.startsWith("onTouchEvent"))
                touches.add(line);
        return touches;
    }

    public static ShadowSensorManager sensors()
    {
        // Needs a current activity from AWTools, so it is only valid after the activity has been
        // created.
        return shadowOf((SensorManager) AWTools.getActivity().getSystemService(Context.SENSOR_SERVICE));
    }

    /** An accelerometer reading. */
    public static SensorEvent reading(float x, float y, float z)
    {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z }).build();
    }

    /** Whether the Android log holds a message with the text under the tag. */
    public static boolean logged(String tag, String text)
    {
        // A substring match: any message that contains the text counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text))
                return true;
        return false;
    }

    private static void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so it is not lost. idle still keeps looping until its
            // time is up.
            Thread.currentThread().interrupt();
        }
    }
}
