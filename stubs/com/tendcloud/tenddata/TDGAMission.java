/*
 * Stand-in for the TalkingData game analytics SDK, which no registry serves; analytics servers
 * aren't reachable here, so it writes each call, with its values, to the log.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAMission {
    public static void onBegin(String missionId) {
        Log.i(TalkingDataGA.TAG, "TDGAMission.onBegin: " + missionId);
    }

    public static void onCompleted(String missionId) {
        Log.i(TalkingDataGA.TAG, "TDGAMission.onCompleted: " + missionId);
    }

    public static void onFailed(String missionId, String cause) {
        Log.i(TalkingDataGA.TAG, "TDGAMission.onFailed: " + missionId + " cause=" + cause);
    }
}
