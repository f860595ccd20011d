/*
 * Stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them), which no
 * registry serves; ad services are not rebuilt. A load with a non-empty unit id succeeds and one
 * with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.google.android.gms.ads;

/** Video options. */
public class l {
    final boolean startMuted;

    l(boolean startMuted) {
        this.startMuted = startMuted;
    }

    /** Options builder: a(muted) starts muted, a() builds. */
    public static class a_2 {
        private boolean startMuted = false;

        public a_2 a(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public l a() {
            return new l(startMuted);
        }
    }
}
