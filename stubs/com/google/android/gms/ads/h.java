/*
 * Stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them), which no
 * registry serves; ad services are not rebuilt. A load with a non-empty unit id succeeds and one
 * with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Interstitial ad: a(listener), a(unit id), a(request) loads, a() is loaded, b() shows. */
public class h {
    private a_2 listener = new a_2() {
    };
    private String unitId = "";
    private boolean loaded = false;

    public h(Context context) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(c_2 request) {
        final boolean ok = unitId != null && !unitId.isEmpty();
        i.post(new Runnable() {
            @Override
            public void run() {
                loaded = ok;
                if (ok) {
                    listener.b();
                } else {
                    listener.a(3);
                }
            }
        });
    }

    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad: its impression, then its close; the ad is spent. */
    public void b() {
        if (loaded) {
            loaded = false;
            // Nothing is shown on screen, whereas the SDK closes only when the user dismisses the
            // ad.
            i.post(new Runnable() {
                @Override
                public void run() {
                    listener.d();
                    listener.e();
                    listener.a();
                }
            });
        }
    }
}
