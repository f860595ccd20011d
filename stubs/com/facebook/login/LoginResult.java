/*
 * Stand-in for the Facebook SDK's login and Graph API (obfuscated names as the app calls them);
 * sign-in services are not rebuilt. Login starts Facebook's login activity for a result; the
 * result that the host hands back carries the account as extras (id, name, picture) and makes a
 * signed-in account when an id is there, an error otherwise, or a cancel when cancelled. Graph
 * "me" answers the id, name and picture (data.url) of the token's account. No network.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/** A successful login; a() is its access token. */
public class LoginResult {
    /**
     * Holds only the token; the SDK's result also lists granted and denied permissions.
     */
    private final AccessToken token;

    LoginResult(AccessToken token) {
        this.token = token;
    }

    public AccessToken a() {
        return token;
    }
}
