/*
 * Stand-in for the TalkingData game analytics SDK, which no registry serves; analytics servers
 * aren't reachable here, so it writes each call, with its values, to the log.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {
    public static void onPurchase(String item, int number, double priceInVirtualCurrency) {
        Log.i(TalkingDataGA.TAG, "TDGAItem.onPurchase: " + item + " number=" + number + " price=" + priceInVirtualCurrency);
    }

    public static void onUse(String item, int number) {
        Log.i(TalkingDataGA.TAG, "TDGAItem.onUse: " + item + " number=" + number);
    }
}
