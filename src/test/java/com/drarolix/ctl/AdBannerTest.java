/*
 * Exercises each ad banner provider class inside a game, reading back both what it sent to the
 * engine, through the engine log, and what it placed in the main layout, found by view tag. The
 * banner tests share one order: set an ID or URL, ask for the banner, wait for the last engine
 * call expected, then check the container, timer and sizes, and close it. Two size tests run
 * createAdView under several screen qualifiers and compare the chosen banner size. The helpers
 * strip the provider prefix from engine lines, follow a banner tap into the web view activity, and
 * tell whether a Timer has been cancelled.
 */
package com.drarolix.ctl;

import static com.drarolix.ctl.GameHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarolix.ctl.util.AWWebViewActivity;
import com.drarolix.wordsearchtg.NDKMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** The ad banners shown over the game. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest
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
    }

    @Test
    public void adMobBanner()
    {
        controller = startGame();
        AWAdMobActivity.setSiteID("admob-site");
        AWAdMobActivity.setAdBannerVisible(true);
        // The visible(false) call is the last of the three the engine receives, so waiting for it
        // means the list checked next is complete.
        idleUntilEngine("AWAdMobActivity.nativeAdVisible(false)");
        // The banner reports visible, then failed, then hidden; its container stays in the layout
        // but GONE.
        assertEquals(Arrays.asList("nativeAdVisible(true)", "nativeAdFailed()", "nativeAdVisible(false)"), adCalls("AWAdMobActivity"));
        View container = AWApplication.getMainLayout().findViewWithTag("AdMob.AdvertContainerGroup");
        assertEquals(View.GONE, container.getVisibility());

        // Position 1 shows the container again and pins it to the parent's bottom, as the layout
        // rule checked below shows.
        AWAdMobActivity.setAdBannerPosition(1);
        idle(100);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) container.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertTrue(AWAdMobActivity.getAdBannerVisible());
        assertEquals(50, AWAdMobActivity.getAdBannerHeight());

        // Closing removes the container from the layout and drops the reported height from 50 to
        // 0.
        AWAdMobActivity.setCloseAdView();
        idle(50);
        assertNull(AWApplication.getMainLayout().findViewWithTag("AdMob.AdvertContainerGroup"));
        assertFalse(AWAdMobActivity.getAdBannerVisible());
        assertEquals(0, AWAdMobActivity.getAdBannerHeight());
    }

    @Test
    public void amazonBanner()
    {
        controller = startGame();
        AWAdProvider_Amazon.setAppID("amazon-key");
        AWAdProvider_Amazon.setAdBannerVisible(true);
        idleUntilEngine("AWAdProvider_Amazon.nativeAdVisible(false)");
        assertEquals(Arrays.asList("nativeAdVisible(true)", "nativeAdFailed()", "nativeAdVisible(false)"), adCalls("AWAdProvider_Amazon"));
        View container = AWApplication.getMainLayout().findViewWithTag("Amazon.AdvertContainerGroup");
        assertEquals(View.GONE, container.getVisibility());
        // After the failure the provider's timer is cancelled; showing the banner again gives it a
        // live timer, and closing cancels it once more.
        assertTrue(cancelled(AWAdProvider_Amazon.timer));
        assertEquals(320, AWAdProvider_Amazon.adWidth);
        assertEquals(50, AWAdProvider_Amazon.adHeight);

        AWAdProvider_Amazon.setAdBannerPosition(0);
        idle(50);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertFalse(cancelled(AWAdProvider_Amazon.timer));

        AWAdProvider_Amazon.setCloseAdView();
        idle(50);
        assertNull(AWApplication.getMainLayout().findViewWithTag("Amazon.AdvertContainerGroup"));
        assertTrue(cancelled(AWAdProvider_Amazon.timer));
    }

    @Test
    public void amazonAdSizeFollowsTheShorterScreenSide()
    {
        controller = Robolectric.buildActivity(NDKMain.class).create();
        AWAdProvider_Amazon.setAppID("amazon-key");
        // Each screen uses two entries of sizes, width at 2 * i and height at 2 * i + 1; for i =
        // 3, the landscape 1280 by 800 screen, that is sizes[6] by sizes[7], "800x90", matching
        // its 800 dp shorter side rather than its 1280 dp width.
        String[] screens = { "w479dp-h800dp", "w480dp-h800dp", "w720dp-h1280dp", "w1280dp-h800dp-land", "w1600dp-h2560dp" };
        int[] sizes = { 320, 50, 480, 80, 720, 100, 800, 90, 1600, 200 };
        for (int i = 0; i < screens.length; i++)
        {
            RuntimeEnvironment.setQualifiers(screens[i]);
            AWAdProvider_Amazon.createAdView();
            // The screen qualifier is the failure message, so a wrong row is easy to find.
            assertEquals(screens[i], sizes[2 * i] + "x" + sizes[2 * i + 1], AWAdProvider_Amazon.adWidth + "x" + AWAdProvider_Amazon.adHeight);
        }
    }

    @Test
    public void mdotMBanner()
    {
        controller = startGame();
        AWAdProvider_MdotM.setAppID("mdotm-app");
        AWAdProvider_MdotM.setAdBannerVisible(true);
        idleUntilEngine("AWAdProvider_MdotM.nativeAdVisible(false)");
        // This provider reports the failure before visible, then removes the banner entirely: no
        // ad view, no container, height 0.
        assertEquals(Arrays.asList("nativeAdFailed()", "nativeAdVisible(true)", "nativeAdVisible(false)"), adCalls("AWAdProvider_MdotM"));
        assertNull(AWAdProvider_MdotM.adView);
        assertNull(AWApplication.getMainLayout().findViewWithTag("MdotM.AdvertContainerGroup"));
        assertFalse(AWAdProvider_MdotM.getAdBannerVisible());
        assertEquals(0, AWAdProvider_MdotM.getAdBannerHeight());
    }

    @Test
    public void mdotMAdSizeFollowsTheShorterScreenSide()
    {
        controller = Robolectric.buildActivity(NDKMain.class).create();
        AWAdProvider_MdotM.setAppID("mdotm-app");
        // The three widths sit at and just around 768 dp, each with its own expected size
        // constant.
        String[] screens = { "w640dp-h1000dp", "w768dp-h1000dp", "w769dp-h1000dp" };
        String[] sizes = { com.a.a.h.a.b, com.a.a.h.a.f, com.a.a.h.a.g };
        for (int i = 0; i < screens.length; i++)
        {
            RuntimeEnvironment.setQualifiers(screens[i]);
            AWAdProvider_MdotM.createAdView();
            assertEquals(screens[i], sizes[i], AWAdProvider_MdotM.adSize);
        }
    }

    @Test
    public void houseBanner()
    {
        controller = startGame();
        AWAdProvider_Fallback.setURL("http://promo.example/game");
        AWAdProvider_Fallback.setAdBannerVisible(true);
        // This banner does not go through a failure, so waiting for visible(true) is enough, and
        // its timer keeps running.
        idleUntilEngine("AWAdProvider_Fallback.nativeAdVisible(true)");
        View container = AWApplication.getMainLayout().findViewWithTag("Fallback.AdvertContainerGroup");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertNotNull(((ImageView) container.findViewWithTag("Fallback.AdvertView")).getDrawable());
        assertFalse(cancelled(AWAdProvider_Fallback.timer));

        container.performClick();
        assertEquals("http://promo.example/game", openedPage());
        // With no URL set, a tap opens a fixed default page instead.
        AWAdProvider_Fallback.setURL(null);
        container.performClick();
        assertEquals("https://www.gamestudio.example", openedPage());

        AWAdProvider_Fallback.setAdBannerVisible(false);
        idleUntilEngine("AWAdProvider_Fallback.nativeAdVisible(false)");
        // Hiding tells the engine at once, but the container stays VISIBLE while its fade runs, so
        // the fade itself is checked.
        assertEquals(View.VISIBLE, container.getVisibility());
        Transformation end = new Transformation();
        Animation fade = container.getAnimation();
        // The animation must be initialised before getTransformation; the sizes do not affect
        // alpha.
        fade.initialize(1, 1, 1, 1);
        // Evaluates the fade 1 ms after its end, where alpha must have reached 0.
        fade.getTransformation(fade.getStartTime() + fade.getDuration() + 1, end);
        assertEquals(0f, end.getAlpha(), 0.001f);
    }

    /** The page that the web view started by the last tap loads. */
    private String openedPage()
    {
        // Lets the tap's handler run, then takes the next started intent; each call consumes one
        // intent, so two taps need two calls in order.
        idle(50);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AWWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the web activity through create, start and resume so its WebView has loaded
        // the page; close() destroys it afterwards.
        ActivityController<AWWebViewActivity> web = Robolectric.buildActivity(AWWebViewActivity.class, intent).setup();
        WebView view = (WebView) ((ViewGroup) web.get().findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(view).getLastLoadedUrl();
        web.close();
        return url;
    }

    /** The engine calls of one provider, in order, without the provider's name. */
    private static List<String> adCalls(String provider)
    {
        List<String> calls = new ArrayList<String>();
        // For example, with provider "AWAdProvider_Fallback", the line
        // "AWAdProvider_Fallback.nativeAdVisible(true)" becomes "nativeAdVisible(true)"; lines of
        // other providers are dropped.
        for (String line : engine())
            if (line.startsWith(provider + "."))
                calls.add(line.substring(provider.length() + 1));
        return calls;
    }

    private static boolean cancelled(Timer timer)
    {
        try
        {
            // Timer.schedule throws IllegalStateException once a timer is cancelled, so the
            // exception is the answer; the task is empty and an hour away so it has no effect
            // during the test.
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                }
            }, 3600000L);
            return false;
        }
        catch (IllegalStateException e)
        {
            return true;
        }
    }
}
