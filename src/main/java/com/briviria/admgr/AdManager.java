/*
 * Holds the app-wide list of ad adapters and answers per-placement queries against it. init must
 * run first: it stores the context that loadConfig later passes to AdAdapter.create, binds layout
 * ids into AdResId and starts VungleManager. loadConfigs builds one adapter per JSON entry and
 * then sorts the list by order. The query methods each walk the list and stop at the first adapter
 * that has the wanted interface, matches the placement and is ready, so lower orders win. Native
 * express adapters read their view sizes from the shared nativeSizes.
 */
package com.briviria.admgr;

import android.content.Context;
import android.util.Log;

import com.briviria.admgr.adapters.AdAdapter;
import com.briviria.admgr.vungle.VungleManager;
import com.google.android.gms.ads.i;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供广告显示管理
 */
public class AdManager {

    private static final AdManager instance = new AdManager();

    /**
     * Looked up by placement in AdmobNativeExpressAdapter, which throws when no AdSize was put for
     * its place, so entries must be put before such configs load.
     */
    private final android.support.v4.h.a_2<String, AdSize> nativeSizes = new android.support.v4.h.a_2<>();
    private Context context = null;
    private LinkedList<AdAdapter> adapters = new LinkedList<>();

    private Comparator<AdAdapter> priorityComparator = new Comparator<AdAdapter>() {
        @Override
        public int compare(AdAdapter a1, AdAdapter a2) {
            // Ascending: orders 5 and 2 compare as 3, so the order-2 adapter sorts first and wins
            // placement lookups.
            return a1.getOrder() - a2.getOrder();
        }
    };

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Context context, AdConfig config) {
        // Stored for AdAdapter.create, so configs loaded before init hand a null context to every
        // adapter.
        this.context = context;
        if (config != null) {
            i.a(context, config.admobAppId);
            AdResId.bindIds(config.resIdClass);
            VungleManager.getInstance().init(context, config);
        } else {
            // With no config the context is still stored, but no ids are bound and Vungle is not
            // started.
            Log.e("admgr", "init ad manager failed, no config!");
        }
    }

    public void loadConfigs(JSONArray ads) {
        if (ads != null) {
            // A malformed entry is logged and skipped, and the remaining entries still load.
            for (int i = 0; i < ads.length(); i++) {
                try {
                    loadConfig(ads.getJSONObject(i));
                } catch (JSONException ex) {
                    Log.e("admgr", "load ad config failed! err: " + ex.getMessage());
                }
            }
        }
        // Sorting runs even when ads is null, so it also reorders adapters added earlier through
        // loadConfig alone.
        Collections.sort(adapters, priorityComparator);
    }

    public void loadConfig(JSONObject config) {
        if (config != null) {
            AdAdapter a = AdAdapter.create(this.context, config);
            // create returns null for an adtype that neither the factory nor the built-in switch
            // knows, so such entries are dropped.
            if (a != null) {
                // Appends without sorting, so adapters added only here keep insertion order until
                // the next loadConfigs call sorts the whole list.
                adapters.add(a);
            }
        }
    }

    public boolean isInterstitialReady(String placement) {
        for (AdAdapter a : adapters) {
            if (a instanceof Interstitial) {
                // placement must already be lower case to match, because AdAdapter.create
                // lowercases the configured place and matchesPlace compares exactly.
                if (a.matchesPlace(placement) && a.isReady()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean showCallbackAd(String placement, AdCallback callback) {
        for (AdAdapter a : adapters) {
            if (a instanceof CallbackAd) {
                // Attaches callback to the first ready CallbackAd for the placement and returns
                // true. A false result leaves every adapter untouched.
                if (a.matchesPlace(placement) && a.isReady()) {
                    ((CallbackAd) a).setCallback(callback);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the first ready Interstitial for the placement and returns true. Returns false when
     * none matches.
     */
    public boolean showInterstitial(String placement) {
        // Same first-match rule as isInterstitialReady, so a true from that call for the same
        // placement means this one finds an adapter.
        for (AdAdapter a : adapters) {
            if (a instanceof Interstitial) {
                if (a.matchesPlace(placement) && a.isReady()) {
                    ((Interstitial) a).show();
                    return true;
                }
            }
        }
        return false;
    }

    public android.support.v4.h.a_2<String, AdSize> getNativeSizes() {
        // Returns the shared instance itself, so entries put through it are the ones native
        // express adapters read.
        return nativeSizes;
    }

    public boolean isCallbackReady(String placement) {
        for (AdAdapter a : adapters) {
            if (a instanceof CallbackAd) {
                // Same scan as showCallbackAd without attaching anything, so it can be polled
                // before showing.
                if (a.matchesPlace(placement) && a.isReady()) {
                    return true;
                }
            }
        }
        return false;
    }
}
