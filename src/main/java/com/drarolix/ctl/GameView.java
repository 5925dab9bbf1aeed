/*
 * Renders the game through an OpenGL surface and forwards key and touch input to AWNDKLib on the
 * GL thread. Key presses become single characters posted with queueEvent. Touches arrive from a
 * TouchDispatcher listener and are buffered in touchEvents, which is locked on itself by both the
 * producer and flushTouchEvents. The buffer is emptied when an up event arrives, or whenever
 * another caller such as the game timer calls flushTouchEvents from inside a queued GL event.
 */
package com.drarolix.ctl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.input.touch.events.TouchDispatcher;

import java.util.Vector;

/**
 * A view container where the game is rendered.
 */
public final class GameView extends GLSurfaceView
{
    /// Renderer for GLSurfaceView
    private AWRenderer renderer = null;

    /**
     * A queued touch event waiting to be sent to the game
     */
    final class TouchEvent
    {
        /**
         * Holds the MotionEvent action code; onTouch compares it against ACTION_MOVE and
         * ACTION_UP.
         */
        int type;
        int x;
        int y;
        int pointerId;
    };

    /**
     * An untyped Vector of TouchEvent objects, in arrival order. Every read and write holds its
     * monitor, because onTouch adds to it while flushTouchEvents drains it from the GL thread.
     */
    private Vector touchEvents = new Vector();

    /**
     * Static, so each new GameView replaces it, and onTouchEvent on any instance then feeds the
     * listener, and so the touch buffer, of the most recently constructed view.
     */
    private static TouchDispatcher eventDispatcher;

    /**
     * Creates the view and its renderer
     */
    public GameView(final Context i_context)
	{
		super(i_context);

	    // Pick an EGLConfig with RGB565 color, no alpha, 16-bit depth, no stencil.

        this.setEGLConfigChooser(5, 6, 5, 0 /*alpha*/, 16 /*depth*/, 0/*stencil*/);

	    // Set the renderer responsible for frame rendering
	    renderer = new AWRenderer(this);
	    // GLSurfaceView requires the config chooser before setRenderer and a render mode only
	    // after it, so these calls must keep this order.
	    setRenderer(renderer);

        // Only render when requested, on API level 5 and above
        if(Build.VERSION.SDK_INT >= 5)
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// Focus is needed for onKeyDown and the other key callbacks to reach this view.
		setFocusable(true);
		setFocusableInTouchMode(true);

		eventDispatcher = TouchDispatcher.create(new GameViewTouchListener());
	}

	/**
	 * Posts the character to the GL thread so that AWNDKLib receives key input on the same thread
	 * as rendering and the timer.
	 */
	private void sendKeyEvent(final char keyCharacter)
	{
		queueEvent(new Runnable()
		{
			@Override
			public final void run()
			{
				AWNDKLib.onKeyEvent(keyCharacter);
			}
		});
	}

    public final class GameViewTouchListener implements TouchDispatcher.Listener
    {
        @Override
        public final void onTouch(int type, int x, int y, int pointerId)
        {
            synchronized(touchEvents)
            {
                // Only the newest entry is examined, so coalescing needs the moves to be adjacent.
                // For example, MOVE p0 then MOVE p0 leaves one entry with the latest coordinates,
                // while MOVE p0, MOVE p1, MOVE p0 leaves three entries.
                if(!touchEvents.isEmpty())
                {
                    Object tempEvent = touchEvents.lastElement();
                    // don't cue up sequential touch moves for the same pointer id... only consume the last one
                    if((tempEvent instanceof TouchEvent)
                            && (type == MotionEvent.ACTION_MOVE)
                            && (((TouchEvent)tempEvent).type == MotionEvent.ACTION_MOVE)
                            && (((TouchEvent)tempEvent).pointerId == pointerId))
                    {
                        ((TouchEvent)tempEvent).x = x;
                        ((TouchEvent)tempEvent).y = y;
                        // The existing entry was updated in place, so no new entry is added.
                        return;
                    }
                }

                TouchEvent touch = new TouchEvent();
                touch.type = type;
                touch.x = x;
                touch.y = y;
                touch.pointerId = pointerId;
                touchEvents.add(touch);

                // flush on up events
                if(type == MotionEvent.ACTION_UP)
                {
                    // An up event gets its own flush on the GL thread so a release is not held
                    // until the next timer tick. Any events added before that runnable runs go out
                    // with it.
                    queueEvent(new Runnable()
                    {
                        public final void run()
                        {
                            flushTouchEvents();
                        }
                    });
                }
            }
        }
    };

