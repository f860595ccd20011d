/*
 * Stand-in for the Vungle publisher SDK, which no registry serves; ad services are not rebuilt.
 * Init succeeds with a non-empty app id and fails with an empty one; a placement with a non-empty
 * id loads and becomes playable; playing reports its start and end, and then the ad is spent.
 * Everything is reported on the main looper. No network.
 */
package com.vungle.publisher;

public interface VungleAdEventListener {
    void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable);

    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean wasSuccessfulView);
}
