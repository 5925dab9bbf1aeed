/*
 * Stand-in for the AdMob SDK's banner view (com.google.ads). There is no ad server here, so every
 * load is answered "no fill" through the listener, posted to the main thread.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad
{
    private final AdSize size;
    private final String siteId;
    private AdListener listener;

    public AdView(Activity activity, AdSize size, String siteId)
    {
        super(activity);
        this.size = size;
        this.siteId = siteId;
    }

    public void a(AdListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (size.width * density), (int) (size.height * density));
    }

    public void a(AdRequest request)
    {
        Log.i("AdView", "no fill for site " + siteId);
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (listener != null)
                    listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
            }
        });
    }

    public void a()
    {
        listener = null;
    }
}
