/*
 * Stand-in for Google Sign-In of Google Play services (obfuscated names as the app calls them),
 * which no registry serves; sign-in services are not rebuilt. The sign-in intent starts the
 * service's activity; the result that the host hands back carries the account as extras (id,
 * name, photo), and makes a signed-in account when an id is there, else a failure. No network.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** a() the id, d() the display name, g() the photo URL. */
public class GoogleSignInAccount {
    private final String id;
    private final String name;
    private final Uri photo;

    GoogleSignInAccount(String id, String name, Uri photo) {
        this.id = id;
        this.name = name;
        this.photo = photo;
    }

    public String a() {
        return id;
    }

    public String d() {
        return name;
    }

    public Uri g() {
        return photo;
    }
}
