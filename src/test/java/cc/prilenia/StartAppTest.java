/*
 * Starts the app once, checks that all five page bridges are registered and that the first page
 * loaded is the game host's index page, and prints each result.
 */
package cc.prilenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, as a user runs it: MainActivity in Robolectric, printing what the app shows. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void start() {
        AppHost host = new AppHost().start();
        for (String name : new String[]{"native", "android_google_play_iab_interface", "GoogleHelper",
                "admgr_interface", "analytics_interface"}) {
            System.out.println("bridge " + name + ": " + (host.bridge(name) != null ? "bound" : "missing"));
            assertNotNull(name, host.bridge(name));
        }
        // The page load comes after start-up work, so the URL is read only once await sees one.
        AppHost.await(() -> shadowOf(host.webView).getLastLoadedUrl() != null);
        System.out.println("loaded: " + shadowOf(host.webView).getLastLoadedUrl());
        assertEquals("http://localhost:8080/index.html", shadowOf(host.webView).getLastLoadedUrl());
    }
}
