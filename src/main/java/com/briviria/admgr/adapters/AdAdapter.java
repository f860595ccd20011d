/*
 * Base for one configured ad slot. create turns a JSON entry into a concrete adapter, fills the
 * shared fields and then calls parseConfig, where each subclass starts loading. A static factory,
 * if set, gets the first chance to build any adtype, and the built-in switch runs only when it
 * returns null. Subclasses decide readiness, while AdManager matches by place and sorts by order.
 */
package com.briviria.admgr.adapters;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdAdapter {

    public interface AdAdapterFactory {
        AdAdapter createAd(String type, String placement);
    }

    /**
     * Static and shared by every create call, so it must be set before configs load to take
     * effect.
     */
    public static AdAdapterFactory factory = null;

    protected Context context = null;
    private String adType = null;

    protected String place = null;
    protected int order = 0;
    protected double cpc = 0.02;
    protected ArrayList<String> ids = new ArrayList<>();

    public static AdAdapter create(Context context, JSONObject config) {
        // optString gives an empty string for a missing key, so a missing adtype matches no branch
        // and create returns null. place is lowercased too, which matchesPlace relies on.
        String adType = config.optString("adtype").toLowerCase();
        String place = config.optString("place").toLowerCase();
        int order = config.optInt("order");
        // cpc defaults to 0.02 when missing, and adapters report it as a value on each click.
        double cpc = config.optDouble("cpc", 0.02);

        AdAdapter result = null;
        if (factory != null) {
            result = factory.createAd(adType, place);
        }

        if (result == null) {
            if (adType.equals("fb")) {
                result = new FacebookAdapter();
            } else if (adType.equals("admob")) {
                result = new AdmobInstallAdapter();
            } else if (adType.equals("admob_fullscr")) {
                result = new AdmobInterstitialAdapter();
            } else if (adType.equals("admob_ne")){
                result = new AdmobNativeExpressAdapter();
            }else if (adType.equals("vungle")) {
                result = new VungleAdapter();
            } else {
                // No factory result and no known adtype: null is returned before any field is set.
                return result;
            }
        }

        // Fields are set after construction, so subclass constructors still see defaults, while
        // parseConfig runs last and can use them all.
        result.context = context;
        result.adType = adType;
        result.place = place;
        result.order = order;
        result.cpc = cpc;

        // Ids keep JSON order. A missing ids array leaves the list empty, which subclasses check
        // before loading.
        JSONArray ids = config.optJSONArray("ids");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                result.ids.add(ids.optString(i));
            }
        }
        result.parseConfig(config);
        return result;
    }

    protected abstract void parseConfig(JSONObject config);

    public boolean matchesPlace(String place) {
        // Exact, case-sensitive comparison against the lowercased place, so "Home" never matches a
        // place configured as "home".
        return this.place != null && this.place.equals(place);
    }

    public abstract boolean isReady();

    public int getOrder() {
        return order;
    }
}
