/*
 * Stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them), which no
 * registry serves; ad services are not rebuilt. A load with a non-empty unit id succeeds and one
 * with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Build;

/** Ad request. */
public class c_2 {
    /** Whether the device is a test device: an emulator is one. */
    public boolean a(Context context) {
        // Checks the fingerprint only; the SDK matches the request's test device ids.
        return Build.FINGERPRINT.startsWith("generic");
    }

    /** Request builder. */
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
