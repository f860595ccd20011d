/*
 * Exposes a login entry point to page JavaScript under the name GoogleHelper and reports login
 * results back to the page. OnLogin is called from JavaScript off the UI thread, so it moves to
 * the UI thread to add a new GoogleSignInView over the given layout. It also records that view in
 * the static currentView so activity results can reach it. The view later calls notifyLoginSuccess
 * or notifyLoginFailed, which post a JS call onto the WebView. bind must run before any notify
 * call, since both use webHelper and webView.
 */
package com.briviria.social;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.briviria.webview.WebViewHelper;

import org.json.JSONObject;

public class GoogleLoginHelper {




    public WebViewHelper webHelper = null;
    public WebView webView = null;
    Activity activity=null;
    RelativeLayout layout=null;

    /**
     * Holds only the most recently created view; each OnLogin call replaces it.
     */
    public static GoogleSignInView currentView=null;


    public GoogleLoginHelper(Activity activity, RelativeLayout layout) {
        this.activity=activity;
        this.layout=layout;
    }
    public static GoogleSignInView getCurrentView()
    {
        // Returns null until OnLogin has created a view.
        if(currentView==null)
            Log.d("google_helper","GoogleSigninView For failure");
        return currentView;

    }



    @JavascriptInterface
    public void OnLogin()
    {

        Log.i("google_helper","begin to login");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentView=new GoogleSignInView(activity,layout,GoogleLoginHelper.this);
                layout.addView(currentView);

                // Either reports a stored identity at once, removing the view again, or wires the
                // buttons for a new login.
                currentView.restoreSavedLogin();
            }
        });

    }

    public void bind(WebViewHelper webHelper, WebView webView) {
        this.webHelper = webHelper;
        this.webView = webView;
        webHelper.bindJavaScriptObject(this, "GoogleHelper");
    }

    public void notifyLoginSuccess(final String nickname, final String uid, final String avatar) {
        // quoted as JS string literals so that quotes in user data cannot break out of the call
        final String args = String.format("%s,%s,%s", JSONObject.quote(nickname), JSONObject.quote(uid), JSONObject.quote(avatar));
        webView.post(new Runnable() {
            @Override
            public void run() {
                webHelper.callJsFunctionRaw("OnLoginSuccess", args);
            }
        });
    }
    public void notifyLoginFailed() {
        webView.post(new Runnable()
        {

            @Override
            public void run() {
                // The literal '' passes an empty JS string as the single argument.
                webHelper.callJsFunctionRaw("OnLoginFailed","''");

            }
        });
        Log.d("google_helper","login failed post success");
    }
}
