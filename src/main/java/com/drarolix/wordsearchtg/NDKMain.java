/*
 * Entry activity for the word-search game. It loads the native library WordSearchTG at class load
 * with external storage switched off. It sets the window style and portrait orientation before
 * handing off to AWApplication, and decides which bundled assets to copy out. unpackAssets walks
 * the asset root and picks files by name and screen size, passing the APK file's last-modified
 * time to each unpack call. onStart and onStop bracket the analytics session.
 */
package com.drarolix.wordsearchtg;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.drarolix.ctl.AWApplication;
import com.drarolix.ctl.AWNDKLib;
import com.drarolix.ctl.flurry.AWFlurry;
import com.drarolix.ctl.util.AWTools;

import java.io.File;
import java.io.IOException;

public class NDKMain extends AWApplication {
    static {
   		System.loadLibrary("WordSearchTG");
   		AWNDKLib.useExternalStorage = false;
    }

	@Override
    protected final boolean unpackAssets() {
       	// Reports whether at least one unpack call was made. An IOException ends the scan silently
       	// and returns whatever had been reached.
       	boolean unpacked = false;
       	DisplayMetrics displaymetrics = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        try {
	        File f = new File(getPackageCodePath());
	        long lastModifiedTime = f.lastModified();
	        String[] assets = getAssets().list("");
	        // The smaller display side, for example 480 for 480x800, gates the larger content
	        // packs.
	        int screensize = displaymetrics.widthPixels < displaymetrics.heightPixels ? displaymetrics.widthPixels : displaymetrics.heightPixels;
	        // Example for 800x1280 (smaller side 800): 300 and 480 BaseRes are skipped (1280
	        // exceeds 1024), 600 and 900 are unpacked, and 1280 is skipped because 800 is below
	        // 936.
	        for (int i = 0; i < assets.length; ++i) {
	        	String assetFilename = assets[i];
	        	// Each BaseRes.pdb is unpacked only inside its pixel window, and windows overlap:
	        	// 480x800 gets 480BaseRes but not 300BaseRes, while 600x1024 gets 480 and 600.
	        	// Other .pdb, .xml, .tree, .h, .rh, .sqlite and .json files are always unpacked;
	        	// tmpcache.json never is.
	        	if ( !assetFilename.contains("tmpcache.json") &&
	        			( assetFilename.endsWith("17.json") || assetFilename.endsWith("15.json") || assetFilename.contains("VacationPack13")
	        					? screensize > 480 // these packs only on screens whose smaller side exceeds 480
	        					: assetFilename.endsWith(".json") ||
	        					(assetFilename.endsWith("300BaseRes.pdb")
	        							? ((displaymetrics.widthPixels >= 320) && (displaymetrics.widthPixels <= 480) && (displaymetrics.heightPixels >= 320) && (displaymetrics.heightPixels <= 480))
	        							: assetFilename.endsWith("480BaseRes.pdb")
	        							? ((displaymetrics.widthPixels >= 480) && (displaymetrics.widthPixels <= 1024) && (displaymetrics.heightPixels >= 480) && (displaymetrics.heightPixels <= 1024))
	        							: assetFilename.endsWith("600BaseRes.pdb")
	        							? ((displaymetrics.widthPixels >= 600) && (displaymetrics.widthPixels <= 1281) && (displaymetrics.heightPixels >= 600) && (displaymetrics.heightPixels <= 1281))
	        							: assetFilename.endsWith("900BaseRes.pdb")
	        							? ((displaymetrics.widthPixels >= 800) && (displaymetrics.widthPixels <= 1440) && (displaymetrics.heightPixels >= 800) && (displaymetrics.heightPixels <= 1440))
	        							: assetFilename.endsWith("1280BaseRes.pdb")
	        							?  ((displaymetrics.widthPixels >= 936) && (displaymetrics.heightPixels >= 936))
	        							: assetFilename.endsWith(".pdb") ||
	        							assetFilename.endsWith(".xml") || 
	        							assetFilename.endsWith(".tree") ||
	        							assetFilename.endsWith(".h") ||
	        							assetFilename.endsWith(".rh") ||
	        							assetFilename.endsWith(".sqlite")
	        							)
	        			) )
	        	{
	        		// Each asset is unpacked independently, so one failing call does not stop
	        		// later ones unless it throws IOException.
	        		AWTools.unpackAsset(assetFilename, lastModifiedTime, false);
	        		unpacked = true;
	        	}
	        }
        }
        catch (IOException ex) {
        }
        return unpacked;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	// && binds tighter than ||, so the window goes full screen without a title unless the
    	// manufacturer matches and the height is 580–600 or 980–1024 pixels. For example, a
    	// matching device 1024 pixels tall keeps its title bar.
    	if (!(Build.MANUFACTURER.equals("BN LLC") || Build.MANUFACTURER.equals("Barnes&Noble") || Build.MANUFACTURER.equals("BarnesAndNoble"))
                || !(displaymetrics.heightPixels >= 580 && displaymetrics.heightPixels <= 600)
    			&& !(displaymetrics.heightPixels >= 980 && displaymetrics.heightPixels <= 1024))
    	{
    		// Android requires requestWindowFeature before any content is added, so these calls
    		// must stay ahead of super.onCreate.
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
		AWApplication.setForceOrientation( false );
		
    	// SENSOR_PORTRAIT exists from API 9 on and allows either portrait direction; older
    	// releases get fixed portrait.
    	if( Build.VERSION.SDK_INT >= 9 ) {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    	}
    	else {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}

    	// Called last so the window and orientation settings are already in place when the base
    	// class's onCreate runs.
    	super.onCreate(savedInstanceState);
    }

	@Override
	protected void onStart() {
    	super.onStart();
    	// The session starts after super.onStart and ends before super.onStop, so it spans only
    	// the visible lifetime.
    	AWFlurry.startFlurry();
    }
    
    @Override
    protected void onStop() {
       	AWFlurry.stopFlurry();
       	super.onStop();
    }
	
	 @Override
	  public void onActivityResult( int requestCode, int result, Intent data )
	  {                                                     
	    super.onActivityResult( requestCode, result, data );   
	  }    
}
