/*
 * Hosts the game in one activity: onCreate builds a relative layout holding a splash view, starts
 * a one-shot startup timer and registers a battery receiver, and removeDefaultView later swaps the
 * splash for the game view on the UI thread. The lifecycle methods pause and resume the native
 * engine, audio, accelerometer and the fixed-rate game timer. setTimer owns that timer through the
 * shared timer and timerRate fields. Static helpers reach the running instance through
 * AWTools.getActivity, so AWTools.setActivity must run before them. Optional classes are called by
 * name through reflection, and a flag file stamped with the version code records whether the
 * previous run reached onPause.
 */
package com.drarolix.ctl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarolix.aurora.AuAndroidAudioDevice;
import com.drarolix.ctl.sensor.AWAccelerometer;
import com.drarolix.ctl.util.AWTools;
import com.drarolix.ctl.util.StatusCode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Timer;

public class AWApplication extends AWBaseActivity
{

	/**
	 * Created in onCreate only when accelerometerEnabled is already true; onResume sets it to null
	 * if enabling the sensor fails.
	 */
	public static AWAccelerometer m_accelerometer;
	/**
	 * Holds the last onWindowFocusChanged value; onResume enables audio only while it is true.
	 */
	public boolean windowFocused = false;
	
    protected GameView gameView;
    /**
     * Static so the static helpers can reach the root layout; each onCreate replaces it.
     */
    static RelativeLayout mainLayout;
    /**
     * The splash view, shown until removeDefaultView takes it out of the layout and sets this to
     * null.
     */
    AWNDKDefaultView defaultView;
    
    public AuAndroidAudioDevice audioDevice; 
    
    public boolean exiting;
    protected Timer timer;
    protected boolean paused;
    /**
     * Starts true and is cleared only in onResume, so a focus change that arrives before the first
     * resume does not enable audio.
     */
    boolean wasPaused = true;
    public boolean resumed = false;

    /**
     * Timer period in units of 10 ms, so the default 5 means 50 ms; 0 means stopped.
     */
    protected int timerRate = 5;

    public static boolean isForceOrientation() {
		return forceOrientation;
	}
	/**
	 * A one-shot request: onPause pins the current orientation and clears it, and
	 * onConfigurationChanged clears it when orientationLocked is set.
	 */
	private static boolean forceOrientation = false;
	/**
	 * Snapshot of forceOrientation, taken at the end of onCreate.
	 */
	private static boolean forceOrientationAtStart = false;

	public static boolean wasForceOrientationAtStart() {
		return forceOrientationAtStart;
	}
	
	public static ViewGroup getMainLayout() {
		return mainLayout;
	}
	
	/**
	 * Logs one line per descendant, depth first, and grows the prefix by " |" per level; for
	 * example, prefix "x" and the first of three children give "x | [0/2] tag id".
	 */
	public static void logViewTree(ViewGroup view, String prefix)
	{
		for (int i = 0; i < view.getChildCount(); ++i) {
			View v = view.getChildAt(i);
			     
	        String thisPrefix = prefix;
	        thisPrefix += " |";
			
	        thisPrefix += " [" + i + "/" + (view.getChildCount()-1) + "]" + " " + v.getTag()+ " " + v.getId();
	        log(logTag, thisPrefix);
			
			if (v instanceof ViewGroup) {
			   logViewTree((ViewGroup) v, thisPrefix);
			}			      
		}
	}
	
	public static void setForceOrientation(boolean force) {
    	forceOrientation = force;
    }

	protected static boolean orientationLocked = false;
	
