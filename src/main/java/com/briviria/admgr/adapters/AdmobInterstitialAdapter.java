/*
 * Full-screen adapter driven by the show count from its config. parseConfig reads that count into
 * attempts and calls loadAndShow. loadAndShow either clears interstitial when attempts is not
 * positive, or creates one h for the next unit id, attaches a reporting listener and issues a
 * request. isReady needs interstitial non-null and its a() true. show() calls b() on it and is
 * reached from AdManager.showInterstitial only after isReady.
 */
package com.briviria.admgr.adapters;

import com.briviria.admgr.AdEventReporter;
import com.briviria.admgr.Interstitial;
import com.google.android.gms.ads.h;

import java.util.HashMap;

import org.json.JSONObject;

public class AdmobInterstitialAdapter extends AdAdapter implements Interstitial {

    /**
     * Read from the config's show key, where 0 or a missing key turns loading off altogether.
     */
    private int attempts = 0;
    private int nextIndex = 0;
    private h interstitial = null;

    public AdmobInterstitialAdapter() {
        super();
    }

    private void loadAndShow() {
        // attempts <= 0 leaves interstitial null, so isReady is false and AdManager never calls
        // show on this adapter.
        if (attempts <= 0) {
            interstitial = null;
        } else {
            final String unitId = ids.get(nextIndex);
            // Round-robin cursor, e.g. with 2 ids it goes 0, 1, 0. A positive show count with no
            // ids fails at ids.get above.
            nextIndex = (nextIndex + 1) % ids.size();

            interstitial = new h(context);
            interstitial.a(new com.google.android.gms.ads.a_2() {
                @Override
                public void a() {
                    super.a();
                    AdEventReporter.getInstance().reportEventWithParams("admob_interstitial_ad_close", unitId, buildParams());
                }

                @Override
                public void a(int i) {
                    super.a(i);
                    // The error code becomes the event type, e.g. code 2 is sent as "err_2".
                    AdEventReporter.getInstance().reportEventWithParams("admob_interstitial_ad_load_failed", "err_" + i, buildParams());
                }

                @Override
                public void b() {
                    super.b();
                    AdEventReporter.getInstance().reportEventWithParams("admob_interstitial_ad_loaded", unitId, buildParams());
                }

                @Override
                public void c() {
                    super.c();
                    // A click is reported as an interstitial click, a shared admob click and cpc
                    // as a value under place.
                    AdEventReporter.getInstance().reportEventWithParams("admob_interstitial_ad_click", unitId, buildParams());
                    AdEventReporter.getInstance().reportEventWithParams("admob_ad_click", unitId, buildParams());
                    AdEventReporter.getInstance().reportValue(cpc, place);
                }

                @Override
                public void d() {
                    super.d();
                }

                @Override
                public void e() {
                    super.e();
                    AdEventReporter.getInstance().reportEventWithParams("admob_interstitial_ad_impression", unitId, buildParams());
                }

                /**
                 * 构建上报参数
                 */
                protected HashMap<String, Object> buildParams() {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("key", unitId);
                    params.put("place", place);
                    params.put("pos", -1000);
                    return params;
                }
            });
            // The unit id is given to a() before the request below is issued.
            interstitial.a(unitId);
            com.google.android.gms.ads.c_2 adReq = new com.google.android.gms.ads.c_2.a_2().a();

            interstitial.a(adReq);
        }
    }

    @Override
    protected void parseConfig(JSONObject config) {
        attempts = config.optInt("show");
        loadAndShow();
    }

    @Override
    public void show() {
        // Precondition: interstitial is non-null, as guaranteed when callers check isReady first
        // like AdManager.showInterstitial does.
        interstitial.b();
    }

    @Override
    public boolean isReady() {
        return interstitial != null && interstitial.a();
    }
}
