/*
 * Robolectric tests that drive the page-facing ad bridge through AppHost and check the outcome
 * through analytics log lines and page callbacks. JUnit creates a new instance per test, so each
 * test gets a freshly started host and the object bound under admgr_interface. Ad loads and events
 * arrive asynchronously, so conditions are waited for with AppHost.await rather than checked at
 * once.
 */
package cc.prilenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briviria.admgr.AdEventReporter;
import com.briviria.admgr.AdManager;
import com.briviria.admgr.AdResId;
import com.briviria.admgr.AdSize;
import com.briviria.admgr.adapters.AdAdapter;
import com.briviria.admgr.adapters.AdmobNativeExpressAdapter;

import java.util.HashMap;

import cc.prilenia.helper.AdHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad manager is one for the whole process: each test uses places of its own. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final AppHost host = new AppHost().start();
    private final AdHelper ads = host.bridge("admgr_interface");

    /**
     * Checks AppHost's log under the TalkingDataGA tag for all of the given texts; this is the
     * analytics check used throughout.
     */
    private static boolean analytics(String... texts) {
        return AppHost.logged("TalkingDataGA", texts);
    }

    @Test
    public void initBindsTheAppIdsAndStartsVungle() {
        // Zeroed first, so the assertion shows that initAdMgr set it from the R ids.
        AdResId.appinstall_media = 0;
        ads.initAdMgr("admob-app", "vungle-app", "[\"v-a1\"]");
        assertEquals(R.id.appinstall_media, AdResId.appinstall_media);
        assertEquals(R.id.native_ad_panel_admob_ne, AdResId.native_ad_panel_admob_ne);
        // Vungle's init finishes asynchronously, so the test waits for its log line.
        AppHost.await(() -> AppHost.logged("ad_vungle", "init vungle success!"));
    }

    @Test
    public void configBuildsLoadingAdaptersAndSkipsWhatFailsToParse() {
        ads.initAdMgr("admob-app", "vungle-app", "[\"v-a2\"]");
        // The native express place needs a size, registered before the config is parsed.
        AdManager.getInstance().getNativeSizes().put("a2_ne", new AdSize(320, 150));
        // One entry per adapter type, plus cases that must not become ready: an empty id, an empty
        // id list, an unknown adtype, and the non-object element 42, which must not stop the rest
        // from being parsed.
        ads.parseAdConfig("[{\"adtype\":\"fb\",\"place\":\"a2_fb\",\"ids\":[\"fb-1\"]},"
                + "{\"adtype\":\"admob\",\"place\":\"a2_native\",\"ids\":[\"ca-1\"]},"
                + "{\"adtype\":\"admob_fullscr\",\"place\":\"a2_inter\",\"ids\":[\"ca-2\"],\"show\":1},"
                + "{\"adtype\":\"admob_ne\",\"place\":\"a2_ne\",\"ids\":[\"ca-3\"]},"
                + "{\"adtype\":\"vungle\",\"place\":\"a2_video\",\"ids\":[\"v-a2\"]},"
                + "{\"adtype\":\"admob_fullscr\",\"place\":\"a2_failed\",\"ids\":[\"\"],\"show\":1},"
                + "{\"adtype\":\"vungle\",\"place\":\"a2_none\",\"ids\":[]},"
                + "{\"adtype\":\"banner\",\"place\":\"a2_banner\",\"ids\":[\"x\"]}, 42]");
        // Waits until both good ads are ready and the empty-id interstitial has reported its
        // failure, then checks the others.
        AppHost.await(() -> ads.isInterstitialAdAvailable("a2_inter") && ads.isVideoAdAvailable("a2_video")
                && analytics("admob_interstitial_ad_load_failed", "a2_failed"));
        assertFalse(ads.isInterstitialAdAvailable("a2_failed"));
        assertFalse(ads.isVideoAdAvailable("a2_none"));
        assertFalse(ads.isInterstitialAdAvailable("a2_banner") || ads.isVideoAdAvailable("a2_banner"));
        assertTrue(analytics("fb_native_ad_onAdLoaded", "fb-1"));
        assertTrue(analytics("admob_native_install_ad_loaded", "ca-1"));
        assertTrue(analytics("admob_native_ne_ad_loaded", "ca-3"));
    }

    @Test
    public void aNativeViewIsReadyOnlyWithAnAdAndItsCloseIsNoImpression() throws Exception {
        AdManager.getInstance().getNativeSizes().put("a6", new AdSize(320, 150));
        // Adapters are created directly against the host's activity, without going through
        // parseAdConfig.
        AdAdapter failed = AdAdapter.create(host.activity, new JSONObject("{\"adtype\":\"admob_ne\",\"place\":\"a6\",\"ids\":[\"\"]}"));
        AdAdapter loaded = AdAdapter.create(host.activity, new JSONObject("{\"adtype\":\"admob_ne\",\"place\":\"a6\",\"ids\":[\"ca-6\"]}"));
        AppHost.await(() -> analytics("admob_native_ne_ad_load_failed", "a6") && analytics("admob_native_ne_ad_loaded", "ca-6"));
        assertFalse(failed.isReady());
        assertTrue(loaded.isReady());
        ((AdmobNativeExpressAdapter) loaded).new NativeExpressAd().a();
        assertTrue(analytics("admob_native_ne_ad_close", "a6"));
        assertFalse(analytics("admob_native_ne_ad_impression", "a6"));
    }

    @Test
    public void theReadyInterstitialOfLowestOrderIsShown() {
        ads.initAdMgr("admob-app", "vungle-app", "[]");
        // Waits only for late to load, yet expects early (order 1) at the first show and late at
        // the second.
        ads.parseAdConfig("[{\"adtype\":\"admob_fullscr\",\"place\":\"a3\",\"ids\":[\"late\"],\"show\":1,\"order\":2},"
                + "{\"adtype\":\"admob_fullscr\",\"place\":\"a3\",\"ids\":[\"early\"],\"show\":1,\"order\":1}]");
        AppHost.await(() -> analytics("admob_interstitial_ad_loaded", "late"));
        ads.showInterstitialAdAt("a3");
        AppHost.await(() -> analytics("admob_interstitial_ad_impression", "early"));
        assertFalse(analytics("admob_interstitial_ad_impression", "late"));
        ads.showInterstitialAdAt("a3");
        AppHost.await(() -> analytics("admob_interstitial_ad_impression", "late"));
        // Each interstitial is shown once, so nothing is left at a3 after two shows.
        assertFalse(ads.isInterstitialAdAvailable("a3"));
    }

    @Test
    public void theVideoPlaysAndItsEndReachesThePage() {
        ads.initAdMgr("admob-app", "vungle-app", "[\"v-a4\"]");
        ads.parseAdConfig("[{\"adtype\":\"vungle\",\"place\":\"a4\",\"ids\":[\"v-a4\"]}]");
        AppHost.await(() -> ads.isVideoAdAvailable("a4"));
        ads.showVideoAdAt("a4");
        // No wait is used, so the end must reach the page's admgr_callback_onVideoAdComplete
        // within showVideoAdAt; host.js is expected to give an empty string for it.
        assertEquals("", host.js("admgr_callback_onVideoAdComplete"));
        // The impression is logged only because the show set a callback in VungleAdapter, which
        // onAdStart requires.
        assertTrue(analytics("vungle_ad_impression", "v-a4"));
    }

    @Test
    public void adEventsReachEachAnalyticsSdkThroughTheSink() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("place", "a5");
        // Events go straight to the reporter, past any adapter, to exercise the sink set in
        // MainActivity.onCreate.
        AdEventReporter.getInstance().reportEventWithParams("admob_ad_click", "ca-5", params);
        AdEventReporter.getInstance().reportValue(0.05, "a5");
        AdEventReporter.getInstance().reportEvent("admob_native_install_ad_loaded", "ca-6");
        // Every analytics tag must log the same three events: the params event gains label=ca-5
        // beside its place, the value becomes ad_cpc_value with value and place, and the plain
        // event a label.
        for (String tag : new String[]{"TalkingDataGA", "FacebookAppEvents", "FirebaseAnalytics"}) {
            assertTrue(tag, AppHost.logged(tag, "admob_ad_click", "label=ca-5", "place=a5"));
            assertTrue(tag, AppHost.logged(tag, "ad_cpc_value", "value=0.05", "place=a5"));
            assertTrue(tag, AppHost.logged(tag, "admob_native_install_ad_loaded", "label=ca-6"));
        }
    }
}
