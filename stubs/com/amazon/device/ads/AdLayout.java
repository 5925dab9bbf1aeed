/*
 * Stand-in for the Amazon Mobile Ads SDK's banner view (com.amazon.device.ads). There is no ad
 * server here, so every load fails with "no fill" through the listener, posted to the main thread.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdLayout extends View
{
    private AdListener listener;

    public AdLayout(Activity activity)
    {
        super(activity);
    }

    public void setListener(AdListener listener)
    {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options)
    {
        Log.i("AdLayout", "no fill for application key " + AdRegistration.appKey);
        final AdError error = new AdError();
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (listener != null)
                    listener.onAdFailedToLoad(AdLayout.this, error);
            }
        });
        return true;
    }
}
