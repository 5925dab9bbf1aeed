/*
 * Builds and attaches the game view when the startup message arrives, and runs on the thread that
 * owns this handler. The GameView is created once and reused, is added to rootView only while it
 * has no parent, and sits behind defaultView, which shows "Loading". Any existing timer is
 * cancelled before setTimer is called.
 */
package com.drarolix.ctl;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarolix.ctl.util.AWTools;

/**
 * Handler class for receiving asynchronous messages
 */
final class StartupHandler extends Handler
{
    AWApplication application;
    View rootView;

    public StartupHandler(AWApplication i_app, View i_rootView)
    {
        application = i_app;
        rootView = i_rootView;
    }

    public final void handleMessage(final Message msg)
    {
        if(application.exiting == false)
        {
            AWTools.trace(7, "AWStartupHandler Thread name" + Thread.currentThread().getName() + " id = " + Thread.currentThread().getId());

            // Reused across messages, so a second message does not create a second surface.
            if (application.gameView == null)
            {
                application.gameView = new GameView(application.getApplication());
                application.gameView.setContentDescription("Game View");
                application.gameView.setTag("Game View");
            }

            // A view attached by an earlier message keeps its place and layout.
            if (application.gameView.getParent() == null)
            {
                // rootView must be a ViewGroup, because it is cast to one to add the view.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                application.gameView.setLayoutParams(params);

                ((ViewGroup)rootView).addView(application.gameView);
            }
            ((ViewGroup)rootView).bringChildToFront(application.defaultView);
            application.defaultView.setMessages("Loading","");

            // Cancelling first keeps the old timer from running alongside the one setTimer
            // creates.
            if(application.timer != null)
            {
                application.timer.cancel();
                application.timer = null;
            }

            application.setTimer(5);
            AWTools.trace(7, "added AWNDKView");
        }
    }
}
