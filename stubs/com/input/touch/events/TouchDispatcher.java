/*
 * Replacement for the touch library com.input.touch.events, which is not served here: turns each
 * MotionEvent into one call per pointer concerned, with that pointer's own id and position.
 */
package com.input.touch.events;

import android.view.MotionEvent;

public final class TouchDispatcher
{
    public interface Listener
    {
        void onTouch(int type, int x, int y, int pointerId);
    }

    private final Listener listener;

    private TouchDispatcher(Listener listener)
    {
        this.listener = listener;
    }

    public static TouchDispatcher create(Listener listener)
    {
        return new TouchDispatcher(listener);
    }

    public void dispatch(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            send(MotionEvent.ACTION_DOWN, event, event.getActionIndex());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            send(MotionEvent.ACTION_UP, event, event.getActionIndex());
            break;
        case MotionEvent.ACTION_MOVE:
            for (int i = 0; i < event.getPointerCount(); i++)
                send(MotionEvent.ACTION_MOVE, event, i);
            break;
        case MotionEvent.ACTION_CANCEL:
            for (int i = 0; i < event.getPointerCount(); i++)
                send(MotionEvent.ACTION_UP, event, i);
            break;
        default:
            break;
        }
    }

    private void send(int type, MotionEvent event, int index)
    {
        listener.onTouch(type, (int) event.getX(index), (int) event.getY(index), event.getPointerId(index));
    }
}
