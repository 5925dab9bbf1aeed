/*
 * Tests the static services that the engine calls, such as AWTools, AWNotification, AWEncryption,
 * AWAssetManager, AWAccelerometer, AWFlurry and StatusCode, against an NDKMain that has only been
 * created. Results are read back through Robolectric shadows: started intents, posted
 * notifications, the wake lock, the sensor manager and the Android log. close in tearDown resets
 * the process-wide static fields that these services and the activity change, so each test starts
 * clean.
 */
package com.drarolix.ctl.util;

import static com.drarolix.ctl.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.ETC1Util;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.WebViewClient;

import com.drarolix.ctl.AWApplication;
import com.drarolix.ctl.AWNDKLib;
import com.drarolix.ctl.flurry.AWFlurry;
import com.drarolix.ctl.sensor.AWAccelerometer;
import com.drarolix.wordsearchtg.NDKMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/** The services that the engine calls, on a created NDKMain. */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest
{
    private ActivityController<NDKMain> controller;
    private NDKMain game;

    @Before
    public void setUp()
    {
        // Clears lines left by earlier tests so each test sees only its own engine lines.
        clearEngine();
        // The activity is only created. The analytics test calls start itself to see the session
        // begin.
        controller = Robolectric.buildActivity(NDKMain.class).create();
        game = controller.get();
    }

    @After
    public void tearDown()
    {
        close(controller);
    }

    @Test
    public void webViewForm()
    {
        // The form is opened by starting an activity. idle lets the posted start run before the
        // intent is read.
        AWTools.AWShowWebViewForm("https://help.example/page");
        idle(50);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setup runs the whole lifecycle of the web activity, so its WebView and clients exist.
        ActivityController<AWWebViewActivity> web = Robolectric.buildActivity(AWWebViewActivity.class, intent).setup();
        AWWebViewActivity page = web.get();
        ShadowWebView view = shadowOf(page.webView);
        assertEquals("https://help.example/page", view.getLastLoadedUrl());

        WebViewClient client = view.getWebViewClient();
        // A non-web scheme is handed to the system as a view intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "market://details?id=com.example"));
        assertEquals(Uri.parse("market://details?id=com.example"), shadowOf(game).getNextStartedActivity().getData());
        // A page on the same host also returns true, but it loads in the same view and starts no
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://help.example/next"));
        assertEquals("https://help.example/next", view.getLastLoadedUrl());
        assertNull(shadowOf(game).getNextStartedActivity());

        page.setTitle("before");
        // The activity takes the page title only when progress reaches 100.
        view.getWebChromeClient().onProgressChanged(page.webView, 50);
        assertEquals("before", page.getTitle());
        view.getWebChromeClient().onProgressChanged(page.webView, 100);
        assertEquals(page.webView.getTitle(), page.getTitle());

        ((AWWebViewJavascriptInterface) view.getJavascriptInterface("Android")).launchNookStore("9781234");
        Intent shop = shadowOf(game).getNextStartedActivity();
        assertEquals("com.bn.sdk.shop.details", shop.getAction());
        assertEquals("9781234", shop.getStringExtra("product_details_ean"));

        // Pages of another host, and a home page over http, get no native bridge.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://other.example/"));
        assertNull(view.getJavascriptInterface("Android"));
        web.close();
        AWTools.AWShowWebViewForm("http://help.example/page");
        idle(50);
        web = Robolectric.buildActivity(AWWebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        assertNull(shadowOf(web.get().webView).getJavascriptInterface("Android"));
        web.close();
    }

    @Test
    public void intents()
    {
        // Nothing resolves until answer registers a handler, so all three checks start false.
        assertFalse(AWTools.canOpenURL("http://words.example"));
        assertFalse(AWTools.hasNookShopIntent());
        assertFalse(AWTools.AWHasMusicForm());
        answer(new Intent(Intent.ACTION_VIEW, Uri.parse("http://words.example")), "com.browser", "com.browser.Main");
        answer(new Intent("com.bn.sdk.shop.details"), "com.shop", "com.shop.Details");
        answer(new Intent("android.intent.action.MUSIC_PLAYER"), "com.music", "com.music.Player");
        assertTrue(AWTools.canOpenURL("http://words.example"));
        assertTrue(AWTools.hasNookShopIntent());
        assertTrue(AWTools.AWHasMusicForm());

        AWTools.launchBrowserURL("http://words.example");
        AWTools.AWShowMusicForm();
        AWTools.AWShowAndroidShare("I found 12 words");
        AWTools.AWShowRateAppNook("9781234");
        // Five activities are started here, and the asserts below take them in reverse order.
        // Share and mail arrive wrapped in a chooser, so their content is read from EXTRA_INTENT.
        AWTools.sendSupportEmail();
        idle(50);
        // Robolectric hands back the started activities newest first.
        Intent mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] { "support@vendor.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("9781234", shadowOf(game).getNextStartedActivity().getStringExtra("product_details_ean"));
        Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I found 12 words", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(game).getNextStartedActivity().getAction());
        assertEquals(Uri.parse("http://words.example"), shadowOf(game).getNextStartedActivity().getData());

        // After this, starting an activity that nothing resolves throws. The failure is expected
        // to show up as the toast checked below.
        shadowOf(game.getApplication()).checkActivities(true);
        AWTools.launchBrowserURL("http://nowhere.example");
        idle(50);
        assertEquals("Failed to display page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twitter()
    {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // A share handler from another package does not count. Only the package named below makes
        // canSendTweet true.
        answer(share, "com.mail", "com.mail.Compose");
        assertFalse(AWTwitter.canSendTweet());
        answer(share, "com.twitter.android", "com.twitter.android.PostActivity");
        assertTrue(AWTwitter.canSendTweet());
        assertTrue(AWTwitter.showTweetSheet("I found 12 words", "http://game.example"));
        Intent tweet = shadowOf(game).getNextStartedActivity();
        assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.PostActivity"), tweet.getComponent());
        // The message and the URL are joined with one space.
        assertEquals("I found 12 words http://game.example", tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void badge()
    {
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        AWNotification.setApplicationBadge(3);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // For a count of 3, the text uses the plural form and the notification number holds the
        // same count.
        assertEquals("3 new messages", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("WordSearchTG", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(3, posted.get(0).number);
        AWNotification.setApplicationBadge(1);
        assertEquals("1 new message", shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A count of 0 removes the notification instead of posting one that says zero.
        AWNotification.setApplicationBadge(0);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void deviceFacts() throws Exception
    {
        assertEquals("1.0", AWTools.getApplicationVersion());
        assertEquals(1, AWTools.getApplicationVersionNumber());
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", AWTools.getDeviceUniqueID());
        ShadowBuild.setModel("sdk");
        // The model "sdk" is reported with its own fixed name.
        assertEquals("Android Simulator", AWTools.GetDeviceModel());
        // 160 is Robolectric's default screen density.
        assertEquals(160, AWTools.getDisplayDensity());
        assertEquals(Locale.getDefault().toString(), AWTools.getSystemLanguage());

        ConnectivityManager network = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(network).setActiveNetworkInfo(wifi);
        // Expects the value 2 for a connected wifi network.
        assertEquals(2, AWTools.getNetworkType());
        assertTrue(AWTools.isNetworkAvailable());
        // With no active network, isNetworkAvailable is false even though the wifi info is still
        // registered.
        shadowOf(network).setActiveNetworkInfo(null);
        assertFalse(AWTools.isNetworkAvailable());

        int ticks = AWTools.elapsedTicks();
        Thread.sleep(60);
        // Five ticks within a 60 ms sleep means a tick lasts no longer than 12 ms.
        assertTrue(AWTools.elapsedTicks() - ticks >= 5);

        assertEquals(game.getFilesDir().getAbsolutePath(), AWNDKLib.getDataPath());
        // Here the external data path is the same as the internal one.
        assertEquals(AWNDKLib.getDataPath(), AWNDKLib.getExternalDataPath());
        assertEquals(game.getCacheDir().getAbsolutePath(), AWNDKLib.getCachePath());
        File downloads = new File(AWNDKLib.getPublicDownloadPath());
        // The download folder exists as a directory after the call, under Download, then the
        // package name, then files.
        assertTrue(downloads.isDirectory());
        assertTrue(downloads.getPath().endsWith("Download/com.drarolix.wordsearchtg/files"));
    }

    @Test
    public void wakeLock()
    {
        assertNull(game.getWakeLock());
        AWTools.acquireWakeLock();
        PowerManager.WakeLock lock = game.getWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("AW_WAKELOCK", shadowOf(lock).getTag());
        // A second acquire reuses the lock already held rather than creating another.
        AWTools.acquireWakeLock();
        assertSame(lock, game.getWakeLock());
        AWTools.releaseWakeLock();
        assertFalse(lock.isHeld());
    }

    @Test
    public void encryption() throws Exception
    {
        byte[] fromOpenssl;
        try (InputStream in = getClass().getResourceAsStream("openssl-salted.bin"))
        {
            fromOpenssl = in.readAllBytes();
        }
        // Decrypts data in the salted format of the resource with a passphrase. A wrong passphrase
        // gives null, not an exception.
        assertEquals("Found: PUZZLE, WORDS, SEARCH\n", new String(AWEncryption.decrypt(fromOpenssl, "wordsearch".getBytes()), "UTF-8"));
        assertNull(AWEncryption.decrypt(fromOpenssl, "wrong".getBytes()));

        byte[] sealed = AWEncryption.encrypt("hidden words".getBytes(), "key".getBytes());
        // Encrypted output starts with the 8-byte "Salted__" header.
        assertEquals("Salted__", new String(sealed, 0, 8, "US-ASCII"));
        assertEquals("hidden words", new String(AWEncryption.decrypt(sealed, "key".getBytes()), "UTF-8"));
        // Input without that header gives null.
        assertNull(AWEncryption.decrypt("Plain text, never salted".getBytes(), "key".getBytes()));
    }

    @Test
    public void images() throws Exception
    {
        AWAssetManager images = AWAssetManager.getAssetManager();
        Bitmap splash = images.openImage("/default_480.png");
        assertEquals(240, images.getWidth(splash));
        assertEquals(180, images.getHeight(splash));
        int[] pixels = new int[240 * 180];
        images.getPixels(splash, pixels);
        // Index 240 * 180 - 1 = 43199 is the bottom-right pixel.
        assertEquals(Color.rgb(20, 120, 60), pixels[240 * 180 - 1]);
        // A missing asset gives null instead of throwing.
        assertNull(images.openImage("missing.png"));

        byte[] png;
        try (InputStream in = game.getAssets().open("default_320.png"))
        {
            png = in.readAllBytes();
        }
        // Decodes from a byte range, here offset 0 over the whole file.
        assertEquals(160, images.getWidth(images.createBitmapFromData(png, 0, png.length)));
        File file = new File(game.getFilesDir(), "picture.png");
        Files.write(file.toPath(), png);
        assertEquals(120, images.getHeight(images.openBitmapFromFile(file.getPath())));

        // An ETC1 block encodes 4x4 pixels in 8 bytes, so this texture's data is exactly these 8
        // bytes.
        ETC1Util.ETC1Texture texture = new ETC1Util.ETC1Texture(4, 4, ByteBuffer.wrap(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
        byte[] data = new byte[8];
        images.getETC1Data(texture, data);
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, data);
        images.closeImage(splash);
        // closeImage recycles the bitmap.
        assertTrue(splash.isRecycled());
    }

    @Test
    public void accelerometer()
    {
        AWAccelerometer sensor = new AWAccelerometer();
        // enable returns 0 on success, but isReady stays false until the first reading arrives.
        assertEquals(0, sensor.enable(true));
        assertFalse(sensor.isReady());
        sensors().sendSensorEventToListeners(reading(10, 10, 10));
        assertTrue(sensor.isReady());
        float[] values = new float[3];
        sensor.getValues(values);
        assertArrayEquals(new float[] { 10, 10, 10 }, values, 0f);
        // The first reading gives an amplitude of 0. A sign flip on all three axes is then
        // expected to give about 15.59 and count as shaking.
        assertEquals(0f, sensor.getAmplitude(), 0f);
        sensors().sendSensorEventToListeners(reading(-10, -10, -10));
        assertEquals(15.59f, sensor.getAmplitude(), 0.01f);
        assertTrue(sensor.isShaking());
        // A reading that matches the filtered gravity is still again.
        sensors().sendSensorEventToListeners(reading(-0.1f, -0.1f, -0.1f));
        assertFalse(sensor.isShaking());

        sensor.enable(false);
        assertFalse(sensors().hasListener(sensor));
        // Makes listener registration fail, so enable returns -1. It is reset in finally so that a
        // failed assert does not leave registration broken.
        sensors().setForceListenersToFail(true);
        try
        {
            assertEquals(-1, new AWAccelerometer().enable(true));
        }
        finally
        {
            sensors().setForceListenersToFail(false);
        }
    }

    @Test
    public void analytics()
    {
        controller.start();
        // start begins a session with the key read from the manifest meta-data.
        assertTrue(logged("FlurryAgent", "session started with key PLACEHOLDER_FLURRY_KEY"));
        AWFlurry.reportEvent("level_done");
        AWFlurry.reportEvent("timed", true);
        AWFlurry.setEventDetail("words", "12");
        AWFlurry.reportEventWithDetails("found");
        // The detail for "words" replaces the earlier value, so the second event logs 3, not 12.
        AWFlurry.setEventDetail("words", "3");
        AWFlurry.reportEventWithDetails("found_timed", true);
        AWFlurry.reportError("onError", "AWStatusType -3");
        assertTrue(logged("FlurryAgent", "event level_done"));
        assertTrue(logged("FlurryAgent", "event timed (timed)"));
        assertTrue(logged("FlurryAgent", "event found {words=12}"));
        assertTrue(logged("FlurryAgent", "event found_timed {words=3} (timed)"));
        // Errors are logged as the id, a colon, the message, another colon, then the message
        // again.
        assertTrue(logged("FlurryAgent", "error onError:AWStatusType -3: AWStatusType -3"));

        controller.stop();
        assertTrue(logged("FlurryAgent", "session ended with key PLACEHOLDER_FLURRY_KEY"));
        AWFlurry.reportEvent("after_the_end");
        // Once the session has ended, events are dropped and not logged.
        assertFalse(logged("FlurryAgent", "after_the_end"));

        // A manifest without meta-data starts no session.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
        controller.restart();
        AWFlurry.reportEvent("without_a_key");
        assertFalse(logged("FlurryAgent", "without_a_key"));
    }

    @Test
    public void statusCodes()
    {
        StatusCode status = new StatusCode();
        // -23 maps to one text for two status names. Codes not in the table, such as -19 and -101,
        // get the fallback text.
        int[] codes = { 0, 1, -11, -15, -23, -50, -100, -19, -101 };
        String[] names = { "AWSTATUS_OK", "AWSTATUS_HANDLED", "AWSTATUS_QUIT", "AWSTATUS_EXPIRED", "AWSTATUS_REGNOTBETA or AWSTATUS_REGNOTRETAIL",
                "AWSTATUS_BADREFERENCE", "AWSTATUS_APPBASE", "unkown error", "unkown error" };
        for (int i = 0; i < codes.length; i++)
        {
            status.code = codes[i];
            assertEquals(names[i], status.toString());
        }
        assertTrue(StatusCode.isError(StatusCode.AWSTATUS_ERROR));
        assertFalse(StatusCode.isError(StatusCode.AWSTATUS_OK));
        assertFalse(StatusCode.isError(StatusCode.AWSTATUS_IGNORED));
    }

    /**
     * Registers a handler so that intent resolution in the package manager finds it. The package
     * name is set on both the activity and its application info.
     */
    private void answer(Intent intent, String packageName, String activityName)
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = activityName;
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
