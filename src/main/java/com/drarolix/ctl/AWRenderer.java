/*
 * Bridges the GLSurfaceView render loop to the native engine, coordinating through flags on the
 * AWApplication activity. onSurfaceChanged queues native init, resize or glInit onto the GL
 * thread. Each queued task clears resumed and calls eglSwapBuffers, which marks a render as
 * requested and asks the view to redraw. onDrawFrame paints only while the activity is neither
 * paused nor resuming. onSurfaceCreated can lock the screen orientation for one renderer, and the
 * resume path in onSurfaceChanged releases that lock.
 */
package com.drarolix.ctl;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;

import com.drarolix.ctl.util.AWTools;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AWRenderer implements GLSurfaceView.Renderer
{
    GameView                surfaceView;

    int                     width       = 0;
    int                     height      = 0;

    /**
     * Most recently constructed renderer. The static eglSwapBuffers goes through it, so a renderer
     * must exist before that call.
     */
    static AWRenderer       current;

    public AWRenderer (GameView surfaceView)
    {
        super ();
        this.surfaceView = surfaceView;
        current = this;
    }

    @Override
    public void onDrawFrame (GL10 gl)
    {
        // While resumed is still true the frame is skipped, so nothing is painted until a queued
        // task has run init, resize or glInit and cleared it. onPaint runs while holding the
        // surfaceView monitor.
        if (!((AWApplication) AWTools.getActivity ()).paused && !((AWApplication) AWTools.getActivity ()).resumed)
        {
            synchronized (surfaceView)
            {
                AWNDKLib.onPaint ();
                ((AWApplication) AWTools.getActivity ()).renderRequested = false;
            }
        }
    }

    /**
     * Sets renderRequested before requestRender, so the flag is already true when onDrawFrame runs
     * and clears it after painting.
     */
    public static void eglSwapBuffers ()
    {
        ((AWApplication) AWTools.getActivity ()).renderRequested = true;
        current.surfaceView.requestRender ();
    }

    @Override
    public void onSurfaceChanged (GL10 gl, int width, int height)
    {
        // Enters when the surface is new or its size differs from the stored one; an unchanged
        // size only acts if the activity is resuming.
        if (!((AWApplication) AWTools.getActivity ()).surfaceInitialised || (width != this.width || height != this.height))
        {
            if (!((AWApplication) AWTools.getActivity ()).surfaceInitialised)
            {
                this.width = width;
                this.height = height;
                // Native init runs through queueEvent on the GL thread, where the context is
                // current. surfaceInitialised is set right away, so a later callback takes the
                // resize or resume branch.
                surfaceView.queueEvent (new Runnable ()
                {
                    @Override
                    public void run ()
                    {
                        AWNDKLib.init (AWRenderer.this.width, AWRenderer.this.height);
                        ((AWApplication) AWTools.getActivity ()).resumed = false;
                        eglSwapBuffers ();
                        AWTools.trace (8, "AWRenderer.onSurfaceChanged AWNDKLib.init resume = false");
                    }
                });
                ((AWApplication) AWTools.getActivity ()).surfaceInitialised = true;
            }
            else if (AWApplication.isRotationAllowed ())
            {
                // Resizes only when both dimensions change. For example, 800x480 to 480x800 queues
                // a resize, while 800x480 to 800x440 is ignored and the stored size stays 800x480.
                if (width != this.width && height != this.height)
                {
                    this.width = width;
                    this.height = height;
                    surfaceView.queueEvent (new Runnable ()
                    {
                        @Override
                        public void run ()
                        {
                            AWNDKLib.resize (AWRenderer.this.width, AWRenderer.this.height);
                            ((AWApplication) AWTools.getActivity ()).resumed = false;
                            eglSwapBuffers ();
                            AWTools.trace (8, "AWRenderer.onSurfaceChanged AWNDKLib.resize resume = false");
                        }
                    });
                }
            }
        }
        else if (((AWApplication) AWTools.getActivity ()).resumed)
        {
            // Same surface size while resuming: restore the GL state and wake the native side
            surfaceView.queueEvent (new Runnable ()
            {
                @Override
                public void run ()
                {
                    AWNDKLib.glInit ();
                    ((AWApplication) AWTools.getActivity ()).resumed = false;
                    eglSwapBuffers ();
                    AWTools.trace (8, "AWRenderer.onSurfaceChanged AWNDKLib.glInit resume = false");
                }
            });
            // Undoes the lock set in onSurfaceCreated by allowing rotation again and letting the
            // system choose the orientation.
            if (AWApplication.isOrientationLocked ())
            {
                AWApplication.setRotationAllowed (true);
                AWTools.getActivity ().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // Queued after glInit, so the GL thread restores its state before the native side
            // receives onPowerEvent(true).
            surfaceView.queueEvent (new Runnable ()
            {
                @Override
                public void run ()
                {
                    AWNDKLib.onPowerEvent (true);
                    ((AWApplication) AWTools.getActivity ()).resumed = false;
                    eglSwapBuffers ();
                    AWTools.trace (8, "AWRenderer.onSurfaceChanged onPowerEvent resume = false");
                }
            });
        }
    }

    @Override
    public void onSurfaceCreated (GL10 gl, EGLConfig config)
    {
        // Padding with spaces lets the space-delimited contains checks match the first and last
        // extension names as whole tokens.
        String extensions = " " + gl.glGetString (GL10.GL_EXTENSIONS) + " ";
        String version = gl.glGetString (GL10.GL_VERSION);
        String renderer = gl.glGetString (GL10.GL_RENDERER);
        boolean isSoftwareRenderer = renderer.contains ("PixelFlinger");
        boolean isVersion10 = version.contains (" 1.0");
        boolean hasOESDrawTexture = extensions.contains (" GL_OES_draw_texture ");
        boolean hasOESPointSprite = extensions.contains (" GL_OES_point_sprite ");
        String[] glExtensions = extensions.split ("\\s");

        if (AWApplication.isRotationAllowed ())
        {
            // Lock the current orientation on PowerVR SGX 530 devices
            if (renderer.contains ("PowerVR SGX 530"))
            {
                // An orientation other than portrait or landscape leaves savedOrientation at its
                // previous value.
                switch (AWTools.getActivity ().getResources ().getConfiguration ().orientation)
                {
                case Configuration.ORIENTATION_PORTRAIT:
                    AWApplication.savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    AWApplication.savedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                default:
                    break;
                }
                AWApplication.setRotationAllowed (false);
                AWApplication.orientationLocked = true;
                AWTools.getActivity ().setRequestedOrientation (AWApplication.savedOrientation);
            }
        }
    }

    public final int getWidth ()
    {
        return width;
    }

    public final int getHeight ()
    {
        return height;
    }
}
