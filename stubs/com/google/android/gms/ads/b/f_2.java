/*
 * Stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them), which no
 * registry serves; ad services are not rebuilt. A load with a non-empty unit id succeeds and one
 * with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.google.android.gms.ads.b;

/** A loaded app install ad. */
public class f_2 {
    final String unitId;

    public f_2(String unitId) {
        this.unitId = unitId;
    }

    /** Told when an app install ad has loaded. */
    public interface a_2 {
        void a(f_2 ad);
    }
}
