package com.briviria.admgr;

/**
 * 全屏广告的标记接口
 */
public interface Interstitial {
}
