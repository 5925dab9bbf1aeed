/*
 * Stand-in for the MdotM SDK's banner view (obfuscated com.mdotm.android.view.c). There is no ad
 * server here, so every load fails ("no fill") through the listener, posted to the main thread.
 */
package com.mdotm.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class c extends View
{
    private com.a.a.f.b listener;

    public c(Context context)
    {
        super(context);
    }

    public void a(com.a.a.f.b listener, com.a.a.g.a request)
    {
        this.listener = listener;
        Log.i("MdotM", "no fill for " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (c.this.listener != null)
                    c.this.listener.b();
            }
        });
    }

    public void e()
    {
        listener = null;
    }
}
