/*
 * Timer job that prepares startup work off the UI thread, then passes control to startupHandler.
 * Assets are unpacked and the audio device is created once. For a same-version run, restore mode
 * is set and a dialog is shown on the UI thread.
 */
package com.drarolix.ctl;

import android.view.View;

import com.drarolix.aurora.AuAndroidAudioDevice;
import com.drarolix.ctl.util.AWTools;

import java.util.TimerTask;

/**
* A structure used for startup tasks
*/
final class StartupTask extends TimerTask
{
    AWApplication application;
    View view;

    public StartupTask(AWApplication i_app, View i_view)
    {
        application = i_app;
        view = i_view;
    }

    /**
     * Performs task when startup timer occurs
     */    
    public final void run()
    {
        // The full unpack runs only when unpackAssets() reports false.
        if(!application.unpackAssets())
        {
            // Unpack any assets that are needed
            AWTools.unpackAllAssets();
        }

        if(application.audioDevice == null)
            application.audioDevice = new AuAndroidAudioDevice();

        if(application.sameVersionRun == true)
        {
            // With restoreMode set and accelerometerEnabled cleared, GameTimerTask neither starts
            // the game nor polls the accelerometer until restoreMode is cleared elsewhere.
            application.restoreMode = true;
            application.accelerometerEnabled = false;
            // hit the interrupt during gameplay
            application.runOnUiThread(new Runnable()
            {
                public final void run()
                {
                    application.showDialog(6);
                }
            });
        }
        // The handler message is skipped if the application began exiting during this work.
        if(application.exiting == false)
            application.startupHandler.sendEmptyMessage(0);
    }
}
