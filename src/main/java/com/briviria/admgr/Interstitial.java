package com.briviria.admgr;

/**
 * 全屏广告: AdManager.showInterstitial shows the first ready one for the placement
 */
public interface Interstitial {
    void show();
}
