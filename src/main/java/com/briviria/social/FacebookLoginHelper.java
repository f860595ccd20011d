/*
 * Runs a Facebook login from an activity and passes its outcome to one listener. A shared instance
 * keeps the activity, the listener and a new CallbackManager from the latest login call. The host
 * must route activity results into onActivityResult so that manager can deliver the result to
 * LoginCallback, which then calls the listener's success or error method. Each login call replaces
 * the stored listener and manager, so only the most recent caller hears back.
 */
package com.briviria.social;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.briviria.webview.WebViewHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class FacebookLoginHelper {

    public WebViewHelper webHelper = null;
    public WebView webView = null;

    private static FacebookLoginHelper instance = null;

    /**
     * Creates the shared instance on first use; the null check has no locking.
     */
    public static FacebookLoginHelper getInstance() {
        if(instance == null) {
            instance = new FacebookLoginHelper();
        }

        return instance;
    }

    private FacebookLoginListener listener;

    private CallbackManager callbackManager;
    private LoginCallback loginCallback;
    private Activity activity;

    /**
     * Before any login call callbackManager is null, and results passed in here are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, result);
        }
    }

    public void login(Activity activity, String permission, FacebookLoginListener listener) {
        if (activity == null) {
            return;
        }
        this.activity=activity;
        List<String> permissions;
        // A null permission falls back to a one-element list, and a non-null one becomes a
        // single-entry list, so each call requests exactly one permission.
        if (permission == null) {
            permissions = Arrays.asList("public_profile");
        } else {
            permissions = Arrays.asList(permission);
        }

        this.listener = listener;
        FacebookSdk.a(activity);
        callbackManager = CallbackManager.Factory.create();

        loginCallback = new LoginCallback();
        LoginManager.a().registerCallback(callbackManager, loginCallback);
        LoginManager.a().a(activity, permissions);
    }

    private class LoginCallback implements FacebookCallback<LoginResult> {
        /**
         * A cancelled login reaches neither listener method, so the caller gets no callback at
         * all.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
        //callback when error happen

            if (listener != null) {
                // Only the exception's message text reaches the listener.
                listener.onLoginError(error.getMessage());
            }
        }


        @Override
        public void onSuccess(LoginResult result) {
            if (listener != null) {
                listener.onLoginSuccess(result);

            }
        }

    }

    public interface FacebookLoginListener {
        void onLoginSuccess(LoginResult loginResult);
        void onLoginError(String errorMsg);

    }
}
