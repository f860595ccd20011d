/*
 * Stand-in for the Vungle publisher SDK, which no registry serves; ad services are not rebuilt.
 * Init succeeds with a non-empty app id and fails with an empty one; a placement with a non-empty
 * id loads and becomes playable; playing reports its start and end, and then the ad is spent.
 * Everything is reported on the main looper. No network.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<VungleAdEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> playable = new HashSet<>();
    private boolean initialized = false;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, final String appId, String[] placementIds, final VungleInitListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appId != null && !appId.isEmpty()) {
                    initialized = true;
                    listener.onSuccess();
                } else {
                    listener.onFailure(new IllegalArgumentException("no Vungle app id"));
                }
            }
        });
    }

    public void addEventListeners(VungleAdEventListener... added) {
        for (VungleAdEventListener listener : added) {
            listeners.add(listener);
        }
    }

    public void loadAd(final String placementId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean available = initialized && placementId != null && !placementId.isEmpty();
                if (available) {
                    playable.add(placementId);
                }
                for (VungleAdEventListener listener : listeners) {
                    listener.onAdAvailabilityUpdate(placementId, available);
                }
            }
        });
    }

    public boolean isAdPlayable(String placementId) {
        return playable.contains(placementId);
    }

    /**
     * No ad is shown here: start and end are posted back to back, always as a successful view. The
     * real SDK plays the ad in its own activity and reports the end only when that closes.
     */
    public void playAd(final String placementId) {
        if (playable.remove(placementId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (VungleAdEventListener listener : listeners) {
                        listener.onAdStart(placementId);
                    }
                    for (VungleAdEventListener listener : listeners) {
                        listener.onAdEnd(placementId, true);
                    }
                }
            });
        }
    }
}
