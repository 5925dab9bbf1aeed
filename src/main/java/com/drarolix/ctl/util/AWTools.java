/*
 * Gives the rest of the program static access to one current Activity, set through setActivity,
 * and uses it for device queries, asset unpacking, dialogs, wake locks, logging and launching
 * other apps through intents. unpackAsset, the wake-lock methods and the keyboard methods cast
 * that Activity to AWApplication, so it must be one before they run. Calls that touch views or
 * start activities are posted with runOnUiThread, while the two alert methods build their dialogs
 * on a new thread that runs its own Looper. unpackAsset copies an asset to storage only when the
 * copy is missing or older than the installed package file, then stamps the copy with the package
 * file's time, so later launches skip it. trace formats log lines and routes them by severity.
 */
package com.drarolix.ctl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drarolix.ctl.AWApplication;
import com.drarolix.ctl.AWNDKLib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@SuppressWarnings("deprecation")
public class AWTools
{
	static Random random = null;
	public static final boolean loggingEnabled = true;
	/**
	 * Base time in milliseconds that elapsedTicks counts from.
	 */
	static long startTime = new Date(1199145600000L).getTime(); // Tue, 01 Jan
																// 2008 00:00:00

	static Activity activity = null;
	/**
	 * Set once errorAlert starts its dialog; while it is true, further errorAlert calls return -1
	 * and show nothing. Nothing in this class clears it.
	 */
	public static boolean alertShown;
	
	
	/**
	 * Must run before most other methods here, since they reach the Activity through getActivity
	 * or the field directly; replacing it sends later calls to the new Activity.
	 */
	public static final void setActivity(Activity activity)
	{
	    AWTools.activity = activity;
	}

	public static final Activity getActivity()
	{
	    return activity;
	}

