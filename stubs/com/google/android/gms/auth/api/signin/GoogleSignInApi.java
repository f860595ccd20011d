/*
 * Stand-in for Google Sign-In of Google Play services (obfuscated names as the app calls them),
 * which no registry serves; sign-in services are not rebuilt. The sign-in intent starts the
 * service's activity; the result that the host hands back carries the account as extras (id,
 * name, photo), and makes a signed-in account when an id is there, else a failure. No network.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PHOTO = "photo";

    /** The intent of the sign-in activity, to start for a result. */
    public Intent a(GoogleApiClient client) {
        // The client and its sign-in options are ignored here, while the real API builds its
        // sign-in intent from the options the client was given.
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra(EXTRA_PHOTO);
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME), photo == null ? null : Uri.parse(photo)));
    }
}
