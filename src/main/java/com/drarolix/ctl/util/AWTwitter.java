/*
 * Finds installed apps that can post a short message by matching plain-text share targets against
 * a fixed set of activity class names, then sends text to one of them. canSendTweet must run
 * before showTweetSheet, because it rebuilds the name table and creates resolvedActivities, which
 * showTweetSheet reads. The two methods share state only through these static maps and
 * selectedTarget.
 */
package com.drarolix.ctl.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AWTwitter {
	/**
	 * Maps a display label to the activity class name to look for.
	 */
	private static HashMap targetClassNames;
	
	/**
	 * Optional label key into targetClassNames; when it names a resolved activity, showTweetSheet
	 * prefers that one.
	 */
	private static Object selectedTarget;
	/**
	 * Resolved ActivityInfo entries keyed by class name; when two apps expose the same class name,
	 * the one found last is kept.
	 */
	private static HashMap resolvedActivities; 
	
	public static boolean canSendTweet() {
		targetClassNames = new HashMap();
		targetClassNames.put("Twitter", "com.twitter.android.PostActivity");
		targetClassNames.put("Twitter5", "com.twitter.applib.PostActivity");
		targetClassNames.put("UberSocial", "com.twidroid.activity.SendTweet");
		targetClassNames.put("TweetDeck", "com.tweetdeck.compose.ComposeActivity");
		targetClassNames.put("Seesmic", "com.seesmic.ui.Composer");
		targetClassNames.put("TweetCaster", "com.handmark.tweetcaster.ShareSelectorActivity");
		targetClassNames.put("Plume", "com.levelup.touiteur.appwidgets.TouiteurWidgetNewTweet");
		targetClassNames.put("Twicca", "jp.r246.twicca.statuses.Send");
		
		resolvedActivities = new HashMap();

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		PackageManager manager = AWTools.getActivity().getPackageManager();  
		List<ResolveInfo> candidates = manager.queryIntentActivities(shareIntent, 0); 
		int size = candidates.size();
		boolean targetsFound = false;
		for (int i = 0; i < size; i++) {
			ResolveInfo candidate = candidates.get(i);
			ActivityInfo target = candidate.activityInfo;

			// Only the class name is compared, not the package, so any app exposing a listed class
			// name matches.
			if (targetClassNames.containsValue(target.name)) {
				resolvedActivities.put(target.name, target);
				targetsFound = true;
			}
		}
	   	      
		return targetsFound;
	}
	
	
	public static boolean showTweetSheet(String tweet, String url) { 
		
		boolean sent = false;
		String packageName = null;
		String className = null;
		
		if ( resolvedActivities.size() > 0 )
		{
			ActivityInfo target = null;
			// The default is the first entry in HashMap iteration order, which is unspecified, so
			// with several matches it is arbitrary.
			Iterator it = resolvedActivities.entrySet().iterator();
			if( it.hasNext() ) {
				Map.Entry pairs = (Map.Entry)it.next();
				target = (ActivityInfo)pairs.getValue();
			}
			
			if( selectedTarget != null ) {
				String name = (String)targetClassNames.get(selectedTarget);
				if( resolvedActivities.containsKey(name) ) {
					target = (ActivityInfo)resolvedActivities.get(name);
				}
			}
			packageName = target.applicationInfo.packageName;
			className = target.name;
		}
	
		if (packageName != null && className != null) { 
		    ComponentName comp = new ComponentName(packageName, className);
		    Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		    tweetIntent.setComponent(comp);
		    
		    String type = "text/plain";
		    // Class names containing com.twidroid get a different MIME type; every other target
		    // gets text/plain.
		    if ( comp.getClassName().contains("com.twidroid")) type = "application/twitter";
		    tweetIntent.setType(type);
		    // The tweet and the url are joined by one space: "Hi" and "u" give "Hi u".
		    tweetIntent.putExtra(Intent.EXTRA_TEXT, tweet + " " + url); 
		    AWTools.getActivity().startActivity(tweetIntent);
		    sent = true;
		}
		// True only when an activity was started; false when canSendTweet found no match.
		return sent;		
	}	
	
	public static boolean canFollow() {
		return false;
	}

}
