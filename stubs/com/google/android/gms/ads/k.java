/*
 * Stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them), which no
 * registry serves; ad services are not rebuilt. A load with a non-empty unit id succeeds and one
 * with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.google.android.gms.ads;

/** Video controller of a native express ad. */
public class k {
    a_2 callbacks = null;

    /**
     * Only stored; never called, since no video plays.
     */
    public void a(a_2 callbacks) {
        this.callbacks = callbacks;
    }

    /** Video lifecycle callbacks: a() the video ended. */
    public abstract static class a_2 {
        public void a() {
        }
    }
}
