/*
 * Stand-in for the Facebook Audience Network SDK (obfuscated names as the app calls them), which
 * no registry serves; ad services are not rebuilt. A load with a non-empty placement id succeeds
 * and one with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Native ad: a(listener), a(flags) loads, a() is loaded, k() logs its impression. */
public class l implements a_2 {
    /** What to cache of the ad's media; e is all of it. */
    public enum b_2 {
        e
    }

    private final String placementId;
    private d_2 listener = null;
    private boolean loaded = false;

    public l(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(d_2 listener) {
        this.listener = listener;
    }

    public void a(b_2 cacheFlags) {
        // The cache flags are ignored and nothing is downloaded: any non-empty placement id fills,
        // and an empty or null one fails.
        final boolean ok = placementId != null && !placementId.isEmpty();
        post(new Runnable() {
            @Override
            public void run() {
                loaded = ok;
                if (ok) {
                    listener.a(l.this);
                } else {
                    listener.a(l.this, new c_2(1001, "No fill"));
                }
            }
        });
    }

    public boolean a() {
        return loaded;
    }

    public void k() {
        if (loaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.c(l.this);
                }
            });
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
