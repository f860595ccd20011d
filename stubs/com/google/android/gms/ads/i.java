/*
 * Stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them), which no
 * registry serves; ad services are not rebuilt. A load with a non-empty unit id succeeds and one
 * with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** The SDK's entry point. */
public class i {
    /** Initialises the SDK for the app id. */
    public static void a(Context context, String appId) {
        // Only logs the id; nothing is initialised.
        Log.i("Ads", "initialize, app id: " + appId);
    }

    static void post(Runnable r) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
    }
}
