/*
 * Starts the app's one screen and wires it up in onCreate: analytics is set up and bound as a page
 * object, the WebView helper is built with the webview id and the billing key from manifest
 * metadata and handed to the ad helper, and ad events are routed into analytics. Game files the
 * page requests go through webViewCallback to the asset cache. Loading the game waits on a chain
 * of asset steps: the manifest sync, then an optional download, then loadUrl on the UI thread.
 * webViewHelper is only assigned in onCreate, so the result and destroy hooks rely on onCreate
 * having run.
 */
package cc.prilenia;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.briviria.admgr.AdEventReporter;
import com.briviria.webview.WebViewHelper;

import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import cc.prilenia.helper.AdHelper;
import cc.prilenia.helper.AnalyticsHelper;
import cc.prilenia.helper.AppUtils;
import cc.prilenia.helper.AssetCache;

/**
 * The launcher: shows the WebView, binds the bridges, syncs the asset manifest and loads the game.
 * A request for a game file is answered from the asset cache when the file is in its manifest
 * under the URL's "tag" query parameter.
 */
public class MainActivity extends FragmentActivity {
    private static final String TAG = "MainActivity";

    private WebViewHelper webViewHelper = null;

    private final WebViewHelper.WebViewCallback webViewCallback = new WebViewHelper.WebViewCallback() {
        @Override
        public WebResourceResponse interceptRequest(Uri url) {
            // Only the last path segment is used, so the cache is looked up by file name and tag,
            // not by directory; e.g. a request for .../js/main.js?tag=v3 asks for main.js under
            // v3.
            String file = url.getLastPathSegment();
            InputStream stream = AssetCache.getInstance().openStream(file, url.getQueryParameter("tag"));
            if (stream == null) {
                return null;
            }
            // The MIME type is guessed from the file name's extension, and the encoding is left
            // null; a name the JDK can't map gives a null type.
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(file), null, stream);
        }

        @Override
        public void onProgress(int progress) {
            Log.i(TAG, "game load progress: " + progress);
        }

        @Override
        public void onGameLoaded2() {
            Log.i(TAG, "game loaded");
        }
    };

    /** Logs the manifest's assets as they are listed; when done, downloads from host, if given, else loads the game. */
    private class AssetProgress implements AssetCache.SyncCallback, AssetCache.DownloadCallback {
        /**
         * An empty or null host means the next step is loading the game, so the class is used
         * twice in a chain: first with the asset host for the manifest sync, then with null for
         * the download.
         */
        private final String host;

        AssetProgress(String host) {
            this.host = host;
        }

        @Override
        public void onProgress(String progressLabel, int fileIndex, int fileTotal) {
            Log.i(TAG, "asset " + fileIndex + "/" + fileTotal + ": " + progressLabel);
        }

        @Override
        public void onDone() {
            // After the manifest sync, this starts the download with a new AssetProgress whose
            // host is null, so the download's onDone takes the else branch; an empty asset_host
            // skips the download entirely.
            if (!TextUtils.isEmpty(host)) {
                AssetCache.getInstance().updateFromUrlInBackground(host, new AssetProgress(null));
            } else {
                // WebView calls belong on the UI thread, so the load is posted there whatever
                // thread calls onDone.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing game_url metadata value is passed on as the empty string.
                        webViewHelper.loadUrl(AppUtils.getMetaData(MainActivity.this, "game_url", ""));
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Kept final so that the anonymous event sink below can log through it.
        final AnalyticsHelper analytics = AnalyticsHelper.getInstance();
        analytics.init(this);

        Map<String, Object> params = new HashMap<>();
        params.put("webviewId", R.id.webview);
        params.put("iab_public_key", AppUtils.getMetaData(this, "iab_public_key", ""));
        webViewHelper = new WebViewHelper(this, webViewCallback, params, findViewById(R.id.layout));
        // Debug mode follows the app's debuggable flag, so only debuggable builds turn it on.
        webViewHelper.setDebugEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        AdHelper.getInstance().init(this, webViewHelper);
        webViewHelper.bindJavaScriptObject(analytics, "analytics_interface");

        // Ad events from the ad manager end up here: values become ad_cpc_value events with value
        // and place, plain events become labels, and events with params are logged under their
        // category with the event type added as label.
        AdEventReporter.getInstance().setSink(new AdEventReporter.EventSink() {
            @Override
            public void reportValue(double amount, String type) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("value", amount);
                data.put("place", type);
                analytics.logEvent("ad_cpc_value", data);
            }

            @Override
            public void reportEvent(String category, String eventType) {
                analytics.logLabel(category, eventType);
            }

            @Override
            public void reportEventWithParams(String category, String eventType, Map<String, Object> params) {
                // The copy keeps the caller's map unchanged when label is added; a params entry
                // already named label is overwritten, and a null params map throws here.
                HashMap<String, Object> data = new HashMap<>(params);
                data.put("label", eventType);
                analytics.logEvent(category, data);
            }
        });

        // init runs before the background update is started; the game URL loads only when the
        // AssetProgress chain reaches its end.
        AssetCache.getInstance().init(this);
        AssetCache.getInstance().updateManifestInBackground(new AssetProgress(AppUtils.getMetaData(this, "asset_host", "")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes on to the helper after super, whatever its request code.
        webViewHelper.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The helper is torn down first, while the activity is still alive, then the activity
        // itself.
        webViewHelper.destroy();
        super.onDestroy();
    }
}
