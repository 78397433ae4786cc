// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics): nothing is
// sent anywhere; events, user properties and the current screen are logged and the last values
// kept in memory.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Map<String, Bundle> lastEvents = new HashMap<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private String currentScreen;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        lastEvents.put(name, params == null ? new Bundle() : new Bundle(params));
        Log.d(TAG, "event " + name + " " + params);
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        Log.d(TAG, "user property " + name + " = " + value);
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
        Log.d(TAG, "screen " + screenName + " (" + screenClassOverride + ")");
    }

    /** The parameters of the last event logged under name, or null when none was. */
    public synchronized Bundle getLastEvent(String name) {
        return lastEvents.get(name);
    }

    public synchronized String getUserProperty(String name) {
        return userProperties.get(name);
    }

    public synchronized String getCurrentScreen() {
        return currentScreen;
    }
}
