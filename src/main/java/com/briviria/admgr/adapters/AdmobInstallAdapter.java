/*
 * Loads one ad through the loader chain built in loadAd and reports each listener event to
 * AdEventReporter with the unit id, place and a fixed pos of -1000. parseConfig triggers a single
 * load when any id is configured. The ad passed to the f_2.a_2 listener is kept in installAd, and
 * isReady is true once it is non-null. Each click also reports cpc as a value under the place
 * name.
 */
package com.briviria.admgr.adapters;

import android.util.Log;

import com.briviria.admgr.AdEventReporter;

import java.util.HashMap;

import org.json.JSONObject;

public class AdmobInstallAdapter extends AdAdapter {

    /**
     * Round-robin cursor over ids: each loadAd call takes the current id and then advances it.
     */
    private int nextIndex = 0;
    private com.google.android.gms.ads.b.f_2 installAd = null;

    public AdmobInstallAdapter() {
        super();
    }

    private void loadAd() {
        // Captured as final so every event of this load carries the id it was requested with, even
        // after the cursor moves.
        final String unitId = ids.get(nextIndex);
        // With 3 ids the cursor goes 0, 1, 2, 0. ids must be non-empty, which parseConfig checks,
        // since size 0 would divide by zero.
        nextIndex = (nextIndex + 1) % ids.size();
        com.google.android.gms.ads.b_2 adLoader = new com.google.android.gms.ads.b_2.a_2(context, unitId)
                .a(new com.google.android.gms.ads.b.f_2.a_2() {
                    @Override
                    public void a(com.google.android.gms.ads.b.f_2 ad) {
                        // Nothing in this class resets it, so isReady stays true from the first
                        // delivery on.
                        installAd = ad;
                        // Reported under its own name, separate from the admob_native_ad_loaded
                        // report that b() sends.
                        AdEventReporter.getInstance().reportEvent("admob_native_install_ad_loaded", unitId);
                    }
                })
                .a(new com.google.android.gms.ads.a_2() {
                    @Override
                    public void a() {
                        super.a();
                        AdEventReporter.getInstance().reportEventWithParams("admob_native_ad_close", unitId, buildParams());
                    }

                    @Override
                    public void a(int i) {
                        super.a(i);
                        // The error code becomes the event type, e.g. code 3 is sent as "err_3",
                        // while buildParams still carries the unit id.
                        AdEventReporter.getInstance().reportEventWithParams("admob_native_ad_load_failed", "err_" + i, buildParams());
                    }

                    @Override
                    public void b() {
                        super.b();
                        AdEventReporter.getInstance().reportEventWithParams("admob_native_ad_loaded", unitId, buildParams());
                    }

                    @Override
                    public void d() {
                        super.d();
                        // A click is reported three ways: a native-specific event, a shared admob
                        // click event, and cpc as a value keyed by place.
                        AdEventReporter.getInstance().reportEventWithParams("admob_native_ad_click", unitId, buildParams());
                        AdEventReporter.getInstance().reportEventWithParams("admob_ad_click", unitId, buildParams());
                        AdEventReporter.getInstance().reportValue(cpc, place);
                    }

                    @Override
                    public void e() {
                        super.e();
                        AdEventReporter.getInstance().reportEventWithParams("admob_native_ad_impression", unitId, buildParams());
                    }

                    /**
                     * 构建上报参数
                     */
                    protected HashMap<String, Object> buildParams() {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("key", unitId);
                        params.put("place", place);
                        // pos is fixed at -1000 here, whereas the Facebook adapter sends its own
                        // position field.
                        params.put("pos", -1000);
                        return params;
                    }
                })
                .a(new com.google.android.gms.ads.b.d_2.a_2().a()).a();
        com.google.android.gms.ads.c_2 adReq = new com.google.android.gms.ads.c_2.a_2().a();
        // Only logged; the result does not change the request sent below.
        boolean isTestDevice = adReq.a(context);
        Log.i("admob", "is test device: " + isTestDevice);
        adLoader.a(adReq);
    }

    @Override
    protected void parseConfig(JSONObject config) {
        if (ids.size() > 0) {
            loadAd();
        }
    }

    @Override
    public boolean isReady() {
        return installAd != null;
    }
}
