/*
 * Stand-in for Google Sign-In of Google Play services (obfuscated names as the app calls them),
 * which no registry serves; sign-in services are not rebuilt. The sign-in intent starts the
 * service's activity; the result that the host hands back carries the account as extras (id,
 * name, photo), and makes a signed-in account when an id is there, else a failure. No network.
 */
package com.google.android.gms.common;

/** Why a connection to Google Play services failed. */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
