/*
 * Keeps one l per configured placement id, each with its own FacebookNativeAd listener that tracks
 * failure and reports events to AdEventReporter. parseConfig stamps loadedAt and starts every load
 * at once. isReady returns true if any ad's isAdReady holds; otherwise it restarts every ad whose
 * listener saw an error, so polling isReady is what drives retries. An error clears nativeAd and
 * sets failed, and the next isReady call resets failed and builds a fresh l.
 */
package com.briviria.admgr.adapters;

import com.briviria.admgr.AdEventReporter;
import com.facebook.ads.l;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FacebookAdapter extends AdAdapter {

    private ArrayList<FacebookNativeAd> nativeAds = new ArrayList<>();

    public FacebookAdapter() {
        super();
    }

    private void loadAd(FacebookNativeAd nat) {
        String id = nat.placementId;
        // A new l is built on each call, so a retry never reuses the failed one. nativeAd is
        // assigned only after both a() calls.
        l ad = new l(context, id);
        ad.a(nat);
        ad.a(l.b_2.e);
        nat.nativeAd = ad;
    }

    @Override
    protected void parseConfig(JSONObject config) {
        if (ids.size() > 0) {
            for (String id : ids) {
                FacebookNativeAd nat = new FacebookNativeAd();
                nat.placementId = id;
                // Records when this load started, and retries in isReady overwrite it.
                nat.loadedAt = System.currentTimeMillis();
                loadAd(nat);
                nativeAds.add(nat);
            }
        }
    }

    @Override
    public boolean isReady() {
        if (!nativeAds.isEmpty()) {
            for (FacebookNativeAd nat : nativeAds) {
                // The first ready ad ends the call, so no retries happen on that call even if
                // other ads failed.
                if (nat.isAdReady()) {
                    return true;
                }
            }
            for (FacebookNativeAd nat : nativeAds) {
                if(nat.failed) {
                    // failed is cleared before reloading, so one isReady call restarts each failed
                    // ad once.
                    nat.failed = false;
                    nat.loadedAt = System.currentTimeMillis();
                    loadAd(nat);
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Optional per-ad hook, which FacebookNativeAd calls after its own report: onLoaded on success
     * and onError on failure.
     */
    public interface LoadCallback {
        void onLoaded();
        void onError();
    }

    public class FacebookNativeAd implements com.facebook.ads.d_2 {

        public String placementId = null;
        private l nativeAd = null;
        public long loadedAt = 0;

        public boolean failed = false;

        public LoadCallback listener = null;
        /**
         * Sent as pos in every report, and it stays -1000 unless a caller sets it.
         */
        public int position = -1000;

        protected HashMap<String, Object> buildParams() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("key", placementId);
            params.put("place", place);
            params.put("pos", position);
            return params;
        }

        @Override
        public void a(com.facebook.ads.a_2 ad) {
            AdEventReporter.getInstance().reportEventWithParams("fb_native_ad_onAdLoaded", placementId, buildParams());
            // Guarded because the error callback sets nativeAd to null.
            if (nativeAd != null) {
                nativeAd.k();
            }
            if (listener != null) {
                listener.onLoaded();
            }
        }

        @Override
        public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c_2 err) {
            // Clearing nativeAd makes isAdReady false at once, and failed marks this ad for the
            // next isReady retry.
            failed = true;
            nativeAd = null;
            // err.b() is sent as the event type instead of the placement id.
            AdEventReporter.getInstance().reportEventWithParams("fb_native_ad_onError", err.b(), buildParams());
            if (listener != null) {
                listener.onError();
            }
        }

        @Override
        public void b(com.facebook.ads.a_2 ad) {
            // A click is reported as a Facebook-specific event, a shared Facebook click and cpc as
            // a value under place.
            AdEventReporter.getInstance().reportEventWithParams("fb_native_ad_onAdClicked", placementId, buildParams());
            AdEventReporter.getInstance().reportEventWithParams("facebook_ad_click", placementId, buildParams());
            AdEventReporter.getInstance().reportValue(cpc, place);
        }

        public boolean isAdReady() {
            return nativeAd != null && nativeAd.a();
        }

        @Override
        public void c(com.facebook.ads.a_2 ad) {
            AdEventReporter.getInstance().reportEventWithParams("fb_native_ad_onLoggingImpression", placementId, buildParams());
        }
    }
}
