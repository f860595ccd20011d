/*
 * Stand-in for Google Sign-In of Google Play services (obfuscated names as the app calls them),
 * which no registry serves; sign-in services are not rebuilt. The sign-in intent starts the
 * service's activity; the result that the host hands back carries the account as extras (id,
 * name, photo), and makes a signed-in account when an id is there, else a failure. No network.
 */
package com.google.android.gms.auth.api.signin;

/** Sign-in options; d is the default sign-in. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions d = new GoogleSignInOptions(false);

    final boolean requestEmail;

    GoogleSignInOptions(boolean requestEmail) {
        this.requestEmail = requestEmail;
    }

    /** Options builder: b() asks for the email, d() builds. */
    public static class Builder {
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            this.requestEmail = options.requestEmail;
        }

        public Builder b() {
            requestEmail = true;
            return this;
        }

        /**
         * Only the email request is kept, while the real options also carry scopes and other
         * sign-in settings.
         */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(requestEmail);
        }
    }
}
