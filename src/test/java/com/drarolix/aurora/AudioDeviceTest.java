/*
 * Drives the audio device class directly against Robolectric's AudioTrack, with an NDKMain
 * activity created so the engine side is in place. The first test walks the device through enable
 * before start, start, play, pause, play again and stop, checking the track's state, the worker
 * thread and the frame counter at each step. The second test swaps in a track that stalls the
 * audio thread inside its play-state check, to show that stop() and a write already under way do
 * not wait on each other forever.
 */
package com.drarolix.aurora;

import static com.drarolix.ctl.GameHarness.*;
import static org.junit.Assert.*;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.drarolix.wordsearchtg.NDKMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The audio device that the engine drives. */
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
        // Enabling before start() has run no audio loop, so the engine log holds no sample request
        // yet.
        assertEquals(0, engineCount("audioFunc(2048 samples)"));
        device.start(22050, 2);
        assertEquals(22050, device.audioTrack.getSampleRate());
        assertEquals(2, device.audioTrack.getChannelCount());

        device.enable(true);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, device.audioTrack.getPlayState());
        // Waits until at least 3 * 1024 = 3072 frames have gone through the track, so the loop has
        // written more than once before it is paused.
        idleUntil("the engine's audio writes", () -> device.writtenFrames >= 3 * 1024);
        device.enable(false);
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, device.audioTrack.getPlayState());
        // Disabling pauses the track and also drops the worker thread reference.
        assertNull(device.audioThread);
        int written = device.writtenFrames;
        // A direct write while disabled must leave the frame count unchanged.
        device.write();
        assertEquals(written, device.writtenFrames);

        device.enable(true);
        idleUntil("the audio loop again", () -> device.writtenFrames > written);
        device.stop();
        assertNull(device.audioTrack);
        assertNull(device.audioThread);
        // The count of 2 matches the two enable(true) periods that ran the loop.
        assertEquals(2, engineCount("audioFunc(2048 samples)"));

        // A stopped device plays again at the first enable after a new start.
        device.start(22050, 2);
        device.enable(true);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, device.audioTrack.getPlayState());
        device.stop();
    }

    @Test
    public void stopEndsALoopWhoseWriteWaitsForTheLock() throws Exception
    {
        final AuAndroidAudioDevice device = new AuAndroidAudioDevice();
        device.start(22050, 2);
        final CountDownLatch checked = new CountDownLatch(1);
        final CountDownLatch stopping = new CountDownLatch(1);
        // The track is replaced after start() so the loop that enable(true) starts uses this
        // subclass; its rate and stereo format match the start(22050, 2) call.
        device.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 8192, AudioTrack.MODE_STREAM)
        {
            @Override
            public int getPlayState()
            {
                // The loop's first write passes its unlocked check, then reaches the lock only
                // once stop() has started.
                int state = super.getPlayState();
                // Only the first call from the loop thread stalls; later calls, and calls from
                // other threads, pass straight through because checked is already at zero.
                if (Thread.currentThread().getName().equals("AuroraThread") && checked.getCount() > 0)
                {
                    checked.countDown();
                    try { stopping.await(); } catch (InterruptedException e) { }
                }
                return state;
            }
        };
        device.enable(true);
        // Waits up to 5 seconds until the loop is parked inside getPlayState.
        assertTrue(checked.await(5, TimeUnit.SECONDS));
        Thread stopper = new Thread(device::stop);
        // Daemon, so a stopper stuck in stop() cannot keep the test JVM alive.
        stopper.setDaemon(true);
        stopper.start();
        // Gives stop() 200 ms to begin before the loop is released toward the lock.
        Thread.sleep(200);
        stopping.countDown();
        stopper.join(5000);
        // If stop() and the released write waited on each other, the stopper would still be alive
        // after the 5 second join.
        assertFalse("stop() and the loop's write wait for each other", stopper.isAlive());
        assertNull(device.audioTrack);
    }
}
