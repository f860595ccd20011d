/*
 * Stand-in for the Facebook SDK's login and Graph API (obfuscated names as the app calls them);
 * sign-in services are not rebuilt. Login starts Facebook's login activity for a result; the
 * result that the host hands back carries the account as extras (id, name, picture) and makes a
 * signed-in account when an id is there, an error otherwise, or a cancel when cancelled. Graph
 * "me" answers the id, name and picture (data.url) of the token's account. No network.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/** a() is the login manager; a(activity, permissions) logs in with read permissions. */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_PICTURE = "picture";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager a() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Reads the account from plain extras rather than the SDK's login result; any
                // result other than a cancel that lacks an id becomes an error.
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra(EXTRA_ID) == null) {
                    String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                    callback.onError(new FacebookException(error != null ? error : "login failed"));
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_ID),
                            data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_PICTURE))));
                }
            }
        });
    }

    public void a(Activity activity, Collection<String> permissions) {
        // Goes straight to that app's package, whereas the SDK falls back to a web login when the
        // app is absent.
        Intent login = new Intent(ACTION_LOGIN).setPackage("com.facebook.katana")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(login, REQUEST_CODE);
    }
}
