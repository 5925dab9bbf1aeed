/*
 * Maps the two callbacks of the implemented interface to AWAdProvider_MdotM handler messages. a()
 * sends 1 or 2 depending on bannerVisible, and b() clears adShown, sends 2 and always reports
 * nativeAdFailed.
 */
package com.drarolix.ctl;

import android.os.Message;

final class MdotMAdListener implements com.a.a.f.b
{

    @Override
    public void a ()
    {
        if (AWAdProvider_MdotM.bannerVisible)
        {
            AWAdProvider_MdotM.handler.sendMessage (Message.obtain (AWAdProvider_MdotM.handler, 1));
        }
        else
        {
            AWAdProvider_MdotM.handler.sendMessage (Message.obtain (AWAdProvider_MdotM.handler, 2));
        }
    }

    @Override
    public void b ()
    {
        AWAdProvider_MdotM.adShown = false;
        if (AWAdProvider_MdotM.handler != null)
        {
            AWAdProvider_MdotM.handler.sendMessage (Message.obtain (AWAdProvider_MdotM.handler, 2));
        }
        // Called whether or not a banner was wanted.
        AWAdProvider_MdotM.nativeAdFailed ();
    }
}
