/*
 * Stand-in for the TalkingData game analytics SDK, which no registry serves; analytics servers
 * aren't reachable here, so it writes each call, with its values, to the log.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
    static final String TAG = "TalkingDataGA";

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init: appId=" + appId + " channelId=" + channelId);
    }

    /** The device's id: Settings.Secure's ANDROID_ID. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        Log.i(TAG, "onEvent: " + eventId + " " + eventData);
    }
}
