/*
 * Runs the game activity, NDKMain under Robolectric, through launch, touch and key input, pause
 * and resume, crash and upside-down recovery, exit, error and other dialogs, rendering,
 * orientation, timer rate, splash and battery, checking the activity's fields against the engine
 * log from GameHarness. Most tests take a running game from startGame() or launchGame() and let
 * tearDown close it; tests that must set fields before onCreate build the controller themselves,
 * as waitForAccelerometer does. Crash recovery is driven by a .saveflag file in the files
 * directory written before launch. Dialog tests find the newest AlertDialog through its shadow and
 * press its buttons, while drawn() and gl() stand in for a Canvas and a GL10 so the splash and
 * renderer can be read without a screen.
 */
package com.drarolix.ctl;

import static com.drarolix.ctl.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.drarolix.ctl.util.AWTools;
import com.drarolix.wordsearchtg.NDKMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import javax.microedition.khronos.opengles.GL10;

/** The game activity's jobs, through NDKMain as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    private ActivityController<NDKMain> controller;

    @Before
    public void setUp()
    {
        clearEngine();
    }

    @After
    public void tearDown()
    {
        close(controller);
        // Cleared so the start result forced by startErrorMinus15ShowsTheExpiryMessage does not
        // carry into other tests.
        System.clearProperty("engine.startApp");
    }

    @Test
    public void launch()
    {
        // Only create(): window flags, orientation and the first splash text are in place before
        // the activity is started.
        controller = Robolectric.buildActivity(NDKMain.class).create();
        NDKMain game = controller.get();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());
        AWNDKDefaultView splash = (AWNDKDefaultView) game.getDefaultView();
        // While only created, the splash draws a 160-wide picture and the one-time install text.
        assertEquals(Arrays.asList(160, "Installing new data (one time only)", "May take up to 20 seconds"), drawn(splash));

        controller.start().resume().visible().windowFocusChanged(true);
        idleUntil("the game view", () -> game.gameView != null);
        // Once the game view exists the splash switches to its loading text.
        assertEquals(Arrays.asList(160, "Loading", ""), drawn(splash));
        assertNotNull(game.timer);
        assertNotNull(game.audioDevice);
        // On the default test screen only the 300 resource is unpacked, not the 480 one.
        assertTrue(new File(game.getFilesDir(), "300BaseRes.pdb").exists());
        assertFalse(new File(game.getFilesDir(), "480BaseRes.pdb").exists());

        idleUntil("the splash to go", () -> game.getDefaultView() == null);
        assertEquals(-1, AWApplication.getMainLayout().indexOfChild(splash));
        assertTrue(game.appStarted);
        // 300 ms more idling checks that startApp() is not called a second time.
        idle(300);
        assertEquals(1, engineCount("startApp() = 0"));
    }

    @Test
    public void unpackAssetsTakesEachBaseResourceInsideItsScreenWindow()
    {
        controller = startGame();
        AWApplication game = controller.get();
        // Each screen is paired with the resource sizes it unpacks; for example landscape 1280 by
        // 800 unpacks [600, 900], while 1080 by 1920 unpacks only [1280].
        String[] screens = { "w480dp-h800dp", "w600dp-h1024dp", "w1280dp-h800dp-land", "w1080dp-h1920dp" };
        String[] unpacked = { "[480]", "[480, 600]", "[600, 900]", "[1280]" };
        for (int i = 0; i < screens.length; i++)
        {
            for (String size : new String[] { "300", "480", "600", "900", "1280" })
                new File(game.getFilesDir(), size + "BaseRes.pdb").delete();
            RuntimeEnvironment.setQualifiers(screens[i]);
            assertTrue(game.unpackAssets());
            List<String> found = new ArrayList<String>();
            for (String size : new String[] { "300", "480", "600", "900", "1280" })
                if (new File(game.getFilesDir(), size + "BaseRes.pdb").exists())
                    found.add(size);
            assertEquals(screens[i], unpacked[i], found.toString());
        }
    }

    @Test
    public void unpackAssetSkipsAFileNewerThanThePackageAndStopsOnQuit() throws Exception
    {
        controller = startGame();
        NDKMain game = controller.get();
        File target = new File(game.getFilesDir(), "900BaseRes.pdb");
        // The file gets a time of now; unpackAsset's second argument is the package time it is
        // compared with.
        write(target, "kept");
        long now = System.currentTimeMillis();
        target.setLastModified(now);
        // A package time one minute older than the file leaves "kept" in place; one minute newer
        // replaces it with the packaged contents.
        AWTools.unpackAsset("900BaseRes.pdb", now - 60000, false);
        assertEquals("kept", read(target));
        AWTools.unpackAsset("900BaseRes.pdb", now + 60000, false);
        assertTrue(read(target).startsWith("Placeholder for the game data 900BaseRes.pdb"));

        target.delete();
        // With exiting set, unpackAsset writes nothing, so the deleted file stays gone.
        game.exiting = true;
        AWTools.unpackAsset("900BaseRes.pdb", now + 60000, false);
        assertFalse(target.exists());
    }

    @Test
    public void touch()
    {
        controller = startGame();
        GameView view = controller.get().gameView;
        // Pointer index 1 shifted into the action's index bits, so the POINTER_DOWN and POINTER_UP
        // below refer to the second pointer.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.onTouchEvent(touchEvent(MotionEvent.ACTION_DOWN, 10, 20));
        view.onTouchEvent(touchEvent(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
        view.onTouchEvent(touchEvent(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        view.onTouchEvent(touchEvent(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
        view.onTouchEvent(touchEvent(MotionEvent.ACTION_UP, 11, 21));
        idleUntilEngine("onTouchEvent(1, 11, 21, 0)");
        // Engine touches read (action, x, y, pointer id) with 0 down, 1 up and 2 move as in
        // MotionEvent; the single MOVE becomes one call per pointer, and the second pointer lifts
        // at its last position 31, 41.
        assertEquals(Arrays.asList("onTouchEvent(0, 10, 20, 0)", "onTouchEvent(0, 30, 40, 1)", "onTouchEvent(2, 11, 21, 0)",
                "onTouchEvent(2, 31, 41, 1)", "onTouchEvent(1, 31, 41, 1)", "onTouchEvent(1, 11, 21, 0)"), engineTouches());
    }

    @Test
    public void movesOfOnePointerMergeAndOnlyAnUpFlushesBetweenTicks()
    {
        controller = startGame();
        NDKMain game = controller.get();
        // Rate 0 stops the timer, so no tick delivers queued touches.
        game.setTimer(0);
        game.gameView.onTouchEvent(touchEvent(MotionEvent.ACTION_DOWN, 1, 1));
        game.gameView.onTouchEvent(touchEvent(MotionEvent.ACTION_MOVE, 2, 2));
        game.gameView.onTouchEvent(touchEvent(MotionEvent.ACTION_MOVE, 4, 4));
        idle(200);
        // Without ticks the down and both moves are still held.
        assertEquals(0, engineTouches().size());

        game.gameView.onTouchEvent(touchEvent(MotionEvent.ACTION_UP, 4, 4));
        idleUntilEngine("onTouchEvent(1, 4, 4, 0)");
        // The up sends the queue, and the two moves have merged into one at the last position 4,
        // 4.
        assertEquals(Arrays.asList("onTouchEvent(0, 1, 1, 0)", "onTouchEvent(2, 4, 4, 0)", "onTouchEvent(1, 4, 4, 0)"), engineTouches());

        // With the timer back at rate 5, a lone down reaches the engine without any up.
        game.setTimer(5);
        game.gameView.onTouchEvent(touchEvent(MotionEvent.ACTION_DOWN, 5, 5));
        idleUntilEngine("onTouchEvent(0, 5, 5, 0)");
    }

    @Test
    public void keys()
    {
        controller = startGame();
        GameView view = controller.get().gameView;
        // The engine codes expected below follow this order: menu 261, delete 8, centre 13, then
        // up, right, left and down as 65346, 65349, 65348 and 65347.
        int[] codes = { KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN };
        for (int code : codes)
            assertTrue(view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        // A multiple-key event carrying "hi" gives one onKeyEvent per character, 104 and 105, the
        // character codes of 'h' and 'i'.
        assertTrue(view.onKeyMultiple(KeyEvent.KEYCODE_UNKNOWN, 1, new KeyEvent(SystemClock.uptimeMillis(), "hi", 0, 0)));
        // Volume keys are not consumed and do not reach the engine.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idleUntilEngine("onKeyEvent(105)");
        List<String> keys = new ArrayList<String>();
        for (String line : engine())
            if (line.startsWith("onKeyEvent"))
                keys.add(line);
        assertEquals(Arrays.asList("onKeyEvent(261)", "onKeyEvent(8)", "onKeyEvent(13)", "onKeyEvent(65346)", "onKeyEvent(65349)",
                "onKeyEvent(65348)", "onKeyEvent(65347)", "onKeyEvent(104)", "onKeyEvent(105)"), keys);

        // On key up, back and menu are consumed while volume is not.
        assertTrue(view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(view.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertFalse(view.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void pauseAndResume() throws Exception
    {
        controller = startGame();
        NDKMain game = controller.get();
        File saveFlag = new File(game.getFilesDir(), ".saveflag");
        // While the game runs the save flag file holds "1"; pause deletes it and resume writes it
        // again.
        assertEquals("1", read(saveFlag));
        controller.windowFocusChanged(true);
        idleUntilEngine("audioFunc(2048 samples)");
        // Wake lock, forced orientation and an unspecified orientation are set so the pause can be
        // seen undoing each one.
        AWTools.acquireWakeLock();
        AWApplication.setForceOrientation(true);
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        controller.pause();
        idleUntilEngine("onPowerEvent(false)");
        assertNull(game.timer);
        assertFalse(game.audioDevice.audioTrack.getPlayState() == android.media.AudioTrack.PLAYSTATE_PLAYING);
        assertFalse(game.getWakeLock().isHeld());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());
        assertFalse(saveFlag.exists());

        controller.resume();
        assertNotNull(game.timer);
        assertEquals(android.media.AudioTrack.PLAYSTATE_PLAYING, game.audioDevice.audioTrack.getPlayState());
        assertEquals("1", read(saveFlag));
        // A second audio request in the log shows the audio loop ran again after resume.
        idleUntil("the audio loop again", () -> engineCount("audioFunc(2048 samples)") == 2);
    }

    @Test
    public void crashRecovery() throws Exception
    {
        // A flag left at "1" before launch makes the game show the "Oh no!" recovery dialog
        // instead of starting.
        write(new File(RuntimeEnvironment.getApplication().getFilesDir(), ".saveflag"), "1");
        controller = launchGame();
        NDKMain game = controller.get();
        AlertDialog dialog = awaitDialog("Oh no!");
        // 300 ms more idling shows the dialog holds the start back: startApp has not been called.
        idle(300);
        assertFalse(game.appStarted);
        assertEquals(0, engineCount("startApp() = 0"));
        // A repeated startup message leaves the attached game view in place.
        game.startupHandler.sendEmptyMessage(0);
        idle(50);
        assertSame(AWApplication.getMainLayout(), game.gameView.getParent());

        // The negative button continues, and the game then starts.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil("the start after Continue", () -> game.appStarted);
    }

    @Test
    public void restoreDefaultsDeletesTheSaveFilesAndStarts() throws Exception
    {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        write(new File(files, ".saveflag"), "1");
        write(new File(files, "game.save"), "x");
        write(new File(files, "network.json"), "{}");
        write(new File(files, "keep.dat"), "x");
        controller = launchGame();
        // The positive button restores defaults: game.save and network.json are deleted, other
        // files such as keep.dat stay, and the game starts.
        awaitDialog("Oh no!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the start after Restore Defaults", () -> controller.get().appStarted);
        assertFalse(new File(files, "game.save").exists());
        assertFalse(new File(files, "network.json").exists());
        assertTrue(new File(files, "keep.dat").exists());
    }

    @Test
    public void saveFlagOfAnotherVersionDoesNotHoldTheGame() throws Exception
    {
        // A flag holding "0" instead of "1" does not bring up the recovery dialog.
        write(new File(RuntimeEnvironment.getApplication().getFilesDir(), ".saveflag"), "0");
        controller = startGame();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void upsideDownRecovery()
    {
        NDKMain game = waitForAccelerometer();
        // A y reading of -9.8, the opposite sign to the right-way-up reading in the next test,
        // opens the recovery dialog and drops the accelerometer.
        sensors().sendSensorEventToListeners(reading(0, -9.8f, 0));
        AlertDialog dialog = awaitDialog("Recovery mode!");
        assertNull(AWApplication.m_accelerometer);
        assertFalse(game.appStarted);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil("the start after Continue", () -> game.appStarted);
    }

    @Test
    public void accelerometerWaitEndsWithAReadingTheRightWayUpOrAfter100Ticks()
    {
        NDKMain game = waitForAccelerometer();
        // A y reading of +9.8 counts as right way up: the game starts with no dialog.
        sensors().sendSensorEventToListeners(reading(0, 9.8f, 0));
        idleUntil("the start the right way up", () -> game.appStarted);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        close(controller);

        long begin = System.currentTimeMillis();
        // With no reading at all the wait ends by itself, and the test requires at least one
        // second to have passed.
        NDKMain unread = waitForAccelerometer();
        idleUntil("the start without a reading", () -> unread.appStarted);
        assertTrue(System.currentTimeMillis() - begin >= 1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exit()
    {
        controller = startGame();
        NDKMain game = controller.get();
        AWTools.showExitDialog();
        // A null title skips the title check, as this dialog is identified by its message.
        AlertDialog dialog = awaitDialog(null);
        assertEquals("Are you sure you want to exit WordSearchTG?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the finish", game::isFinishing);
        assertTrue(game.exiting);
        // Exit stops the engine once; destroying the activity afterwards must not stop it again,
        // and nulling controller keeps tearDown from closing it a second time.
        assertEquals(1, engineStops());
        close(controller);
        controller = null;
        assertEquals(1, engineStops());
    }

    @Test
    public void exitDialogNoLeavesTheGameRunning()
    {
        controller = startGame();
        NDKMain game = controller.get();
        AWTools.showExitDialog();
        awaitDialog(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(200);
        assertFalse(game.isFinishing());
        assertFalse(game.exiting);
        assertNotNull(game.timer);
        assertEquals(0, engineStops());
    }

    @Test
    public void engineQuit()
    {
        controller = startGame();
        NDKMain game = controller.get();
        // Back on key down leads to the same result as the exit dialog: finishing, exiting set and
        // one engine stop.
        game.gameView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil("the finish", game::isFinishing);
        assertTrue(game.exiting);
        idleUntil("the engine's stop", () -> engineStops() == 1);
        close(controller);
        controller = null;
        assertEquals(1, engineStops());
    }

    @Test
    public void errors() throws Exception
    {
        controller = startGame();
        NDKMain game = controller.get();
        // The log file is written where AWNDKLib.getPublicDownloadPath() points, so the error mail
        // has a file to attach.
        File log = new File(AWNDKLib.getPublicDownloadPath(), "logfile.txt");
        write(log, "log");
        // onError(-5) returns 1, shows the fatal dialog ending in the code, and logs an analytics
        // line carrying it.
        assertEquals(1, AWApplication.onError(-5));
        AlertDialog dialog = awaitDialog(null);
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("WordSearchTG suffered an internal error and must quit") && message.endsWith("Error code -5."));
        assertTrue(logged("FlurryAgent", "AWStatusType -5"));

        // The positive button finishes the game and opens a chooser whose inner mail intent
        // carries the log file and a subject.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the mail", game::isFinishing);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Error Log for WordSearchTG v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void errorMessagesForResolutionAndNonFatalCodes()
    {
        controller = Robolectric.buildActivity(NDKMain.class).create();
        AWApplication.onError(-17);
        assertTrue(awaitDialog(null).isShowing());
        // Code -17 gives the screen resolution message, naming 320x470.
        assertTrue(dialogMessage().contains("which has a screen resolution of 320x470."));
        // reset() forgets the first dialog so awaitDialog waits for the one onError(3) shows.
        ShadowAlertDialog.reset();
        AWApplication.onError(3);
        awaitDialog(null);
        assertTrue(dialogMessage().contains("suffered an internal error.") && dialogMessage().contains("reporting error code 3."));
    }

    @Test
    public void startErrorMinus15ShowsTheExpiryMessage()
    {
        // Makes the engine's startApp return -15, which shows the expiry message and leaves the
        // game unstarted.
        System.setProperty("engine.startApp", "-15");
        controller = launchGame();
        awaitDialog(null);
        assertEquals("This application is beta and has now expired", dialogMessage());
        assertFalse(controller.get().appStarted);
    }

    @Test
    public void otherDialogs()
    {
        controller = launchGame();
        NDKMain game = controller.get();
        // Dialog 3 warns of no connection; its neutral button closes it and leaves the game
        // running.
        game.showDialog(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogMessage().contains("hasn't been able to to connect for 2 days"));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(50);
        assertFalse(game.isFinishing());

        // Dialog 4's positive button opens wireless settings and finishes the game.
        game.showDialog(4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        assertTrue(game.isFinishing());

        // Dialog 5 reports a missing license; its positive button opens the game's store page.
        game.showDialog(5);
        assertTrue(dialogMessage().contains("cannot find a license for the game"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals(Uri.parse("http://market.android.com/details?id=com.drarolix.wordsearchtg"), shadowOf(game).getNextStartedActivity().getData());

        // Dialog 9's negative button stops the engine and sets exiting.
        game.showDialog(9);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil("the engine's stop", () -> engineStops() == 1);
        assertTrue(game.exiting);
    }

    @Test
    public void rendering()
    {
        controller = startGame();
        NDKMain game = controller.get();
        AWRenderer renderer = game.gameView.getRenderer();
        // This renderer string leaves rotation allowed, unlike the one in
        // powerVrSgx530LocksTheOrientationUntilTheNextResume.
        renderer.onSurfaceCreated(gl("Adreno 330"), null);
        assertTrue(AWApplication.isRotationAllowed());
        // The first surface size calls init; resumed cleared with renderRequested set shows the
        // game has asked for its first frame.
        renderer.onSurfaceChanged(null, 320, 470);
        idleUntilEngine("init(320, 470)");
        idleUntil("the first frame asked for", () -> !game.resumed && game.renderRequested);
        // Drawing that frame clears the request.
        renderer.onDrawFrame(null);
        assertFalse(game.renderRequested);
        // A later size change calls resize instead of init.
        renderer.onSurfaceChanged(null, 470, 320);
        idleUntilEngine("resize(470, 320)");
        // A change of height alone, 320 to 300 at the same width of 470, leaves the renderer's
        // height at 320.
        renderer.onSurfaceChanged(null, 470, 300);
        assertEquals(320, renderer.getHeight());

        controller.pause();
        // While paused, a draw leaves renderRequested set rather than clearing it.
        AWRenderer.eglSwapBuffers();
        renderer.onDrawFrame(null);
        assertTrue(game.renderRequested);
        controller.resume();
        // After resume the surface change runs glInit before the power-on event, and init is still
        // called only once overall.
        renderer.onSurfaceChanged(null, 470, 320);
        idleUntilEngine("onPowerEvent(true)");
        assertTrue(engine().indexOf("glInit()") < engine().lastIndexOf("onPowerEvent(true)"));
        assertEquals(1, engineCount("init(320, 470)"));
    }

    @Test
    public void powerVrSgx530LocksTheOrientationUntilTheNextResume()
    {
        controller = startGame();
        NDKMain game = controller.get();
        AWRenderer renderer = game.gameView.getRenderer();
        // This renderer string locks orientation to portrait and disallows rotation until the next
        // resume.
        renderer.onSurfaceCreated(gl("PowerVR SGX 530"), null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertTrue(AWApplication.isOrientationLocked());
        assertFalse(AWApplication.isRotationAllowed());
        renderer.onSurfaceChanged(null, 320, 470);
        idleUntil("the first frame asked for", () -> !game.resumed && game.renderRequested);

        controller.pause().resume();
        // After pause and resume, the next surface change lifts the lock and returns to
        // unspecified.
        renderer.onSurfaceChanged(null, 320, 470);
        assertTrue(AWApplication.isRotationAllowed());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, game.getRequestedOrientation());
    }

    @Test
    public void orientation()
    {
        controller = launchGame();
        NDKMain game = controller.get();
        idleUntil("the game view", () -> game.gameView != null);
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Forbidding rotation locks it to sensor portrait; allowing it restores the unspecified
        // orientation set just before.
        AWTools.setRotationIsAllowed(false);
        assertTrue(AWApplication.isRotationLocked());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());
        AWTools.setRotationIsAllowed(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, game.getRequestedOrientation());

        InputMethodManager keyboard = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing the soft keyboard locks rotation; hiding it allows rotation again.
        AWTools.show_keyboard();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(AWApplication.isRotationLocked());
        AWTools.hide_keyboard();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertTrue(AWApplication.isRotationAllowed());

        // With orientation locked, landscape saved and force set, a configuration change applies
        // the saved orientation and clears force.
        AWApplication.orientationLocked = true;
        AWApplication.savedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        AWApplication.setForceOrientation(true);
        game.onConfigurationChanged(game.getResources().getConfiguration());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        assertFalse(AWApplication.isForceOrientation());
    }

    @Test
    public void timerRate()
    {
        controller = startGame();
        NDKMain game = controller.get();
        Timer timer = game.timer;
        // Repeating the current rate keeps the same Timer, a new rate replaces it, and rate 0
        // removes it and stores 0.
        AWApplication.staticSetTimer(5);
        assertSame(timer, game.timer);
        AWApplication.staticSetTimer(2);
        assertNotSame(timer, game.timer);
        AWApplication.staticSetTimer(0);
        assertNull(game.timer);
        assertEquals(0, game.timerRate);

        controller.pause();
        // While paused, setTimer only stores the rate; resume then creates the timer from it.
        game.setTimer(3);
        assertNull(game.timer);
        assertEquals(3, game.timerRate);
        controller.resume();
        assertNotNull(game.timer);

        // Once exiting, setTimer creates no timer even for a nonzero rate.
        game.exiting = true;
        game.setTimer(0);
        game.setTimer(4);
        assertNull(game.timer);
    }

    @Test
    public void splash()
    {
        controller = Robolectric.buildActivity(NDKMain.class).create();
        AWNDKDefaultView splash = (AWNDKDefaultView) controller.get().getDefaultView();
        // sSetMessage replaces both text lines of the splash.
        AWNDKDefaultView.sSetMessage("Checking data", "2 of 3");
        assertEquals(Arrays.asList(160, "Checking data", "2 of 3"), drawn(splash));
    }

    @Test
    public void splashPictureFollowsTheShorterScreenSide()
    {
        controller = Robolectric.buildActivity(NDKMain.class).create();
        NDKMain game = controller.get();
        // The picture width follows the screen: 480 by 800 gives 240, landscape 1280 by 800 gives
        // 400 and asks for sensor landscape, and landscape 800 by 479 falls back to 160.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp");
        assertEquals(240, drawn(new AWNDKDefaultView(game)).get(0));
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
        assertEquals(400, drawn(new AWNDKDefaultView(game)).get(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("w800dp-h479dp-land");
        assertEquals(160, drawn(new AWNDKDefaultView(game)).get(0));
    }

    @Test
    public void battery()
    {
        controller = launchGame();
        // The broadcast level reaches both the engine and AWTools.getRemainingBatteryPercent.
        controller.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        idleUntilEngine("setNativeBatteryInfo(42)");
        assertEquals(42, AWTools.getRemainingBatteryPercent());
    }

    @Test
    public void closeOnDestroy()
    {
        controller = startGame();
        AWAdMobActivity.setSiteID("site");
        AWAdMobActivity.setAdBannerVisible(true);
        AWAdProvider_Fallback.setAdBannerVisible(true);
        idleUntil("the banners", () -> AWAdMobActivity.containerLayout != null && AWAdProvider_Fallback.containerLayout != null);
        // Destroy removes both banner containers and stops the engine; nulling controller keeps
        // tearDown from closing it again.
        controller.pause().stop().destroy();
        controller = null;
        assertNull(AWAdMobActivity.containerLayout);
        assertNull(AWAdProvider_Fallback.containerLayout);
        idleUntil("the engine's stop", () -> engineStops() == 1);
    }

    private NDKMain waitForAccelerometer()
    {
        // Builds without creating, so accelerometerEnabled and restoreMode are set before onCreate
        // runs.
        controller = Robolectric.buildActivity(NDKMain.class);
        NDKMain game = controller.get();
        game.accelerometerEnabled = true;
        game.restoreMode = true;
        // Clears the engine log after the build so it holds only this launch's calls.
        clearEngine();
        controller.create().start().resume().visible().windowFocusChanged(true);
        assertNotNull(AWApplication.m_accelerometer);
        idleUntil("the game view", () -> game.gameView != null);
        // 200 ms more idling shows the start is held while an accelerometer reading is awaited.
        idle(200);
        assertFalse(game.appStarted);
        return game;
    }

    private static AlertDialog awaitDialog(String title)
    {
        // The shadow keeps the newest dialog until reset, so a test opening a second dialog resets
        // first.
        idleUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (title != null)
            assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static String dialogMessage()
    {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** What the splash draws: the picture's width, then its text lines. */
    private static List<Object> drawn(AWNDKDefaultView splash)
    {
        final List<Object> drawn = new ArrayList<Object>();
        // The 1x1 bitmap only backs the Canvas; the overrides record text and bitmap widths in
        // draw order instead of drawing.
        splash.onDraw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        {
            @Override
            public void drawText(String text, float x, float y, Paint paint)
            {
                drawn.add(text);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint)
            {
                drawn.add(bitmap.getWidth());
            }
        });
        return drawn;
    }

    private static GL10 gl(final String renderer)
    {
        // Every GL10 call on the proxy answers from its first argument: the given name for
        // GL_RENDERER, a fixed version string for GL_VERSION, and an extension string for anything
        // else.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) ->
            (int) args[0] == GL10.GL_RENDERER ? renderer : (int) args[0] == GL10.GL_VERSION ? "OpenGL ES-CM 1.1" : "GL_OES_draw_texture");
    }

    static String read(File file) throws Exception
    {
        // Both helpers use UTF-8, so text such as the save flag compares exactly as written.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static void write(File file, String text) throws Exception
    {
        // Files.write replaces any existing contents of the file.
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