	/**
	 * Shows one of three alerts for a native status code, reports the code to analytics and
	 * returns.
	 */
	public static int onError(int code) {
    	// The label is fetched first because every alert below names the application.
    	String applicationName = (String)AWTools.getActivity().getPackageManager().getApplicationLabel(AWTools.getActivity().getApplicationInfo());
    	// Bad resolution is tested before the generic error test, so that code always gets its own
    	// message even if isError also accepts it.
    	if (code == StatusCode.AWSTATUS_BADRESOLUTION) {
    		int width = 0;
    		int height = 0;
    		// The renderer size is preferred; any exception, such as a game view not yet created,
    		// falls back to the display size.
    		try {
    			width = ((AWApplication)AWTools.getActivity()).gameView.getRenderer().getWidth();
    			height = ((AWApplication)AWTools.getActivity()).gameView.getRenderer().getHeight();
    		}
    		catch (Exception exception) {
    			DisplayMetrics metrics = new DisplayMetrics();
            	AWTools.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
            	width = metrics.widthPixels;
            	height = metrics.heightPixels;

    		}

    		AWTools.errorAlert("We're very sorry, but " + applicationName + " is not designed to run on your device, which has a screen resolution of " + width + "x" + height + 
					". Please contact your vendor's support team to see if there is a compatible version available. Error code " + code + ".");
    		
    	} else if (StatusCode.isError(code)) {
    		AWTools.errorAlert("We're very sorry, but " + applicationName + " suffered an internal error and must quit.\n\nWe'd love to know about and fix this! It will really help us if you " + 
    				"email an application log to us, which contains no personal data.\n\nThanks for your help!\n " + "Error code " + code + ".");
    	} else {
    		AWTools.messageAlert("We're very sorry, but " + applicationName + " suffered an internal error.\n\nWe'd love to know about and fix this! It will really help us if you " +
    				"contact our support team, reporting error code " + code + ".\n\nThanks for your help!");
    	}
		//Analytics
		try {
	        // The analytics class is looked up by name, so a build without it lands in the catch
	        // and only prints a stack trace.
	        Object instance = Class.forName("com.drarolix.ctl.flurry.AWFlurry").newInstance();
	    	@SuppressWarnings("unchecked")
	        Class cls = instance.getClass();
	    	Method method = cls.getMethod("reportError", String.class, String.class);
			String errorString = "AWStatusType " + code;
			method.invoke(instance, "onError", errorString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns 1 whatever the code is.
		return 1;
	}
	
    /**
     * Can be called from any thread: the work is posted to the UI thread, and the runnable fetches
     * the activity again when it runs.
     */
    public static void removeDefaultView() {

        AWApplication activity = (AWApplication)AWTools.getActivity();
        activity.runOnUiThread(new Runnable() { 
            public void run() { 
                AWApplication activity = (AWApplication)AWTools.getActivity();
                // Does nothing unless the layout and both views exist, so a second call after the
                // splash is gone changes nothing.
                if (activity != null && 
                		mainLayout != null && 
                		activity.defaultView != null 
                		&& activity.gameView != null
                		) {
                	try {
                		mainLayout.removeView(activity.defaultView);
                		activity.defaultView = null;
                		// Focus and top z-order go to the game view once the splash is out of the
                		// layout.
                		activity.gameView.requestFocus();
                		mainLayout.bringChildToFront(activity.gameView);
                	}
                	catch (Exception e) {
                		AWTools.trace(9, "AWApplication.removeDefaultView() FAIL");
                	}
                	//Bring the advert views to the front
                	try {
	                	// Views tagged as advert containers are raised above the game view; any
	                	// exception in this block is swallowed.
	                	logViewTree(mainLayout,"removedefaultfiew ");                	
	                	View ACG = mainLayout.findViewWithTag("Advert Container Group");
	                	mainLayout.bringChildToFront(ACG);
	                	View AV = mainLayout.findViewWithTag("Advert View");
	                	mainLayout.bringChildToFront(AV);
                	}
                	catch (Exception e) {
                		
                	}
                	
                }
            } 
        });
    }
    
	/**
	 * Static entry point for callers without an instance; it casts the current activity.
	 */
	public static void staticSetTimer(int ms) {
		((AWApplication)AWTools.getActivity()).setTimer(ms);		
	}
	
    /**
     * Zero stops the timer and records a rate of 0. Any other value restarts the timer only when
     * the rate changed or no timer exists. While exiting or paused only the rate is stored, so a
     * later call with the same value still starts a timer because timer is null. The period is ms
     * times 10, so 5 gives 50 ms.
     */
    public final void setTimer(int ms) {
    	if (ms == 0) {
    		if (timer != null) {
    			timer.cancel();
    			timer = null;
    		}
    		timerRate = 0;
    	} else if (ms != timerRate || timer == null) {
   			if (!exiting && !paused) {
   				if (timer != null) timer.cancel();
   				timer = new Timer();
   				// The first run comes after one period, then one run every period at a fixed rate.
   				timer.scheduleAtFixedRate(new GameTimerTask(this, gameView), ms * 10, ms * 10);
   			}
   			timerRate = ms;
    	}
    }
    
    public long startTicks;
    private PowerManager.WakeLock wakeLock;
    public final void setWakeLock(PowerManager.WakeLock w) {
    	wakeLock = w;
    }
    
    protected boolean unpackAssets() {
    	return AWTools.unpackAssets();
    }

    public final View getGameView() {
        return gameView;
    }
    
    public final View getDefaultView() {
    	return defaultView;
    }
    
    public final PowerManager.WakeLock getWakeLock() {
    	return wakeLock;
    }
    
	/**
	 * When orientationLocked is set, any configuration change requests savedOrientation again and
	 * cancels a pending forced orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		//Locks the screen orientation after a change is requested
		if(orientationLocked){
			AWTools.getActivity().setRequestedOrientation(savedOrientation);
			forceOrientation = false;
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	protected static int savedOrientation = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		AWTools.trace(7, "AWApplication.onCreate enters");
		// Must come before the default view is built, because its constructor reads display
		// metrics and requests an orientation through AWTools.getActivity.
		AWTools.setActivity(this);
		super.onCreate(savedInstanceState);
		
		mainLayout = new RelativeLayout(this);   
		mainLayout.setContentDescription("Main View Group");		
		mainLayout.setTag("Main View Group");				
		
		// The splash view is added first so it covers the screen before any game view exists.
		defaultView = new AWNDKDefaultView(this.getApplication());
		LinearLayout.LayoutParams defaultViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); 
		defaultView.setLayoutParams(defaultViewLayoutParams);
		defaultView.setContentDescription("Default View");				
		
		mainLayout.addView(defaultView);
		
		setContentView(mainLayout);
		
		AWTools.trace(7, "Context Thread name " + Thread.currentThread().getName() + " id = " + Thread.currentThread().getId());
        // No window background is drawn beneath the layout; the splash view fills the screen with
        // black itself.
        getWindow().setBackgroundDrawable(null);
                		
        startupHandler = new StartupHandler(this, mainLayout);
        
        timer = new Timer();
        // The startup task runs once after 50 ms on this timer; the startup handler replaces
        // the timer with the game timer.
        timer.schedule(new StartupTask(this, mainLayout), 50);
        // Paired with the unregister in onDestroy; the receiver keeps the stored battery level
        // current.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (accelerometerEnabled) {
        	m_accelerometer = new AWAccelerometer();
        }
        // Records whether a forced orientation was requested before the activity was created.
        forceOrientationAtStart = forceOrientation;
        
		AWTools.alertShown = false;
        AWTools.trace(7, "AWApplication.onCreate exits");
	}

    /**
     * Builds a dialog for a numeric id and hands unknown ids to the superclass. Every dialog
     * except id 3 is not cancelable, so the user must press a button.
     */
    @Override
    protected Dialog onCreateDialog(int id)
	{
        Dialog exitDialog;
        
        String applicationName = (String)AWTools.getActivity().getPackageManager().getApplicationLabel(AWTools.getActivity().getApplicationInfo());
        
        switch (id)
        {
	        case 6:
	        	// restoreMode stays true while this dialog is up, and either button clears it.
	        	restoreMode = true;
	        	exitDialog = new AlertDialog.Builder(this)
	            .setTitle("Oh no!")
	            .setMessage("It looks like " + applicationName + " stopped responding last time it was run. \nTap Continue to try and run the game with the current saved game data, or " +
	            		"if this doesn't work tap Restore Defaults to clear all saved game data (including any games in progress, statistics and other information) then run the game.")
	            .setNegativeButton("Continue", new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                	restoreMode = false;
	                }
	            })
	            .setPositiveButton("Restore Defaults", new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                	// Deletes each file in the app's files directory that the filter accepts,
	                	// then ends restore mode.
	                	SaveFileFilter filter = new SaveFileFilter();
	                	
	                	File[] files = AWTools.getActivity().getFilesDir().listFiles(filter);
	                	AWTools.trace(9, "files to delete " + files);

	                	for (File file : files ) {
	                		AWTools.trace(9, "file to delete" + file.toString());
	                		file.delete();
	                	}
	                	restoreMode =  false;
	                }
	            })
	            .setCancelable(false)	            
	            .create();
	        	break;
	
