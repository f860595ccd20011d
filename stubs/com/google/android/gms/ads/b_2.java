/*
 * Stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them), which no
 * registry serves; ad services are not rebuilt. A load with a non-empty unit id succeeds and one
 * with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.b.d_2;
import com.google.android.gms.ads.b.f_2;

/** Native ad loader, built by its a_2 builder; a(request) loads an app install ad. */
public class b_2 {
    private final String unitId;
    private final f_2.a_2 installListener;
    private final com.google.android.gms.ads.a_2 listener;

    b_2(String unitId, f_2.a_2 installListener, com.google.android.gms.ads.a_2 listener) {
        this.unitId = unitId;
        this.installListener = installListener;
        this.listener = listener;
    }

    public void a(c_2 request) {
        // The request is ignored: any non-empty unit id loads, and an empty or null one fails with
        // code 3.
        final boolean ok = unitId != null && !unitId.isEmpty();
        i.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    if (installListener != null) {
                        installListener.a(new f_2(unitId));
                    }
                    listener.b();
                } else {
                    listener.a(3);
                }
            }
        });
    }

    /** Loader builder. */
    public static class a_2 {
        private final String unitId;
        private f_2.a_2 installListener = null;
        private com.google.android.gms.ads.a_2 listener = new com.google.android.gms.ads.a_2() {
        };

        public a_2(Context context, String unitId) {
            this.unitId = unitId;
        }

        public a_2 a(f_2.a_2 installListener) {
            this.installListener = installListener;
            return this;
        }

        public a_2 a(com.google.android.gms.ads.a_2 listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The options are ignored.
         */
        public a_2 a(d_2 options) {
            return this;
        }

        public b_2 a() {
            return new b_2(unitId, installListener, listener);
        }
    }
}
