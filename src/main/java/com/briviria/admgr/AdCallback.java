/*
 * Single-method callback that AdManager.showCallbackAd attaches to the first ready matching
 * CallbackAd adapter.
 */
package com.briviria.admgr;

public interface AdCallback {
    void onDone();
}
