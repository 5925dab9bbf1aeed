package com.drarolix.aurora;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.drarolix.ctl.util.AWTools;

/**
 * Bridges a native audio loop to an AudioTrack; the last constructed instance is published in
 * g_device.
 */
public final class AuAndroidAudioDevice
{
public		static	AuAndroidAudioDevice g_device;
	public	AudioTrack			audioTrack;
	boolean         playing = false;
	Thread  audioThread = null;
	boolean m_stopRequested = false;
	boolean throttled = false;

	public	static	short[]	audioBuffer;
	public			int		sampleRate;
	public			int		channels;
	
	int writtenFrames = 0;
	/**
	 * Runs on its own thread and is expected to return once m_stopRequested is set, since enable
	 * and stop join that thread.
	 */
	public final native void audioFunc(short[] data);

	public AuAndroidAudioDevice()
	{
		g_device = this;
	}	

	/**
	 * Starts or pauses playback; does nothing until start has created the track and the shared
	 * buffer.
	 */
	public final void enable(final boolean enable)
	{
	    if (audioTrack != null && audioBuffer != null) {
            if (enable && !playing) {
                try {
                    audioTrack.play();
                    // A thread left running from an earlier enable is reused, so a second play
                    // never starts a second native loop.
                    if ( audioThread == null ) {
                        m_stopRequested = false;
                        audioThread = new Thread (new Runnable() {
                            public void run() {
                                audioFunc (audioBuffer); }
                            }, "AuroraThread" );
                        audioThread.start();
                        AWTools.trace ( 7, "AuAndroidAudioDevice.enable(): thread started" );
                    }
                } catch ( IllegalStateException e ) {
                    e.printStackTrace();
                }
            }
            else if (!enable && playing) {
                try {
                    audioTrack.pause();
                    AWTools.trace ( 7, "AuAndroidAudioDevice.enable(): thread paused" );
                } catch ( IllegalStateException e ) {
                    e.printStackTrace();
                }

                AWTools.trace ( 7, "AuAndroidAudioDevice.enable(): setting stopRequested" );
                                // Must be set before the join, or the native loop would never end
                                // and join would block forever.
                                m_stopRequested = true;
				try
				{
				    AWTools.trace ( 7, "AuAndroidAudioDevice.enable(): joining thread" );
				    audioThread.join();
				}
				catch (InterruptedException e) {}
				catch (NullPointerException e) {}
				// Cleared so the next enable starts a fresh thread.
				audioThread = null;
            }
            // Taken from the track instead of the request, so a failed play or pause leaves
            // playing matching the device.
            playing = (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
	    }
	}

	/**
	 * Only 2 channels select stereo; any other count plays as mono.
	 */
	public final void start(final int sampleRate, final int channels)
	{
	    this.sampleRate = sampleRate;
	    this.channels = channels;
		m_stopRequested = false;
		int channelConfig = ( this.channels == 2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO );
		int minBufSize = AudioTrack.getMinBufferSize (sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT );
		// 2048 shorts per write, so 1024 frames in stereo or 2048 in mono.
		audioBuffer = new short[2048];
		AWTools.trace ( 8, "AUDIO MIN BUFFER =  " + minBufSize );
		// Throttle audio for devices that give us huge buffers
		if ( minBufSize >= 30000 )
			throttled = true;
		// The track buffer is the device minimum, so writes block once it is full.
		audioTrack = new AudioTrack (AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufSize, AudioTrack.MODE_STREAM );	    	
		writtenFrames = 0;
	}

	public final void stop()
	{

	    // Shares the lock with write, so the track is never nulled halfway through a write; the
	    // join runs without it, since a loop write may be waiting for it.
	    synchronized (this)	{

	        try {
	                if ( audioTrack != null )
	                {
        	            audioTrack.stop();
	                }
		    }
		    catch ( IllegalStateException e )
		    {
			    e.printStackTrace();
		    }

		    AWTools.trace ( 7, "AuAndroidAudioDevice.stop(): setting stopRequested" );
			m_stopRequested = true;
	    }

			try
			{
			    AWTools.trace ( 7, "AuAndroidAudioDevice.stop(): joining thread" );
				// A null thread throws NullPointerException here, which is swallowed when stop
				// runs without a started thread.
				audioThread.join();
			}
			catch (InterruptedException e) {}
			catch (NullPointerException e) {}
	    synchronized (this)	{
			if ( audioTrack != null )
				audioTrack.release();
			audioTrack = null;
			audioThread = null;
			playing = false;
	    }

	}

	// If things are shutting down, or not playing, don't write to audioTrack.
	public final void write()
	{
	    if ((!m_stopRequested) && (audioTrack != null) && (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING))
	    {
	        // Synchronized with stop(), which may release audioTrack.
	        synchronized (this) {
	            if (audioTrack != null) {
	                // For throttled devices, wait a little whenever writtenFrames runs too far
	                // ahead of playbackHeadPosition.
	                if (throttled && (audioTrack.getPlaybackHeadPosition() < writtenFrames - 8192))
	                {
	                    try { Thread.sleep (139L); }
	                    catch (Exception e) {};
	                }

	                // Just write out all available frames of audio this time round. Blocks as required by device.
	                audioTrack.write (audioBuffer, 0, audioBuffer.length);

	                // Keep track of how many frames we have written, for difference with playbackHeadPosition.
	                // Java has no unsigned data, so we're just ignoring any overflow here.
	                writtenFrames += audioBuffer.length / (channels == 2 ? 2 : 1);
	            }
	            else {
	                AWTools.trace ( 8, "AuAndroidAudioDevice.write(): null m_audioTrack" );
	            }
	        }
	    }
	}
}
