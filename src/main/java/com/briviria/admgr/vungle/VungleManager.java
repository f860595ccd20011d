/*
 * Singleton wrapper around VunglePub that starts it with the app id and placement ids from
 * AdConfig. On successful init it sets initialized and notifies every VungleAdapter then in
 * listeners. An adapter added after success gets no onInitialized call, and initialized tells it
 * init already finished. Failure is only logged.
 */
package com.briviria.admgr.vungle;

import android.content.Context;
import android.util.Log;

import com.briviria.admgr.AdConfig;
import com.briviria.admgr.adapters.VungleAdapter;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;

public class VungleManager {

    private static final VungleManager instance = new VungleManager();

    public final VunglePub publisher = VunglePub.getInstance();
    public ArrayList<VungleAdapter> listeners = new ArrayList<>();

    public boolean initialized = false;

    private VungleManager() {
    }

    public static VungleManager getInstance() {
        return instance;
    }

    public void init(Context context, AdConfig config) {
        // A correctly sized array lets toArray fill it in place, and an empty vungleIds passes an
        // empty array.
        String[] ids = new String[config.vungleIds.size()];
        publisher.init(context, config.vungleAppId, config.vungleIds.toArray(ids), new VungleInitListener() {
            @Override
            public void onSuccess() {
                initialized = true;
                Log.i("ad_vungle", "init vungle success!");
                // Only adapters already in listeners at this moment are told.
                for (VungleAdapter adapter : listeners) {
                    adapter.onInitialized();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // initialized stays false and listeners are not told.
                Log.e("ad_vungle", "init vungle failed! err: " + throwable);
            }
        });
    }
}
