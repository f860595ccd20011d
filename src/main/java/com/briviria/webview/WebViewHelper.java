/*
 * Configures the activity's WebView that hosts the page and links it to native features. The
 * constructor finds the view by the webviewId param. setupWebView then enables JavaScript,
 * installs a client that sends GET requests through the optional WebViewCallback and opens links
 * to other hosts externally, and binds the native, billing and Google login objects for page
 * scripts. callJsFunction and callJsFunctionRaw work the other way, running javascript: URLs on
 * the UI thread. The host activity must forward results to onActivityResult2, which hands them to
 * Google sign-in, Facebook and billing, and must call destroy to release billing.
 */
package com.briviria.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.briviria.social.FacebookLoginHelper;
import com.briviria.social.GoogleLoginHelper;
import com.briviria.social.IabBridge;

import java.util.Map;

public class WebViewHelper {
    public interface WebViewCallback {
        /**
         * May return a response to serve in place of the network, or null to load normally.
         */
        WebResourceResponse interceptRequest(Uri url);
        void onProgress(int progress);
        void onGameLoaded2();
    }

    private Activity activity = null;
    private WebViewCallback callback = null;
    private WebView webView = null;
    private Map<String, Object> params = null;
    private IabBridge iabBridge = null;
    private GoogleLoginHelper googleHelper = null;
    private RelativeLayout layout=null;

    public WebViewHelper(Activity activity, WebViewCallback callback, Map<String, Object> params,RelativeLayout layout) {
        this.activity = activity;
        this.callback = callback;
        this.params = params;
        this.layout=layout;

        // params must hold an Integer under webviewId; a missing entry throws NullPointerException
        // when it is unboxed for findViewById.
        Integer webviewId = (Integer) params.get("webviewId");
        this.webView = activity.findViewById(webviewId);

        setupWebView();
    }

    /**
     * Returns null when there is no callback, which lets the WebView fetch the resource normally.
     */
    protected WebResourceResponse interceptRequest(Uri url) {
        if (callback == null) {
            return null;
        }
        return callback.interceptRequest(url);
    }

    private boolean debugEnabled = false;

    protected void setupWebView() {
        WebSettings settings = this.webView.getSettings();

        // Enable javascript, the injecting of javascript functions depends on this
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setBackgroundColor(Color.BLACK);

        this.webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String method = request.getMethod();
                // Only GET requests are offered to the callback; others load normally. The String
                // overload below has no method to check and sends every URL to the callback.
                if (!method.equals("GET")) {
                    return null;
                }
                return interceptRequest(request.getUrl());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = interceptRequest(Uri.parse(url));
                if (response == null) {
                    response = super.shouldInterceptRequest(view, url);
                }
                return response;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("WebViewHelper", "load url: " + url);
                Uri link = Uri.parse(url);
                // Compares the link's host with the current page's host; String.valueOf turns a
                // null current URL into the text "null", which has no host. A link to host B on a
                // page from host A goes to an external app through ACTION_VIEW, while a link to
                // the same host loads in this view.
                if (!TextUtils.equals(link.getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, link));
                    return true;
                }
                view.loadUrl(url);
                // Both branches return true, so the WebView never handles a navigation on its own.
                return true;
            }
        });

        this.webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // With debug off, messages are dropped; returning true also stops the WebView's
                // default console logging.
                if (!debugEnabled) {
                    return true;
                }

                switch (cm.messageLevel()) {
                    case LOG:
                    case TIP:
                        Log.i("WebViewHelper", cm.message());
                        break;
                    case DEBUG:
                        Log.d("WebViewHelper", cm.message());
                        break;
                    case ERROR:
                        Log.e("WebViewHelper", cm.message());
                        break;
                    case WARNING:
                        Log.w("WebViewHelper", cm.message());
                        break;
                    default:
                        break;
                }
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i("WebViewHelper", "load url progress: " + newProgress);
                onProgressChanged2(newProgress);
            }
        });

        // Exposed as native. Page calls to onGameLoaded arrive off the UI thread, so the callback
        // is moved onto the UI thread.
        bindJavaScriptObject(new Object() {
            @JavascriptInterface
            public void onGameLoaded() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onGameLoaded2();
                        }
                    }
                });
            }
        }, "native");

        // Releases a billing bridge from an earlier setup call before creating a new one.
        if (iabBridge != null) {
            iabBridge.dispose();
        }

        // The iab_public_key param is passed as the billing key.
        iabBridge = new IabBridge(this, activity, (String)params.get("iab_public_key"));
        bindJavaScriptObject(iabBridge, "android_google_play_iab_interface");

        // The Google helper adds its sign-in view to the layout given to this helper's
        // constructor.
        googleHelper = new GoogleLoginHelper(activity,layout);
        googleHelper.bind(this, webView);
        bindJavaScriptObject(googleHelper, "GoogleHelper");


        // Clears the cache, disk files included, on every setup.
        this.webView.clearCache(true);
    }

    protected void onProgressChanged2(int newProgress) {
        if (callback != null) {
            callback.onProgress(newProgress);
        }
    }

    @SuppressLint("JavascriptInterface")
    public void bindJavaScriptObject(Object obj, String name) {
        if (this.webView != null) {
            Log.i("WebViewHelper", "bind JavaScript Object: " + name);
            this.webView.addJavascriptInterface(obj, name);
        }
    }

    public void loadUrl(String url) {
        if (this.webView != null) {
            Log.i("WebViewHelper", "load url: " + url);
            this.webView.loadUrl(url);
        }
    }

    /**
     * Wraps msg in single quotes: callJsFunction("f", "abc") loads javascript: f('abc'). To stay
     * one string literal, msg must not contain a single quote or a line break.
     */
    public void callJsFunction(final String functionName, final String msg) {
        if (this.webView != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("WebViewHelper", "call js func: " + functionName + ", msg: " + msg);
                    webView.loadUrl(String.format("javascript: %s('%s')", functionName, msg));
                }
            });
        }
    }

    public void setDebugEnabled(boolean enable) {
        this.debugEnabled = enable;
    }

    public boolean onActivityResult2(int requestCode, int resultCode, Intent result) {
        Log.d("WebViewHelper", "onActivityResult(" + requestCode + "," + resultCode + "," + result);
        // getCurrentView returns null until OnLogin has run, so this branch needs a login view in
        // place. Every other code goes to the Facebook helper.
        if(requestCode==9001)
        {
            GoogleLoginHelper.getCurrentView().onActivityResult(requestCode,resultCode,result);
        }
        else {
            FacebookLoginHelper.getInstance().onActivityResult(requestCode, resultCode, result);
        }
        // Billing sees every request code, 9001 included; the return value reports only whether
        // billing handled it.
        return iabBridge != null && iabBridge.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * Releases only the billing bridge; nothing is released for the Google or Facebook helpers
     * here.
     */
    public void destroy() {
        if (iabBridge != null) {
            iabBridge.dispose();
        }
    }
    /**
     * Unlike callJsFunction, msg is inserted as is, so it must already be valid argument text:
     * callJsFunctionRaw("f", "\"a\",\"b\"") loads javascript: f("a","b").
     */
    public void callJsFunctionRaw(final String functionName, final String msg) {
        if (this.webView != null) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("WebViewHelper", "call js func: " + functionName + ", msg: " + msg);
                    webView.loadUrl(String.format("javascript: %s(%s)", functionName, msg));
                }
            });
        }
    }
}
