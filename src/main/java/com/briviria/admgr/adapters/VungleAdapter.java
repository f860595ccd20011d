/*
 * Links the ad manager's video slot to Vungle. parseConfig registers this adapter as a Vungle
 * event listener and either loads every id at once or, if Vungle isn't initialised yet, queues
 * itself with VungleManager for onInitialized. Readiness and playing both pick the first playable
 * id in ids order. The callback field marks a play started by this adapter, so start and end
 * events from other plays are ignored.
 */
package com.briviria.admgr.adapters;

import com.briviria.admgr.AdCallback;
import com.briviria.admgr.AdEventReporter;
import com.briviria.admgr.CallbackAd;
import com.briviria.admgr.vungle.VungleManager;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Video ad over Vungle placements (its ids). It loads them once Vungle is initialised, is ready
 * when one of them is playable, and setCallback plays it and calls onDone when it ends.
 */
public class VungleAdapter extends AdAdapter implements CallbackAd, VungleAdEventListener {

    /**
     * The publisher is read when the adapter is constructed, so VungleManager must hold it by
     * then.
     */
    private final VunglePub publisher = VungleManager.getInstance().publisher;
    private AdCallback callback = null;

    @Override
    protected void parseConfig(JSONObject config) {
        publisher.addEventListeners(this);
        if (VungleManager.getInstance().initialized) {
            onInitialized();
        } else {
            // Until onInitialized runs, this adapter loads nothing.
            VungleManager.getInstance().listeners.add(this);
        }
    }

    public void onInitialized() {
        for (String id : ids) {
            publisher.loadAd(id);
        }
    }

    /**
     * Returns the first id, in list order, that Vungle reports playable, or null; e.g. ids [v1,
     * v2] with only v2 playable give v2.
     */
    private String playableId() {
        for (String id : ids) {
            if (publisher.isAdPlayable(id)) {
                return id;
            }
        }
        return null;
    }

    @Override
    public boolean isReady() {
        return playableId() != null;
    }

    @Override
    public void setCallback(AdCallback callback) {
        // With nothing playable, the callback is dropped and never called.
        String id = playableId();
        if (id != null) {
            this.callback = callback;
            publisher.playAd(id);
        }
    }

    private HashMap<String, Object> buildParams(String placement) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", placement);
        params.put("place", place);
        // pos is fixed at -1000 for every Vungle event.
        params.put("pos", -1000);
        return params;
    }

    @Override
    public void onAdAvailabilityUpdate(String placement, boolean available) {
        if (ids.contains(placement)) {
            // Availability is reported for this adapter's own ids only, whether or not a play is
            // pending.
            AdEventReporter.getInstance().reportEventWithParams(available ? "vungle_ad_loaded" : "vungle_ad_load_failed", placement, buildParams(placement));
        }
    }

    @Override
    public void onAdStart(String placement) {
        if (ids.contains(placement) && callback != null) {
            AdEventReporter.getInstance().reportEventWithParams("vungle_ad_impression", placement, buildParams(placement));
        }
    }

    @Override
    public void onAdEnd(String placement, boolean wasSuccessfulView) {
        if (ids.contains(placement) && callback != null) {
            // The callback is cleared before onDone, so a second end event can't call it again and
            // onDone may start a new play.
            AdCallback done = callback;
            callback = null;
            done.onDone();
        }
    }
}
