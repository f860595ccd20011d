/*
 * Marks adapters that AdManager.showCallbackAd can hand an AdCallback to.
 */
package com.briviria.admgr;

public interface CallbackAd {
    void setCallback(AdCallback callback);
}
