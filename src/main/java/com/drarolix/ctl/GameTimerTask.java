package com.drarolix.ctl;

import com.drarolix.ctl.util.AWTools;
import com.drarolix.ctl.util.StatusCode;

import java.util.TimerTask;

/**
 * Handles timer execution
 */

final class GameTimerTask extends TimerTask
{
    AWApplication application;
    GameView gameView;

    public GameTimerTask(AWApplication i_app, GameView i_gameView)
    {
        application = i_app;
        gameView = i_gameView;
    }

    public final void run()
    {
        // Renames the timer thread on every tick; harmless, and it labels traces.
        Thread.currentThread().setName("AWTimeTask Thread");

        if(application.exiting == false)
        {
            if(application.appStarted == false)
            {
                // The pre-start phase either launches the game once or polls for orientation while
                // suspended.
                if((application.startPending == true) && (gameView != null))
                {
                    if(application.restoreMode == false)
                    {
                        // Trigger gameplay to start after a short delay if the game (not a dialog) has just started.
                        // Posted through the main thread's handler: a view not yet attached would keep it
                        // in a queue that a post from this thread can lose.
                        application.startupHandler.postDelayed(new Runnable()
                        {
                            public final void run()
                            {
                                gameView.queueEvent(new Runnable()
                                {
                                    public final void run()
                                    {
                                        final int startError = AWNDKLib.startApp();

                                        if(StatusCode.isError(startError) == true)
                                        {
                                            if(startError == -15)
                                                AWTools.errorAlert("This application is beta and has now expired");
                                            else
                                                AWApplication.onError(startError);
                                        }
                                        else
                                        {
                                            application.appStarted = true;
                                        }
                                    }
                                });
                            }
                        }, 100);
                    
                        // Cleared right away so later ticks do not schedule startApp a second time
                        // while the delayed start is still pending.
                        application.startPending = false;
                    }
                    else if(application.accelerometerEnabled == true)
                    {
                        AWTools.trace(7, "wait for accelerometer");
                        
                        // If the accelerometer is still running, check the level very slowly until the person has their phone the right way up
                        // We should have this before the game starts
                        if((AWApplication.m_accelerometer != null) && AWApplication.m_accelerometer.isReady() == true)
                        {
                            // Get the acceleration data
                            float[] accelData = new float[3];
                            AWApplication.m_accelerometer.getValues(accelData);
                            
                            // If the phone is 'the tall way up' then turn off the accelerometer
                            if(accelData[1] <= -7)
                            {
                                // The game has started, so put up an alert to ask the user to turn the phone round
                                application.runOnUiThread(new Runnable()
                                {
                                    public final void run()
                                    {
                                        application.showDialog(7);
                                    }
                                });
                            }
                            else
                                application.restoreMode = false;
                            
                            // Only one reading is taken; after it the accelerometer is turned off
                            // and released.
                            application.accelerometerEnabled = false;
                            
                            // We no longer need this
                            if(AWApplication.m_accelerometer != null)
                            {
                                AWApplication.m_accelerometer.enable(false);
                                AWApplication.m_accelerometer = null;
                            }
                        }
                        else
                        {
                            // After 100 ticks, stop waiting for the accelerometer
                            long timeNow = AWTools.elapsedTicks();
                            
                            // Measured in AWTools.elapsedTicks units from startTicks; after 100
                            // ticks the game starts anyway.
                            if((timeNow - application.startTicks) >= 100)
                            {
                                AWTools.trace(9, "gave up waiting for accelerometer");
                                
                                application.accelerometerEnabled = false;
                                application.restoreMode = false;
                                
                                // We no longer need this
                                if(AWApplication.m_accelerometer != null)
                                {
                            		AWApplication.m_accelerometer.enable(false);
                            		AWApplication.m_accelerometer = null;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                try
                {
                    if(gameView != null)
                    {
                        // Run the timer function in the GL thread
                        gameView.queueEvent(new Runnable()
                        {
                            public final void run()
                            {
                                // Lock the game view object to ensure atomic operations
                            	synchronized(gameView)
                            	{
                            		// If the application has finished jump out now
                            		if(application.exiting == false)
                            		{
                            			// Send all touches through to the game now so they can be processed
                            			gameView.flushTouchEvents();
                            			
					                    final int timerError = AWNDKLib.runTimer();

					                    // A timer result of AWSTATUS_QUIT means the game is to finish
					                    if((timerError == StatusCode.AWSTATUS_QUIT) && (application.exiting == false))
					                    {
					                        // Setting finished first stops further ticks and
					                        // queued work from calling into the game.
					                        application.exiting = true;
				
					                        // onStop is queued rather than called, so it runs
					                        // after this runnable on the GL thread.
					                        gameView.queueEvent(new Runnable()
					                        {
					                            public final void run()
					                            {
					                                AWNDKLib.onStop();
					                            }
					                        });
				
					                        application.finish();
					                    }
				                    }
                            	}
                            }
                        });
                    }
                }
                catch(Exception e)
                {
                    String error = "AWTimerTask.run caught exception: " + e.toString();
                    AWTools.trace(10, error);
                    e.printStackTrace();

                    if(application != null)
                        application.finish();

                    // Any exception ends the app and stops this task. Only exceptions thrown while
                    // queueing are caught here, not those thrown on the GL thread.
                    this.cancel();
                }
            }
        }
    }
}
