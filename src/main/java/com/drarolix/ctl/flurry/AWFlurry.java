/*
 * Sends error and event reports to the Flurry analytics agent, but only while a session is open,
 * which is tracked by apiKey being non-empty. startFlurry reads the key from the app manifest's
 * meta-data and opens the session, and stopFlurry closes it and empties the key. Any report made
 * before startFlurry or after stopFlurry is silently dropped. Details for an event are gathered
 * one at a time by setEventDetail and then used up by the next reportEventWithDetails call.
 */
package com.drarolix.ctl.flurry;

import android.content.pm.PackageManager;

import com.drarolix.ctl.util.AWTools;
import com.flurry.android.FlurryAgent;

import java.util.Hashtable;

public class AWFlurry {
    /**
     * Parameters pending for the next reportEventWithDetails call, or null when none are pending;
     * being static, they are shared by every caller.
     */
    static Hashtable eventDetails;
    /**
     * Gate for every report: null or empty means no session, so calls are ignored; it starts
     * empty, so nothing is sent before startFlurry.
     */
    static String apiKey = "";

    public static final void reportError(String description,String message) {
        if (apiKey!=null && apiKey.equals("")==false) {
            // Description and message are joined with a colon, so "load" and "timeout" give
            // "load:timeout".
            FlurryAgent.onError(description+":"+message,message,"AWFlurry");
        }
    }

    public static final void reportEvent(String eventName) {
        if (apiKey!=null && apiKey.equals("")==false) {
            FlurryAgent.logEvent(eventName);
        }
    }

    public static final void reportEvent(String eventName, boolean mayTime) {
        if (apiKey!=null && apiKey.equals("")==false) {
            FlurryAgent.logEvent(eventName,mayTime);
        }
    }

    public static final void reportEventWithDetails(String eventName) {
        if (apiKey!=null && apiKey.equals("")==false) {
            if (eventDetails!=null) {
                FlurryAgent.logEvent(eventName,eventDetails);
            }
        }
        // Cleared even when nothing was sent, so stale details never attach to a later event.
        eventDetails = null;
    }

    public static final void reportEventWithDetails(String eventName,
                                                    boolean mayTime) {
        if (apiKey!=null && apiKey.equals("")==false) {
            FlurryAgent.logEvent(eventName,eventDetails,mayTime);
        }
        eventDetails = null;
    }

    public static final void setEventDetail(String name,String data) {
        if (eventDetails==null) {
            eventDetails = new Hashtable();
        }
        // A repeated name replaces its earlier value, and Hashtable throws NullPointerException
        // for a null name or data.
        eventDetails.put(name,data);
    }

    public static final void startFlurry() {
        String pName = AWTools.getActivity().getPackageName();
        android.content.pm.ApplicationInfo ai = null;
        try {
          // GET_META_DATA is needed for ai.metaData to be filled in.
          ai = AWTools.getActivity().getPackageManager().getApplicationInfo(pName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
          AWTools.trace(9, "Failed to find Application Info for package name" + pName);
          // apiKey is left as it was, so reporting keeps its previous on or off state.
          return;
        }
        // metaData is null when the manifest declares no meta-data at all.
        apiKey = (ai.metaData == null ? null : ai.metaData.getString("com.drarolix.flurrykey"));
        if (apiKey!=null && apiKey.equals("")==false) {
            FlurryAgent.setUseHttps(true);
            FlurryAgent.onStartSession(AWTools.getActivity(),apiKey);
        } else {
          AWTools.trace(9, "Failed to find Flurry api key");
        }
    }

    public static final void stopFlurry() {
        if (apiKey!=null && apiKey.equals("")==false) {
            FlurryAgent.onEndSession(AWTools.getActivity());
            // Emptying the key turns later reports into no-ops until startFlurry runs again.
            apiKey = "";
        }
    }
}
