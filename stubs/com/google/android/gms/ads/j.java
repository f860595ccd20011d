/*
 * Stand-in for the Google Mobile Ads SDK (obfuscated names as the app calls them), which no
 * registry serves; ad services are not rebuilt. A load with a non-empty unit id succeeds and one
 * with an empty id fails, each reported to the listener on the main looper. No network.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Native express ad view; a(request) loads, a() tells whether a load is under way. */
public class j {
    private final k videoController = new k();
    private String unitId = "";
    private a_2 listener = new a_2() {
    };
    private boolean loading = false;

    public j(Context context) {
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * The size, like the video options, is ignored, and the view draws nothing.
     */
    public void setAdSize(d_2 size) {
    }

    public void setVideoOptions(l options) {
    }

    public k getVideoController() {
        return videoController;
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        loading = true;
        final boolean ok = unitId != null && !unitId.isEmpty();
        i.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (ok) {
                    listener.b();
                } else {
                    listener.a(3);
                }
            }
        });
    }

    public boolean a() {
        return loading;
    }
}
