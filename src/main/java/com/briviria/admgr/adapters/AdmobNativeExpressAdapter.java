/*
 * Creates one j view per configured unit id, each listened to by its own NativeExpressAd, and
 * reports that view's events to AdEventReporter. parseConfig builds and requests every view at
 * once. The view size comes from AdManager's shared size table keyed by this adapter's place, so
 * that entry must be put before the config loads or buildAdSize throws. isReady scans the views
 * for one whose listener marked it loaded and whose a() is false.
 */
package com.briviria.admgr.adapters;

import com.briviria.admgr.AdEventReporter;
import com.briviria.admgr.AdManager;
import com.briviria.admgr.AdSize;
import com.google.android.gms.ads.j;
import com.google.android.gms.ads.k;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdmobNativeExpressAdapter extends AdAdapter {

    /**
     * One entry per id, in ids order, and each entry is added after its request is sent.
     */
    private ArrayList<NativeExpressAd> ads = new ArrayList<>();

    public AdmobNativeExpressAdapter() {
        super();
    }

    private com.google.android.gms.ads.d_2 buildAdSize(android.support.v4.h.a_2<String, AdSize> sizes) {
        // place is the lowercased config value, so the key put through getNativeSizes must be
        // lowercase too, e.g. "home", not "Home".
        AdSize size = sizes.get(place);
        if (size == null) {
            // Thrown during parseConfig, so it propagates out of AdAdapter.create and
            // AdManager.loadConfig, because loadConfigs catches only JSONException.
            throw new RuntimeException("Please set NativeExpressAdView is size !!! ——> AdManager.getInstance().getNativeSizes().put(place, new AdSize(width, height))");
        } else {
            // Width and height pass through unchanged, e.g. AdSize(320, 150) gives d_2(320, 150).
            return new com.google.android.gms.ads.d_2(size.getWidth(), size.getHeight());
        }
    }

    private void loadAd(final NativeExpressAd nat) {
        final j adView = new j(context);
        // Unit id, size, video options and listener are all set before the request is sent at the
        // end.
        adView.setAdUnitId(nat.adUnitId);
        android.support.v4.h.a_2<String, AdSize> sizes = AdManager.getInstance().getNativeSizes();
        com.google.android.gms.ads.d_2 size = buildAdSize(sizes);
        adView.setAdSize(size);


        com.google.android.gms.ads.l videoOptions = new com.google.android.gms.ads.l.a_2()
                .a(true)
                .a();
        adView.setVideoOptions(videoOptions);
        // Retrieves the VideoController that can be used to control the video
        // events of the ad.
        k videoController = adView.getVideoController();
        // The registered a() only calls super, so no video event is reported.
        videoController.a(new k.a_2() {
            @Override
            public void a() {
                super.a();
            }
        });
        // nat receives this view's events, and its loaded flag is what isReady reads.
        adView.setAdListener(nat);
        com.google.android.gms.ads.c_2 adReq = new com.google.android.gms.ads.c_2.a_2().a();

        adView.a(adReq);
        // Stored so isReady can query this view through its listener.
        nat.adView = adView;
    }

    @Override
    protected void parseConfig(JSONObject config) {
        if (ids.size() > 0) {
            // Each id gets its own view and listener, so a duplicate id yields two separate views.
            for (String id : ids) {
                NativeExpressAd nat = new NativeExpressAd();
                nat.adUnitId = id;
                loadAd(nat);
                ads.add(nat);
            }
        }
    }

    @Override
    public boolean isReady() {
        if (!ads.isEmpty()) {
            for (NativeExpressAd ad : ads) {
                // The first view that is loaded and whose adView.a() is false makes the adapter
                // ready, and later views are not checked.
                if (!ad.adView.a() && ad.adView != null && ad.loaded) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Listener for one view. b() sets loaded and a(int) clears it, so loaded means the view holds
     * an ad. Each event is reported under an ne-specific name and also a shared
     * native name.
     */
    public class NativeExpressAd extends com.google.android.gms.ads.a_2 {
        /**
         * Set by parseConfig before loadAd. It is sent as the event type and as the key param of
         * most reports.
         */
        String adUnitId = null;

        private j adView = null;
        boolean loaded = false;

        private HashMap<String, Object> buildParams() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("key", adUnitId);
            params.put("place", place);
            // pos is fixed at -1000 for every view.
            params.put("pos", -1000);
            return params;
        }

        @Override
        public void a() {
            super.a();
            // a() sets loaded as well, so after this event the view still counts toward isReady.
            loaded = true;
            AdEventReporter.getInstance().reportEventWithParams("admob_native_ne_ad_close", adUnitId, buildParams());
            AdEventReporter.getInstance().reportEventWithParams("admob_native_ad_close", adUnitId, buildParams());
        }

        @Override
        public void a(int i) {
            super.a(i);
            loaded = false;
            // The code is reported as its event type under both names, e.g. code 3 becomes
            // "err_3".
            AdEventReporter.getInstance().reportEventWithParams("admob_native_ne_ad_load_failed", "err_" + i, buildParams());
            AdEventReporter.getInstance().reportEventWithParams("admob_native_ad_load_failed", "err_" + i, buildParams());
        }

        @Override
        public void b() {
            super.b();
            loaded = true;
            AdEventReporter.getInstance().reportEventWithParams("admob_native_ne_ad_loaded", adUnitId, buildParams());
            AdEventReporter.getInstance().reportEventWithParams("admob_native_ad_loaded", adUnitId, buildParams());
        }

        @Override
        public void c() {
            super.c();
            // A click fans out to four reports: the ne click, the native click, the shared admob
            // click, and cpc as a value under place.
            AdEventReporter.getInstance().reportEventWithParams("admob_native_ne_ad_click", adUnitId, buildParams());
            AdEventReporter.getInstance().reportEventWithParams("admob_native_ad_click", adUnitId, buildParams());
            AdEventReporter.getInstance().reportEventWithParams("admob_ad_click", adUnitId, buildParams());
            AdEventReporter.getInstance().reportValue(cpc, place);
        }

        @Override
        public void d() {
            super.d();
        }

        @Override
        public void e() {
            super.e();
            AdEventReporter.getInstance().reportEventWithParams("admob_native_ne_ad_impression", adUnitId, buildParams());
            AdEventReporter.getInstance().reportEventWithParams("admob_native_ad_impression", adUnitId, buildParams());
        }
    }
}