    /**
     * Must run on the GL thread, because it calls into AWNDKLib. Events are delivered in buffer
     * order and then cleared. The lock is held for the native calls, so onTouch waits until the
     * flush has finished.
     */
    public final void flushTouchEvents()
    {
        // Send all queued touch events to the game
        synchronized(touchEvents)
        {
            int numEvents = touchEvents.size();
            for(int i=0; i< numEvents;i++)
            {
                Object tempEvent = touchEvents.elementAt(i);
                if (tempEvent instanceof TouchEvent)
                    AWNDKLib.onTouchEvent(((TouchEvent)tempEvent).type,((TouchEvent)tempEvent).x,((TouchEvent)tempEvent).y, ((TouchEvent)tempEvent).pointerId);
            }

            touchEvents.clear();
        }
    }

    public final AWRenderer getRenderer()
    {
        return renderer;
    }

	/**
	 * The listed system keys go to the default handling. Every other key is consumed and
	 * forwarded. A key with no Unicode character is forwarded as char 0 unless the inner switch
	 * replaces it, for example DEL becomes a backspace.
	 */
	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean handled = true;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_CALL:
			case KeyEvent.KEYCODE_ENDCALL:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_CAMERA:
				handled = super.onKeyDown(keyCode, event);
				break;
			default:
			{
				// Send a key event through to the game for processing
				char keyCharacter = (char) event.getUnicodeChar();

				// These keys are given fixed character codes in place of their Unicode value.
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_MENU:
						keyCharacter = '\u0105';
						break;
					case KeyEvent.KEYCODE_DEL:
						keyCharacter = '\b';
						break;
					case KeyEvent.KEYCODE_DPAD_CENTER:
						keyCharacter = '\r';
						break;
					case KeyEvent.KEYCODE_BACK:
						keyCharacter = '\u001b';
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						keyCharacter = '\uff42';
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						keyCharacter = '\uff45';
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						keyCharacter = '\uff44';
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						keyCharacter = '\uff43';
						break;
				}

				sendKeyEvent(keyCharacter);
				break;
			}
		}

		return handled;
	}

	/**
	 * Only BACK and MENU key-ups are consumed. The other listed cases fall through to default and
	 * go to the superclass like any other key.
	 */
	@Override
	public final boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		boolean handled = false;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
				handled = true;
				break;
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			default:
				break;
		}

		return handled ? handled : super.onKeyUp(keyCode, event);
	}

	/**
	 * Each character of a multi-character event is posted separately. A null or empty string
	 * leaves handled false, so the superclass gets the event.
	 */
	@Override
	public final boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event)
	{
		boolean handled = false;
		// Handle text input separately
		if (event != null)
		{
			if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			{
				String str = event.getCharacters();
				if (str != null)
				{
					int length = str.length();

					for (int i = 0; i < length; ++i)
					{
						sendKeyEvent(str.charAt(i));
						handled = true;
					}
				}
			}
		}

		return handled ? handled : super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public final boolean onKeyPreIme(final int keyCode, final KeyEvent event)
	{
		return super.onKeyPreIme(keyCode, event);
	}


	/**
	 * Every motion event is consumed. The dispatcher turns it into onTouch calls on the listener.
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent event)
	{
        eventDispatcher.dispatch(event);
	    return true;
	}	
};
