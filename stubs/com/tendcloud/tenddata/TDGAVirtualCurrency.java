/*
 * Stand-in for the TalkingData game analytics SDK, which no registry serves; analytics servers
 * aren't reachable here, so it writes each call, with its values, to the log.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, String paymentType) {
        Log.i(TalkingDataGA.TAG, "TDGAVirtualCurrency.onChargeRequest: " + orderId + " iapId=" + iapId
                + " amount=" + currencyAmount + " " + currencyType + " virtual=" + virtualCurrencyAmount
                + " payment=" + paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        Log.i(TalkingDataGA.TAG, "TDGAVirtualCurrency.onChargeSuccess: " + orderId);
    }

    public static void onReward(double virtualCurrencyAmount, String reason) {
        Log.i(TalkingDataGA.TAG, "TDGAVirtualCurrency.onReward: " + virtualCurrencyAmount + " reason=" + reason);
    }
}
