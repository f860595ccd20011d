/*
 * Checks the web view wiring that MainActivity sets up: the chrome client's progress and console
 * callbacks, the native bridge's hand-off to the UI thread, request interception by the asset
 * cache, link routing, and the release of the billing binding on destroy. Callbacks are invoked
 * directly on the clients Robolectric recorded for the web view. Outcomes are read from the log,
 * from the web view's last URL, or from the activity's started intents.
 */
package cc.prilenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static WebResourceRequest request(final String method, final String url) {
        // A dynamic proxy implements WebResourceRequest with two answers: getMethod gives the
        // method, and every other call gives the parsed URL. A method with any other return type
        // would therefore fail if the code under test called it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class[]{WebResourceRequest.class},
                (proxy, m, args) -> m.getName().equals("getMethod") ? method : Uri.parse(url));
    }

    @Test
    public void loadProgressReachesTheApp() {
        AppHost host = new AppHost().start();
        shadowOf(host.webView).getWebChromeClient().onProgressChanged(host.webView, 42);
        assertTrue(AppHost.logged("MainActivity", "game load progress: 42"));
    }

    @Test
    public void gameLoadedIsHandedToTheUiThread() throws Exception {
        AppHost host = new AppHost().start();
        final Object bridge = host.bridge("native");
        // The bridge's class is reached by reflection because only its name on the web view is
        // known. setAccessible lets the call through even if the class is not public.
        final Method onGameLoaded = bridge.getClass().getMethod("onGameLoaded");
        onGameLoaded.setAccessible(true);
        // Calling from a separate thread mimics the page's JavaScript thread. After join, nothing
        // may be logged until the main looper runs the posted work.
        Thread page = new Thread(() -> {
            try {
                onGameLoaded.invoke(bridge);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        page.start();
        page.join();
        assertFalse(AppHost.logged("MainActivity", "game loaded"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.logged("MainActivity", "game loaded"));
    }

    @Test
    public void getRequestsAreAnsweredFromTheAssetCacheElseTheNetwork() throws Exception {
        AppHost host = new AppHost().start();
        AppHost.await(() -> shadowOf(host.webView).getLastLoadedUrl() != null);
        WebViewClient client = shadowOf(host.webView).getWebViewClient();
        // This path and tag match the asset bundled with the app, so it is served without a
        // network and the test expects the bundled text.
        String asset = "http://localhost:8080/res/logo.txt?tag=aa11bb22cc33";

        WebResourceResponse response = client.shouldInterceptRequest(host.webView, request("GET", asset));
        assertEquals("text/plain", response.getMimeType());
        assertEquals("bundled logo", new Scanner(response.getData()).nextLine());

        // A POST, and a GET for an unknown path with the same tag, both give null, which leaves
        // the web view to fetch them itself.
        assertNull(client.shouldInterceptRequest(host.webView, request("POST", asset)));
        assertNull(client.shouldInterceptRequest(host.webView, request("GET", "http://localhost:8080/res/other.txt?tag=aa11bb22cc33")));
    }

    @Test
    public void linksOnTheGameHostStayInTheViewAndOthersOpenInTheBrowser() {
        AppHost host = new AppHost().start();
        AppHost.await(() -> shadowOf(host.webView).getLastLoadedUrl() != null);
        WebViewClient client = shadowOf(host.webView).getWebViewClient();
        // Both calls return true: the game-host link is loaded into the view by the activity,
        // while the outside link goes to an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(host.webView, "http://localhost:8080/level2.html"));
        assertTrue(client.shouldOverrideUrlLoading(host.webView, "https://example.com/news"));
        assertEquals("http://localhost:8080/level2.html", shadowOf(host.webView).getLastLoadedUrl());
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
    }

    @Test
    public void destroyDisposesBillingAndConsoleIsLoggedWhenDebugging() {
        AppHost host = new AppHost();
        // The debuggable flag must be set before start, since the test expects console messages to
        // be logged in debug builds.
        host.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        host.start();
        shadowOf(host.webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("page broke", "game.js", 7, ConsoleMessage.MessageLevel.ERROR));
        assertTrue(AppHost.logged("WebViewHelper", "page broke"));

        host.controller.destroy();
        // Destroy must unbind the billing connection made at start; exactly one unbound connection
        // is expected.
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
    }
}
