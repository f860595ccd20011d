/*
 * Stand-in for the Facebook SDK's app events logger; analytics servers aren't reachable here, so
 * it writes each call, with its values, to the log.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "FacebookAppEvents";

    private final String packageName;

    private AppEventsLogger(String packageName) {
        this.packageName = packageName;
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp: " + context.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context.getPackageName());
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Only logs; the SDK's logger queues events and sends them in batches.
        Log.i(TAG, "logEvent(" + packageName + "): " + eventName + " " + parameters);
    }
}
