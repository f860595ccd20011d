/*
 * Stand-in for Google Sign-In of Google Play services (obfuscated names as the app calls them),
 * which no registry serves; sign-in services are not rebuilt. The sign-in intent starts the
 * service's activity; the result that the host hands back carries the account as extras (id,
 * name, photo), and makes a signed-in account when an id is there, else a failure. No network.
 */
package com.google.android.gms.common.api;

/** An API of Google Play services, with options of type O. */
public class Api<O> {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
