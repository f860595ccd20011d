/*
 * Stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them), which no
 * registry serves; ad services are not rebuilt. A load with a non-empty unit id succeeds and one
 * with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.google.android.gms.ads;

/** Ad size in dp. */
public class d_2 {
    final int width;
    final int height;

    public d_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
