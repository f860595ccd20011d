/*
 * Stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them), which no
 * registry serves; ad services are not rebuilt. A load with a non-empty unit id succeeds and one
 * with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.google.android.gms.ads.b;

/** Native ad options. */
public class d_2 {
    /** Options builder. */
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
