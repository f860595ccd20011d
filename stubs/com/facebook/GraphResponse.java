/*
 * Stand-in for the Facebook SDK's login and Graph API (obfuscated names as the app calls them);
 * sign-in services are not rebuilt. Login starts Facebook's login activity for a result; the
 * result that the host hands back carries the account as extras (id, name, picture) and makes a
 * signed-in account when an id is there, an error otherwise, or a cancel when cancelled. Graph
 * "me" answers the id, name and picture (data.url) of the token's account. No network.
 */
package com.facebook;

import org.json.JSONObject;

/** A Graph request's answer; a() is its error, null on success. */
public class GraphResponse {
    /**
     * Read only by toString here; the SDK's response also exposes its JSON to callers.
     */
    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public FacebookRequestError a() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error.e() : json) + "}";
    }
}
