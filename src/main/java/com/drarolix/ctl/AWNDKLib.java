/*
 * Resolves the app's storage directories through the activity returned by AWTools.getActivity and
 * declares the native entry points that AWRenderer calls, namely init, resize, onPaint, glInit and
 * onPowerEvent.
 */
package com.drarolix.ctl;

import android.os.Environment;

import com.drarolix.ctl.util.AWTools;

import java.io.File;

public class AWNDKLib
{
    /**
     * Opt-in switch read by getExternalDataPath; while it is false that method returns the
     * internal files directory even when external storage is mounted.
     */
    public static boolean useExternalStorage = false;

    public static String getDataPath ()
    {
        return AWTools.getActivity ().getFilesDir ().getAbsolutePath ();
    }

    /**
     * Builds the external path only when the flag is set and the state is MEDIA_MOUNTED; with root
     * R and package P it returns R/Android/data/P/files. Unlike getPublicDownloadPath, it does not
     * create the directory.
     */
    public static String getExternalDataPath ()
    {
        String displayPath = null;
        String state = Environment.getExternalStorageState ();
        if ((useExternalStorage) && (state.equals (Environment.MEDIA_MOUNTED)))
        {
            File externalStorage = Environment.getExternalStorageDirectory ();
            String packageName = AWTools.getActivity ().getPackageName ();
            File file = new File (externalStorage.getAbsolutePath () + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + packageName + File.separatorChar + "files");
            displayPath = file.getAbsolutePath ();
        }
        else
        {
            displayPath = getDataPath ();
        }
        return displayPath;
    }

    public static String getCachePath ()
    {
        return AWTools.getActivity ().getCacheDir ().getAbsolutePath ();
    }

    public static String getPublicDownloadPath ()
    {
        String packageName = AWTools.getActivity ().getPackageName ();
        File externalStorage = Environment.getExternalStorageDirectory ();
        // The path is Download/<package>/files under the external root, and mkdirs creates any
        // missing parent folders before the path is returned.
        File file = new File (externalStorage.getAbsolutePath () + File.separatorChar + "Download" + File.separatorChar + packageName + File.separatorChar + "files");
        file.mkdirs ();
        return file.getAbsolutePath ();
    }

    public static native void init (int width, int height);
    public static native void resize (int width, int height);
    public static native void onStop ();
    public static native int runTimer ();
    public static native int startApp ();
    public static native void onPaint ();
    public static native void onTouchEvent (int event, int x, int y, int id);
    public static native void onKeyEvent (char key);
    public static native void onPowerEvent (boolean enabled);
    public static native void glInit ();
}
