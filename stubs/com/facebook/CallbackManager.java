/*
 * Stand-in for the Facebook SDK's login and Graph API (obfuscated names as the app calls them);
 * sign-in services are not rebuilt. Login starts Facebook's login activity for a result; the
 * result that the host hands back carries the account as extras (id, name, picture) and makes a
 * signed-in account when an id is there, an error otherwise, or a cancel when cancelled. Graph
 * "me" answers the id, name and picture (data.url) of the token's account. No network.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** Hands activity results to the callbacks registered for their request codes. */
public class CallbackManager {
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * A request code with no callback here gives false, whereas the SDK also tries its static
     * callbacks, and its callbacks report their own handled flag.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