	        case 7:
	        	// Offers the same two choices as id 6, with a different message.
	        	restoreMode = true;
	        	exitDialog = new AlertDialog.Builder(this)
	            .setTitle("Recovery mode!")
	            .setMessage("You have started " + applicationName + " whilst holding your device upside down. \n" +
	            		"That's our secret way of letting you reset the game if it fails each time you run it. Tap Continue to run the game with the current saved game data, or " +
	            		"Restore Defaults to clear all saved game data (including any games in progress, statistics and other information) then run the game.")
	            .setNegativeButton("Continue", new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                	restoreMode = false;
	                }
	            })
	            .setPositiveButton("Restore Defaults", new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                	SaveFileFilter filter = new SaveFileFilter();
	                	
	                	File[] files = AWTools.getActivity().getFilesDir().listFiles(filter);
	                	AWTools.trace(9, "files to delete " + files);

	                	for (File file : files ) {
	                		AWTools.trace(9, "file to delete" + file.toString());
	                		file.delete();
	                	}
	                	restoreMode =  false;
	                }
	            })
	            .setCancelable(false)	            
	            .create();
	        	break;
	        	
	        case 8:
	        	exitDialog = new AlertDialog.Builder(this)
	            .setMessage("Are you sure you want to exit " + applicationName + "?")
	            .setNegativeButton("No", new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                }
	            })
	            .setPositiveButton("Yes", new DialogInterface.OnClickListener()
	            {
	                // Stops the native engine on this thread and finishes the activity.
	                public void onClick(DialogInterface dialog, int whichButton)
	                {        		
	            		((AWApplication)AWTools.getActivity()).exiting = true;
	            		// exiting is set before finish so onDestroy does not make a second native
	            		// stop.
	            		AWNDKLib.onStop();
	            		((AWApplication)AWTools.getActivity()).finish();
	                }
	            })
  	            .setCancelable(false)
	            .create();
	        	break;
	        case 3:
	            // A notice only: its one button closes the dialog and the game carries on.
	            exitDialog = new AlertDialog.Builder(this)
	                    .setMessage(applicationName + " is trying to connect to the Android Market License Server to confirm it's a licensed copy of the game, but hasn't been able to to connect for 2 days. The game will check again next time you play and for a total of 7 days before it will stop working. Please check you have a network connection next time you launch this game.")
	                    .setNeutralButton("Continue Playing", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        }
	                    })
	                    .create();
	            break;
	        case 4:
	            // Both buttons finish the activity; one opens the store page for this package, the
	            // other opens the wireless settings.
	            exitDialog = new AlertDialog.Builder(this)
	                    .setMessage(applicationName + " is unable to connect to the Android Market License Server after 7 days of use. The game does this to verify it is a licensed copy bought from Android Market. Please check you have a working network connection, and relaunch the game to connect to the License Server.")
	                    .setNegativeButton("Buy from Android Market", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {                        	
	                        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id="+getPackageName()));
	                        	startActivity(intent);                        	
	                            finish();
	                        }
	                    })
	                    .setPositiveButton("Check Network Connections", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                            finish();
	                        	AWTools.getActivity().startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	                        }
	                    })
	                    .setCancelable(false)
	                    .create();
	            break;	            	    	            
	        case 5:
	        	// Both buttons finish the activity, after opening either the store page or a web
	        	// contact form that carries the device model.
	        	exitDialog = new AlertDialog.Builder(this)
	            .setMessage("The game has connected to Android Market's License Server, but cannot find a license for the game. If you like this game, please buy it from Android Market.")
	            .setPositiveButton("Buy from Android Market", new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id="+getPackageName()));
	                	startActivity(intent);
	                	finish();
	                }
	            })
	            .setNegativeButton("Already bought it. Contact Support.", new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int whichButton)
	                {
	                    finish();
	                    AWTools.AWShowWebViewForm("http://www.gamestudio.example/contact/?type=android&devicetype="+AWTools.GetDeviceModel());
	                }
	            })
	            .setCancelable(false)
	            .create();
	        	
	        	break;	        
	        case 9:	           
	            // Declining stops the engine the same way as the exit dialog; agreeing only closes
	            // the dialog.
	            exitDialog = new AlertDialog.Builder(this)
	            .setTitle("User Consent Request")
	            .setMessage(applicationName + " application may show advertisements using user's location information. Do you agree to use " + applicationName + " application?")
	            .setNegativeButton("No, I do not agree", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    AWApplication activity = (AWApplication) AWTools.getActivity() ;
	                    activity.exiting = true;
	                    AWNDKLib.onStop();
	                    activity.finish();
	                }
	            })
	            .setPositiveButton("Yes, I agree", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
						
	                }
	                })
	                .setCancelable(false)
	                .create();
			            
	           break;
	        default:
	            exitDialog = super.onCreateDialog(id);
	            break;					
        }
        
        return exitDialog;
    }    
    
    protected StartupHandler startupHandler;

    /**
     * Teardown: ad views are closed, the timer is cancelled, the engine is stopped unless already
     * exiting, then the wake lock and receiver are released.
     */
    @Override
    protected void onDestroy()
	{
    	AWTools.trace(7, "AWApplication.onDestroy enters");
    	
        super.onDestroy();
        //destroy the ad views properly 
        try {
	        // Each optional ad class gets its own try block, so a missing class or a failing
	        // closeAdView does not skip the others; every failure is ignored.
	        Object instance = Class.forName("com.drarolix.ctl.AWAdMobActivity").newInstance();
	    	@SuppressWarnings("unchecked")
	        Class cls = instance.getClass();
	    	Method method = cls.getMethod("closeAdView");
	        method.invoke(instance);
        } catch (Exception e) {
        	
        }
    	
         try {
            Object instance = Class.forName("com.drarolix.ctl.AWAdProvider_Amazon").newInstance();
            @SuppressWarnings("unchecked")
            Class cls = instance.getClass();
            Method method = cls.getMethod("closeAdView");
            method.invoke(instance);
        } catch (Exception e) {
            
        }
        
         try {
             Object instance = Class.forName("com.drarolix.ctl.AWAdProvider_Matomy").newInstance();
             @SuppressWarnings("unchecked")
             Class cls = instance.getClass();
             Method method = cls.getMethod("closeAdView");
             method.invoke(instance);
         } catch (Exception e) {
             
         }   
        
         try {
             Object instance = Class.forName("com.drarolix.ctl.AWAdProvider_Fallback").newInstance();
             @SuppressWarnings("unchecked")
             Class cls = instance.getClass();
             Method method = cls.getMethod("closeAdView");
             method.invoke(instance);
         } catch (Exception e) {
             
         }        
         
         try {
             Object instance = Class.forName("com.drarolix.ctl.AWAdProvider_Samsung").newInstance();
             @SuppressWarnings("unchecked")
             Class cls = instance.getClass();
             Method method = cls.getMethod("closeAdView");
             method.invoke(instance);
         } catch (Exception e) {
             
         }   
         
         try {
             Object instance = Class.forName("com.drarolix.ctl.AWAdProvider_MdotM").newInstance();
             @SuppressWarnings("unchecked")
             Class cls = instance.getClass();
             Method method = cls.getMethod("closeAdView");
             method.invoke(instance);
         } catch (Exception e) {
             
         }         
              
        // Cancels whichever timer is live, startup or game.
        if (timer != null)
            timer.cancel();

        // If the exit path has not already stopped the native engine, it is stopped here on this
        // thread (an event queued to the game view's thread is dropped when the window goes);
        // otherwise the flag is just kept set.
        if (exiting == false && gameView != null) {
            AWNDKLib.onStop(); // signal to sim engine to stop
        } else {
        	exiting = true;
        }

        // The wake lock and battery receiver are released last, after the engine stop.
        AWTools.releaseWakeLock();
        
        if (batteryReceiver != null)
        	this.unregisterReceiver(batteryReceiver);
        
    	AWTools.trace(7, "AWApplication.onDestroy exits");
    }

    /**
     * Stops engine power, the timer, the game view, audio, the wake lock and the accelerometer,
     * pins the orientation if one is forced, and deletes the save flag.
     */
    @Override
    protected void onPause()
	{
    	AWTools.trace(7, "AWApplication.onPause enters");
        super.onPause();

        resumed = false;
        // wasPaused stops onWindowFocusChanged from enabling audio again until onResume clears it.
        wasPaused = true;
        if (gameView != null) {
            // The power-off event runs on the game view's queue rather than on this thread, and it
            // is queued before the view is paused.
            gameView.queueEvent(new Runnable() {  
            	public void run() {
            		AWNDKLib.onPowerEvent(false);
            	}
        	});       
        }
        // paused is set before the timer stops, so no setTimer call can restart it until onResume.
        paused = true;
        setTimer(0);
        if (gameView != null) {
        	gameView.onPause();
        }
        
        if (audioDevice != null) {
        	audioDevice.enable(false);
        }

        //Tapjoy
        try {
	        Object instance = Class.forName("com.drarolix.ctl.tapjoy.AWTapjoy").newInstance();
	    	@SuppressWarnings("unchecked")
	        Class cls = instance.getClass();
	        Method method = cls.getMethod("onPause");
	        method.invoke(instance);
        } catch (Exception e) {
        	
        }        
        
        AWTools.releaseWakeLock();
        
        if (m_accelerometer != null) {
        	m_accelerometer.enable(false);
        }
        
        //this will lock the orientation to the current one
        if(forceOrientation){        	
        	// The request is used up here and holds for one pause only.
        	forceOrientation = false;
		    // deal with devices that dont support sensor orientation flags
        	if ( Build.VERSION.SDK_INT <= 8 )
        	{

			    // API 8 and below lack the sensor portrait and landscape constants, which arrived
			    // in API 9, so the fixed forms are used; any other orientation value leaves the
			    // request unchanged.
			    switch (AWTools.getActivity().getResources().getConfiguration().orientation){
					   case Configuration.ORIENTATION_PORTRAIT:
						   AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                    break;
					   case Configuration.ORIENTATION_LANDSCAPE:
						   AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		       			break;
        			}
        	}
        	else
        	{
			    switch (AWTools.getActivity().getResources().getConfiguration().orientation){
					   case Configuration.ORIENTATION_PORTRAIT:
						   AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	                   break;
					   case Configuration.ORIENTATION_LANDSCAPE:
						   AWTools.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	      			break;
       			}
        	}
        }
   
        // Deleting the flag marks a normal pause; onResume writes it again, so a flag still
        // present at the next resume means the run before never reached onPause.
        String saveFlagFilePath = AWTools.getActivity().getFilesDir().toString() + File.separator + ".saveflag";
        File saveFlagFile = new File(saveFlagFilePath);
        saveFlagFile.delete();
    	AWTools.trace(7, "AWApplication.onPause exits");

    }
    
    
    /**
     * Resumes the game view, audio and sensor, restarts the game timer, and checks then writes the
     * save flag.
     */
    @Override
	protected void onResume()
	{
    	AWTools.trace(7, "AWApplication.onResume enters");
        super.onResume();
 
        resumed = true;
        if (this.gameView != null) {
            this.gameView.onResume();
        }
        
        wasPaused = false;
        // Audio also waits for window focus; if focus arrives later, onWindowFocusChanged enables
        // it, since wasPaused is now false.
        if (windowFocused && this.audioDevice != null) {
            this.audioDevice.enable(true);
        }            
        //Tapjoy
        try {
	        Object instance = Class.forName("com.drarolix.ctl.tapjoy.AWTapjoy").newInstance();
	    	@SuppressWarnings("unchecked")
	        Class cls = instance.getClass();
	        Method method = cls.getMethod("onResume");
	        method.invoke(instance);
        } catch (Exception e) {
        	
        }
        
        // paused must be cleared before setTimer, which refuses to start a timer while paused.
        paused = false;
        // While the startup timer from onCreate still exists the rate is unchanged, so nothing is
        // restarted; the startup handler starts the game timer once the game view exists.
        setTimer(5);
        if (m_accelerometer != null)
        {
	    	// A nonzero return from enable drops the sensor for the rest of the run: restoreMode
	    	// and accelerometerEnabled are cleared and the field is set to null.
	    	if(m_accelerometer.enable(true) == 0)
	        {
	        	//take a new start tick after re-enabling
	        	startTicks = AWTools.elapsedTicks();
	        }
	        else
	        {
	        	AWTools.trace(9, "no Accelerometer detected");
	        	restoreMode = false;
	        	accelerometerEnabled = false;
	        	m_accelerometer.enable(false);
	        	m_accelerometer = null;
	        }
        }
        
        String saveFlagFilePath = AWTools.getActivity().getFilesDir().toString() + File.separator + ".saveflag";
        File saveFlagFile = new File(saveFlagFilePath);
        PackageManager pm = AWTools.getActivity().getPackageManager();
		String saveFileContent = "";
	 	try {
			// The installed version code becomes the flag's content.
			saveFileContent = Integer.toString(pm.getPackageInfo(AWTools.getActivity().getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
    	
    	
        // If a flag left by the previous run has a first line equal to the current version code,
        // sameVersionRun is set; read errors are only printed.
        if(saveFlagFile.exists())
        {
        	try {
				FileInputStream fstream = new FileInputStream(saveFlagFile);
				DataInputStream in = new DataInputStream(fstream);
				String firstLine = in.readLine();
				if(firstLine != null)
				{
					if(firstLine.equals(saveFileContent))
					{
						sameVersionRun = true;
					}
				}

				in.close();
				fstream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        try {
            // The flag is written again on every resume with the current version code, and stays
            // until onPause deletes it.
            saveFlagFile.createNewFile();
            FileOutputStream stream = new FileOutputStream(saveFlagFile);
            DataOutputStream out = new DataOutputStream(stream);
            out.writeBytes(saveFileContent);	    // write the version code
            out.close();
            stream.close();
         } catch(IOException e) { e.printStackTrace(); }
        
        AWTools.trace(7, "AWApplication.onResume exits");
    }
    
  /**
   * Starts the optional analytics session by name; any failure, including a missing class, is
   * ignored.
   */
  @Override
   protected void onStart() {
    // The activity is about to become visible.
    super.onStart();
	//Analytics
    try {
        Object instance = Class.forName("com.drarolix.ctl.flurry.AWFlurry").newInstance();
    	@SuppressWarnings("unchecked")
        Class cls = instance.getClass();
    	Method method = cls.getMethod("startFlurry");
		method.invoke(instance);
	} catch (Exception e) {
		
	}
  
   }
  /**
   * The analytics session is stopped before super.onStop, and failures are ignored.
   */
  @Override
   protected void onStop() {
    try {
        Object instance = Class.forName("com.drarolix.ctl.flurry.AWFlurry").newInstance();
    	@SuppressWarnings("unchecked")
        Class cls = instance.getClass();
    	Method method = cls.getMethod("stopFlurry");
		method.invoke(instance);
	  } catch (Exception e) {
		
      }
 
      super.onStop();
   
   }
    
    boolean dialogShown = false;
    boolean licensed = false;
    boolean adsEnabled = false;

     /**
     * Set while a restore dialog is showing.
     */
	
	public boolean restoreMode = false;
	public boolean accelerometerEnabled = false;
	
	/**
	 * Stores the level extra on each battery-changed broadcast, using 0 when the extra is absent.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		public final void onReceive(Context context, Intent intent) {
			//Just update the battery level
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			AWTools.setBatteryLevel(level);
		}
	};
	
	/**
	 * Audio is enabled here only when focus is gained while not paused, which covers focus that
	 * arrives after onResume; losing focus does not disable audio here.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
        windowFocused  =hasFocus;
        if (windowFocused && !wasPaused && audioDevice != null) {
            audioDevice.enable(true);
        }
        
		super.onWindowFocusChanged(hasFocus);
	}
	
	//Set when the save flag left by the previous run holds the current version code
	public boolean sameVersionRun = false;

	// True until the game timer schedules startApp; appStarted is set once startApp succeeds
	public boolean startPending = true;
	public boolean appStarted = false;
	public boolean renderRequested = false;
	// Set once the renderer has queued the engine's init for the first surface
	public boolean surfaceInitialised = false;

	public static String logTag = "AWApplication";

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}

	private static boolean rotationAllowed = true;

	public static boolean isRotationAllowed() {
		return rotationAllowed;
	}

	public static boolean isRotationLocked() {
		return !rotationAllowed;
	}

	public static void setRotationAllowed(boolean allowed) {
		rotationAllowed = allowed;
	}

	public static boolean isOrientationLocked() {
		return orientationLocked;
	}
}