	public static final String GetDeviceModel()
	{
		String device = android.os.Build.MODEL;
		// A model string of "sdk" is replaced with a readable label; any other model is returned
		// unchanged.
		if (device.equals("sdk")) device = "Android Simulator";
		return device;
	}
	
	
	/**
	 * Returns 0 when it starts a dialog and -1 when one was already started, so at most one error
	 * alert appears while alertShown stays true. The dialog cannot be cancelled with back, and
	 * both buttons end the Activity: cancel directly, Send Log through sendErrorsEmail, which
	 * finishes it after starting the chooser.
	 */
	public static int errorAlert(final String message)
	{
		int ret = -1;
		if(!alertShown) {
			// A fresh thread is used, with a Looper prepared before the builder runs, because a
			// dialog needs a Looper on the thread that creates it; the caller returns without
			// waiting.
			new Thread(new Runnable() {
	
	            public void run() {
	            	Looper.prepare(); // gives the Looper somewhere to block...				
	            	new AlertDialog.Builder(getActivity())				
	            	.setMessage(message)				
	            	.setCancelable(false)
					.setPositiveButton("Send Log", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							sendErrorsEmail();
						}
					})
	            	.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() { 
	            	       public void onClick(DialogInterface dialog, int whichButton) {				    	   
	            	           getActivity().finish();
	            	       }
	            	   })
	                .show();				
					// loop blocks this thread and dispatches the dialog's messages for as long as
					// the loop runs.
					Looper.loop();			
					Looper.getMainLooper().quit();
	            }
			}).start();
			// Set as soon as the thread is started, not when the dialog appears, so a second call
			// made in between already gets -1.
			alertShown = true;
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * Same thread and Looper approach as errorAlert, but it shows a dialog on every call, and its
	 * OK button only closes the dialog.
	 */
	public static void messageAlert(final String message)
	{
		new Thread(new Runnable() {

            public void run() {
            	Looper.prepare(); // gives the Looper somewhere to block...				
            	new AlertDialog.Builder(getActivity())				
            	.setMessage(message)				
            	.setCancelable(false)
            	.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() { 
            		public void onClick(DialogInterface dialog, int whichButton) {				    	   
            		}
            	})
                .show();				
				Looper.loop();			
				Looper.getMainLooper().quit();
            }
		}).start();
	}
	/**
	 * Returns versionName from the package manager, or an empty string if the package lookup
	 * fails.
	 */
	public final static String getApplicationVersion()
	{
		PackageManager pm = getActivity().getPackageManager();
		String version = "";
		try {
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Same lookup as getApplicationVersion but returns versionCode, or 0 on failure.
	 */
	public final static int getApplicationVersionNumber()
	{
		PackageManager pm = getActivity().getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;		
	}

	public final static String getDeviceUniqueID()
	{
		String id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
		return ((id == null) ? "Android Device" : id);
	}

	/**
	 * densityDpi of the default display, for example 160 for mdpi or 240 for hdpi.
	 */
	public final static int getDisplayDensity()
	{
	    DisplayMetrics metrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    return metrics.densityDpi;
	}

	/**
	 * Returns 2 when Wi-Fi is connected, 1 for mobile and 0 otherwise. Wi-Fi is checked first, so
	 * it wins when both are connected. Any exception, such as a null NetworkInfo for a radio the
	 * device lacks, also yields 0.
	 */
	public final static int getNetworkType()
	{
	    try {
	        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
	        	return 2; // wifi	        
	        else if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())
	        	return 1; // mobile
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return 0; // none	
	}
	
	/**
	 * Last level passed to setBatteryLevel; getRemainingBatteryPercent reads it and native code
	 * gets a copy.
	 */
	private static ByteHolder batteryInfo = new ByteHolder(); 
	
	/**
	 * Returns the cached value rather than querying the system, so it is whatever setBatteryLevel
	 * last stored.
	 */
	public final static int getRemainingBatteryPercent()
	{
	    return batteryInfo.value;
	}
	
	/**
	 * Locale.toString form, for example "en_US".
	 */
	public final static String getSystemLanguage()
	{
		return Locale.getDefault().toString();
	}
	
	/**
	 * Asset names are relative, so one leading slash is removed: "/a.zip" opens "a.zip". The name
	 * must be non-empty because its first character is read. Returns null when the asset cannot be
	 * opened, so callers must check.
	 */
	public final static InputStream openAsset(String filename)
	{
		InputStream stream = null;
		if (filename.charAt(0) == '/')
		{
			filename = filename.substring(1);
		}
		try {
			stream = activity.getAssets().open(filename, AssetManager.ACCESS_RANDOM);
		} catch (IOException e) {
		}
		return stream;
	}

	/**
	 * Unpacks every top-level asset, stamping each with the package file's modification time.
	 * .json files are kept off external storage because they are passed externalOK false. If
	 * listing fails, nothing is unpacked.
	 */
	public static void unpackAllAssets()
	{
		long lastModified = 0;
		String packageCodePath;

		try {
			packageCodePath = getActivity().getPackageCodePath();
			File codePath = new File(packageCodePath);
			lastModified = codePath.lastModified();

			String [] files = getActivity().getAssets().list("");
			for (int i=0; i<files.length; i++)
			{
				String filename = files[i];

				boolean isAWData = true;
				if (filename.endsWith(".json"))
				{
					isAWData = false;
				}
				unpackAsset(filename, lastModified, isAWData);
			}
		} catch (IOException e) {
			// list() threw an exception. /assets/ directory missing or unreadable
		}
	}
	
	/**
	 * Unpacks only the assets this screen needs and reports whether any asset qualified. A bucket
	 * number is derived from the shorter screen side in pixels, and a .pdb or .zip is taken if its
	 * name contains "UI", "Common" or that number. Every .json file except names containing
	 * tmpcache.json goes to internal storage.
	 */
	public static boolean unpackAssets() {
	    DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Taking the shorter side keeps the result the same in either orientation.
		int size = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
	
		// Bucket from the shorter side: 400 gives 320, 500 gives 480, 720 gives 600 and 280 gives
		// 240. Below 240 the size itself is used, so 200 gives 200 and matches names containing
		// "200".
		int dpi = 120;
		if ( size >= 240 ) {
			if ( size >= 320 ) {
				 	 if ( size >= 320 && size < 480 ) dpi = 320;
				else if ( size >= 339 && size < 600 ) dpi = 480;
				else dpi = 600;
			} 
			else 	dpi = 240;
		} 
		else dpi = size;
	
		boolean bPackFiles = false;
	
		try {
			File codePath = new File(getActivity().getPackageCodePath());
			long lastModified = codePath.lastModified();
			
			String files[] = getActivity().getAssets().list("");
			for (int i=0; i<files.length; i++)
			{
				String filename = files[i];
				if (filename.contains("tmpcache.json")) continue;
	
				boolean isAWData = true;
				if (filename.endsWith(".json")) {
					isAWData = false;
					// A .json file makes the result true even though no bucket filter applies to
					// it.
					bPackFiles = true;
				} else if ((filename.contains("UI") || filename.contains("Common") || filename.contains(new Integer(dpi).toString())) && (filename.endsWith(".pdb") || filename.endsWith(".zip"))) {
					bPackFiles = true;
				} else continue;
	
	
				unpackAsset(filename, lastModified, isAWData);
			}
		} catch (IOException e) {
			// list() threw an exception. /assets/ directory missing or unreadable
	   }
		// True if at least one asset matched, even if its copy later failed or was skipped as
		// current.
		return bPackFiles;
	}

	// Copies an asset to external storage when allowed and available, otherwise to internal storage
	public final static void unpackAsset(String filename, long lastModified, boolean externalOK)
	{
		 // Checked first so a quit request prevents any new copy; the same flag is polled inside
		 // the copy loop and after it.
		 if ( ((AWApplication) activity).exiting )
		 {
			 return; // we got quit, don't try to unpack
		 }
		 
		File toFile;
		boolean usedExternal = false;
		String externalStorageState = Environment.getExternalStorageState();

		// External storage is used only when the caller allows it, the native library's flag is
		// set and the medium is mounted; otherwise the app's internal files directory is used.
		if (externalOK && AWNDKLib.useExternalStorage && externalStorageState.equals(Environment.MEDIA_MOUNTED))
		{
			File sdFolder = Environment.getExternalStorageDirectory();
			String packageName = activity.getPackageName();
			// Builds the app-specific folder under the external root,
			// Android/data/<package>/files.
			File filesFolder = new File(sdFolder.getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + packageName + File.separatorChar + "files");
			if (!filesFolder.exists())
			{
				filesFolder.mkdirs();
			}
			toFile = filesFolder;
			usedExternal = true; // on failure, retry with internal storage
		}
		else
		{
			toFile = activity.getFilesDir();
		}

		String filePath = toFile.toString()+ File.separator + filename;
		File target = new File(filePath);
		// we do this the first time and if the file is older than the package
		if (!target.exists() || target.lastModified() < lastModified)
		{
			// With the package file modified at time T, a copy stamped T by an earlier run fails
			// both tests and is skipped. A newer package gives a later T, and the copy is redone.
			InputStream fromFile = openAsset(filename);
			// A missing asset is skipped silently and no target file is created.
			if (fromFile != null)
			{
				DataInputStream readFrom = new DataInputStream(fromFile);
				DataOutputStream writeTo = null;
				try
				{
					// createNewFile does nothing if the file exists; the FileOutputStream then
					// truncates any older copy.
					target.createNewFile();
					FileOutputStream fileOut = new FileOutputStream(target);
					writeTo = new DataOutputStream(fileOut);
					int len = 0;
					boolean done = false;
					byte data[] = new byte[4096];
					while (!done)
					{
						// Copies what each read returns, until the end of the asset.
						len = readFrom.read(data);
						// read returns -1 at the end of the asset, which ends the loop.
						if (len > 0)
						{
							writeTo.write(data, 0, len);
						}
						else
						{
							done = true;
						}
						// Polled after each block, so a quit during a large copy stops within 4096
						// bytes; the code after the copy removes the partial file.
						if ( ((AWApplication) activity).exiting )
						 {
							 done = true; // we got quit, stop this and exit
						 }
					}
					try {
						// sync pushes the bytes to the device before the time stamp is set.
						fileOut.getFD().sync();
					} catch (IOException e) {
						// nop, sync failed, but this won't affect the outcome (for the most part)						
					}
					writeTo.close();
					// Stamping with the package file's time rather than the current time is what
					// makes the freshness test skip this file on later runs.
					target.setLastModified(lastModified);
				}
				catch (IOException ioe)
				{
					// Create failed, probably no more storage space; close, and retry on internal storage if external was used
					try {
						// If the failure came before the output stream existed, writeTo is null;
						// the exception this raises is swallowed here, and readFrom is then closed
						// below.
						writeTo.close();
						readFrom.close();
					} catch (Exception e) { }
					try {
						target.delete(); // might not fit anyway
					} catch (Exception e) { 
					}
					// The retry passes externalOK false, so it targets internal storage and the
					// recursion stops after one level; a failure there shows the space alert
					// instead.
					if (usedExternal)
					{
						unpackAsset(filename, lastModified, false); // try internal
					}
					else
					{
						trace(9, "failed to unpackAsset "+filePath);
						ioe.printStackTrace();
						ApplicationInfo ai = activity.getApplicationInfo();
						// errorAlert shows this message only if no error alert has been shown
						// before.
						errorAlert(activity.getPackageManager().getApplicationLabel(ai) + " needs more space to install than you currently have available on your device or SD card. Please free up some space and try again.");
					}
				}
				// readFrom is closed here on both paths; after the catch it may be closed a second
				// time, which has no further effect on a stream.
				try {
					readFrom.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// On quit, the file is deleted from both possible locations, whichever one was used,
			// so no partial copy survives to look current on the next run.
			if ( ((AWApplication) activity).exiting )
			 {
				 trace(8, "we received quit while installing datafiles. unpackAsset " + filename); // we got quit, remove partial files
				 
				 String externalStorageState2 = Environment.getExternalStorageState();
				 if (externalStorageState2.equals(Environment.MEDIA_MOUNTED))
				 {
					File sdFolder = Environment.getExternalStorageDirectory();
					String packageName = activity.getPackageName();
					File filesFolder = new File(sdFolder.getAbsolutePath() + File.separatorChar + "Android" + File.separatorChar + "data" + File.separatorChar + packageName + File.separatorChar + "files");
					if (filesFolder.exists())
					{
						String filePath2 = filesFolder.toString()+ File.separator + filename;
						File target2 = new File(filePath2);
						if (target2.exists())
						{
							target2.delete();
						}
					}
				}	
				 
				String filePath2 = activity.getFilesDir().toString() + File.separator + filename;
				File target2 = new File(filePath2);
				if (target2.exists())
				{
					target2.delete();
				}					 
			 }
		}
	}

	/**
	 * The lock is created once and stored on the application object, so acquire and release share
	 * it across calls. The isHeld check keeps repeated acquires from stacking, because wake locks
	 * are reference-counted by default and would otherwise need as many releases.
	 */
	public static void acquireWakeLock() {
		PowerManager.WakeLock wakeLock = ((AWApplication) getActivity()).getWakeLock();
		if( wakeLock == null ) {
			PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			if( powerManager != null ) {
				// Keeps the screen on but dimmed; ON_AFTER_RELEASE keeps it on briefly after
				// release.
				wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "AW_WAKELOCK");				
				((AWApplication) getActivity()).setWakeLock(wakeLock);
			}
		}
		if( wakeLock != null ) {
			if( !wakeLock.isHeld() ) {
				wakeLock.acquire();
			}
		}		
	}

	/**
	 * Releases only if the lock is held, so calling this without a prior acquire does nothing.
	 */
	public static void releaseWakeLock() {
		PowerManager.WakeLock wakeLock = ((AWApplication) getActivity()).getWakeLock();
		if( wakeLock != null ) {
			if( wakeLock.isHeld() ) {
				wakeLock.release();
			}
		}
	}

	/**
	 * Logs msg at a level chosen by severity: 0 drops it, 1 is debug, 2 to 6 verbose, 7 info, 8
	 * warning, and 9 and 10 are errors with different tags; any other value goes to standard
	 * error. Except at 7, msg is first prefixed with the caller's short class name, line and
	 * method, as in "Foo:42(bar):text".
	 */
	public static void trace(int severity, String msg)
	{
		if ( !loggingEnabled ) return;
		if ( severity != 7 ) {
			// prefix the message with the caller's class, line number and method
			// the caller is the frame just after trace's own, whatever comes before it
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			int frame = 0;
			while (!stack[frame].getMethodName().equals("trace")) frame++;
			String callerClass = stack[frame + 1].getClassName();
			// lastIndexOf returns -1 for a class without a package, so adding 1 keeps the whole
			// name.
			String shortClass = callerClass.substring(callerClass.lastIndexOf(".") + 1);
			String callerMethod = stack[frame + 1].getMethodName();
			msg = shortClass + ":" + stack[frame + 1].getLineNumber() + "(" + callerMethod + "):" + msg;
		}
		switch (severity) {
		// Severity 0 is dropped, although the caller prefix has already been built.
		case 0:
			break;

		case 1:
			Log.d("AWTRACE_DEBUG:J", msg);
			break;

		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			Log.v("AWTRACE_USER:J", msg);
			break;

		case 7:
			Log.i("AWTRACE_INFO:J", msg);
			break;

		case 8:
			Log.w("AWTRACE_WARN:J", msg);
			break;

		case 9:
			Log.e("AWTRACE_ERROR:J", msg);
			break;

		case 10:
			Log.e("AWTRACE_FATAL:J", msg);
			break;

		default:
			System.err.println(msg);
			break;
		}
	}
	public static int elapsedTicks()
	{
		// Hundredths of a second since startTime. The mask clears the sign bit so the int stays
		// non-negative; it wraps to 0 after 2^31 ticks, about 248 days.
		return (int)(((System.currentTimeMillis() - startTime) / 10L) & 0x7fffffff);
	}

	public static boolean isNetworkAvailable()
	{
	    boolean isAvailable = false;
	    try {
	        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        // getActiveNetworkInfo returns null when there is no active network; the resulting
	        // exception is caught and the method returns false.
	        if (netInfo.isConnected())
	            isAvailable = true;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    return isAvailable;
	}

	/**
	 * Tests one fixed action through hasIntent.
	 */
	public static boolean hasNookShopIntent() {
		return hasIntent("com.bn.sdk.shop.details");
	}
	
	/**
	 * True if at least one activity would handle an Intent carrying only this action.
	 * MATCH_DEFAULT_ONLY limits the query to activities that startActivity can choose for an
	 * implicit intent. The result is traced at severity 1 when found and 8 when not.
	 */
	public static boolean hasIntent(String action) {
		PackageManager packageManager = getActivity().getPackageManager();	
		Intent intent = new Intent();
		intent.setAction(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			trace(1, "hasIntent true");
			return true;
		} else {
			trace(8, "hasIntent false");
			return false;
		}
	}
	
	/**
	 * Same test as hasIntent, applied to the music player action, with its own trace messages.
	 */
	public static boolean AWHasMusicForm() {
		PackageManager packageManager = getActivity().getPackageManager();
		Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			trace(1, "AWHasMusicForm true");
			return true;
		} else {
			trace(8, "AWHasMusicForm false");
			return false;
		}
	}
	/**
	 * Untraced check that some activity can handle ACTION_VIEW for the parsed URL.
	 */
	public static boolean canOpenURL(String urlPath) {
		PackageManager packageManager = getActivity().getPackageManager();
		Intent intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse(urlPath) 	);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * Posts to the UI thread, so it can be called from any thread; when no activity handles the
	 * URL, a short toast is shown instead of the page.
	 */
	public static void launchBrowserURL(final String urlPath) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {	
					Uri webpage = Uri.parse(urlPath);
					Intent intent = new Intent( android.content.Intent.ACTION_VIEW, webpage );
					getActivity().startActivity(intent);
				} catch( android.content.ActivityNotFoundException e ) {
					Toast.makeText(getActivity(), "Failed to display page", Toast.LENGTH_SHORT).show();			
				}
			}
		});
	}
	
	public static void AWShowMusicForm() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
				Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
				try {
					getActivity().startActivity(intent);
				} catch( android.content.ActivityNotFoundException e ) {
					Toast.makeText(getActivity(), "There are no music player clients installed.", Toast.LENGTH_SHORT).show();			
				}
            }
        });
	}

	/**
	 * Plain text goes through a chooser titled "Share with"; if nothing can handle it, a toast is
	 * shown.
	 */
	public static void AWShowAndroidShare( final String text ) {	
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
	            sendIntent.setType("text/plain");
	            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
	            try {
		            getActivity().startActivity(Intent.createChooser(sendIntent, "Share with"));
		        } catch( android.content.ActivityNotFoundException e ) {
			        Toast.makeText(getActivity(), "There are no sharing clients found.", Toast.LENGTH_SHORT).show();			
		        }
			}
		});
	}
	
	/**
	 * Uses the first of two actions that resolves. If neither resolves, the intent has no action
	 * and carries only the extra, and an ActivityNotFoundException from starting it shows a toast.
	 */
	public static void AWShowRateAppNook( final String product_details_ean )
	{
		AWTools.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					Intent in = new Intent();
					
					if( AWTools.hasIntent("com.encore.intent.action.share.rate")) {
						in.setAction("com.encore.intent.action.share.rate");	
					} else if( AWTools.hasIntent("com.encore.intent.action.share.review")) {
						in.setAction("com.encore.intent.action.share.review");
					}
					
					in.putExtra("product_details_ean", product_details_ean); 
					AWTools.getActivity().startActivity(in);		
				} catch( android.content.ActivityNotFoundException e ) {
					Toast.makeText(getActivity(), "Failed to find NOOK App Shop", Toast.LENGTH_SHORT).show();										
				}				
			}
		});
	}

	/**
	 * homeUrl is static and read in the web activity's onCreate, so it must be set before
	 * startActivity; setBridge also checks hosts against it. Any failure to start the activity
	 * falls back to the external browser through launchBrowserURL.
	 */
	public static void AWShowWebViewForm(final String urlPath) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					Intent intent = new Intent();
					intent.setClass(getActivity(), AWWebViewActivity.class);
					AWWebViewActivity.homeUrl = urlPath;
					getActivity().startActivity(intent);
				} catch( Exception e ) {
					launchBrowserURL(urlPath);		
				}
			}
		});
	}
  
	/**
	 * Dialog id 8 must be handled by the current Activity's onCreateDialog; showDialog runs on the
	 * UI thread here.
	 */
	public static void showExitDialog() {
		AWTools.getActivity().runOnUiThread(new Runnable()  {
			public void run() {
				AWTools.getActivity().showDialog( 8 );
			}
		});
	}

	public static native void setNativeBatteryInfo(byte percent);

	/**
	 * Narrows the level to a byte, which holds 0 to 100 exactly. It stores the value for
	 * getRemainingBatteryPercent and passes the same value to native code.
	 */
	public static final void setBatteryLevel( int level )	{
		batteryInfo.value = (byte)level;
		setNativeBatteryInfo( batteryInfo.value );
	}

	/**
	 * Acts only on a change of state. Allowing rotation while it is locked hands orientation back
	 * to the system. Locking it while allowed pins the current orientation, using the sensor
	 * variants above API level 8, so a portrait lock still accepts upside-down portrait.
	 */
	public static void setRotationIsAllowed( boolean bRotationIsAllowed ) {
		if( bRotationIsAllowed ) {
			if( AWApplication.isRotationLocked() ) {
				AWApplication.setRotationAllowed(true);
				getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		} else {
			if( AWApplication.isRotationAllowed() ) {
				AWApplication.setRotationAllowed(false);
				if( android.os.Build.VERSION.SDK_INT <= 8 ) {
					// An orientation that matches neither case leaves the requested orientation
					// unchanged, while the flag already records rotation as locked.
					switch( AWTools.getActivity().getResources().getConfiguration().orientation ) {
					case android.content.res.Configuration.ORIENTATION_PORTRAIT:
						getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
						getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					}
				} else {
					switch( AWTools.getActivity().getResources().getConfiguration().orientation ) {
					case android.content.res.Configuration.ORIENTATION_PORTRAIT:
						getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						break;
					case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
						getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						break;
					}
				}
			}
		}
	}

	/**
	 * Locks rotation before showing the soft keyboard for the game view, and hide_keyboard unlocks
	 * it after hiding, so each show needs a later hide to restore rotation.
	 */
	public static void show_keyboard () {
		setRotationIsAllowed(false);
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(((AWApplication) activity).getGameView(), 0);		
	}

		
	public static void hide_keyboard () {
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(((AWApplication) activity).getGameView().getWindowToken(), 0);
	    setRotationIsAllowed(true);	
	}	
	
	/**
	 * Opens an email chooser with the app label and version in the subject and body, attaching the
	 * log file from the public download path if it is readable. The Activity is finished on both
	 * branches. If the package lookup fails, the subject and body keep only the text appended
	 * before the failure.
	 */
	public static void sendErrorsEmail() {
		getActivity().runOnUiThread(new Runnable()  {
			public void run() {
				PackageManager pm = getActivity().getPackageManager();
				StringBuffer subject = new StringBuffer();
				StringBuffer body = new StringBuffer();
				try {
					// build subject
					subject.append( "Error Log for " );
					subject.append( pm.getApplicationLabel( getActivity().getApplicationInfo()) );
					subject.append( " v" );
					subject.append( pm.getPackageInfo(getActivity().getPackageName(), 0).versionName );
		    
					body.append( pm.getApplicationLabel( getActivity().getApplicationInfo()) );
					body.append( " v" );
					body.append( pm.getPackageInfo(getActivity().getPackageName(), 0).versionName );
					body.append( " suffered an error and had to quit. I hope this helps you to fix the problem!" );
				} catch( PackageManager.NameNotFoundException e ) {
					e.printStackTrace();
				}

				File f;
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@vendor.example"});
				intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
				intent.putExtra(Intent.EXTRA_TEXT, body.toString());
					
				// find file to attach
				f = new File(AWNDKLib.getPublicDownloadPath(), "logfile.txt");
				// Without a readable log file, no email is started; the toast is shown and the
				// Activity still finishes.
				if (f.exists() && f.canRead()) {
					Uri uri = Uri.fromFile(f);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					try {
						getActivity().startActivity(Intent.createChooser(intent, "Send Log"));
					} catch (ActivityNotFoundException ane) {
						Toast.makeText(getActivity(), "There are no email clients found.", Toast.LENGTH_SHORT).show();			
						ane.printStackTrace();
					}
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(), "Attachment Error, check for external storeage", Toast.LENGTH_SHORT).show();			
					getActivity().finish();
				}
			}
		});
	}
	
	/**
	 * Opens an email chooser with a fixed recipient and subject and an empty body; unlike
	 * sendErrorsEmail, it does not finish the Activity.
	 */
	public static void sendSupportEmail() {
		getActivity().runOnUiThread(new Runnable()  {
			public void run() {
				String mailTo = "support@vendor.example";
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {mailTo});
				intent.putExtra(Intent.EXTRA_SUBJECT, "Support");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));
				try {
					getActivity().startActivity(Intent.createChooser(intent, "Email Support"));
				} catch( android.content.ActivityNotFoundException e ) {
					Toast.makeText(getActivity(), "There are no email clients found.", Toast.LENGTH_SHORT).show();			
				}
			}
		});
	}

}
