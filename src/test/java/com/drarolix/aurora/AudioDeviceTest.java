package com.drarolix.aurora;

import static com.drarolix.ctl.GameHarness.*;
import static org.junit.Assert.*;

import android.media.AudioTrack;

import com.drarolix.wordsearchtg.NDKMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The audio device that the engine drives (job 31 of JOBS.md). */
@RunWith(RobolectricTestRunner.class)
public class AudioDeviceTest
{
    private ActivityController<NDKMain> controller = Robolectric.buildActivity(NDKMain.class).create();

    @After
    public void tearDown()
    {
        close(controller);
    }

    @Test
    public void audio()
    {
        clearEngine();
        AuAndroidAudioDevice device = new AuAndroidAudioDevice();
        device.enable(true);
        assertEquals(0, engineCount("audioFunc(2048 samples)"));
        device.start(22050, 2);
        assertEquals(22050, device.audioTrack.getSampleRate());
        assertEquals(2, device.audioTrack.getChannelCount());

        device.enable(true);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, device.audioTrack.getPlayState());
        idleUntil("the engine's audio writes", () -> device.writtenFrames >= 3 * 1024);
        device.enable(false);
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, device.audioTrack.getPlayState());
        assertNull(device.audioThread);
        int written = device.writtenFrames;
        device.write();
        assertEquals(written, device.writtenFrames);

        device.enable(true);
        idleUntil("the audio loop again", () -> device.writtenFrames > written);
        device.stop();
        assertNull(device.audioTrack);
        assertNull(device.audioThread);
        assertEquals(2, engineCount("audioFunc(2048 samples)"));
    }
}
