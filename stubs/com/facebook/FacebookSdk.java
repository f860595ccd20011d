/*
 * Stand-in for the Facebook SDK's entry point; it writes each call to the log. No network.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    /** Initialises the SDK; the same as sdkInitialize. */
    public static void a(Context context) {
        sdkInitialize(context);
    }

    public static void sdkInitialize(Context context) {
        // Only logs the package; nothing is initialised.
        Log.i("FacebookSdk", "sdkInitialize: " + context.getPackageName());
    }
}
