/*
 * Drives the analytics bridge that the page reaches through the web view, and checks that each
 * call is reported under all three analytics log tags. Each test starts the activity through
 * AppHost, so the app's start-up runs first. Calls then go straight to the AnalyticsHelper object
 * fetched by its bridge name, and AppHost.logged searches Robolectric's captured log afterwards.
 * The checks only prove that lines containing the expected words were logged, not their order or
 * how often.
 */
package cc.prilenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import cc.prilenia.helper.AnalyticsHelper;
import cc.prilenia.helper.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The failure message joins the tag and the expected fragments, so a failed check names what
     * was looked for. The check passes if any single line of the tag holds every fragment.
     */
    private static void assertLogged(String tag, String... texts) {
        assertTrue(tag + " " + String.join(" ", texts), AppHost.logged(tag, texts));
    }

    @Test
    public void initStartsTheSdksWithTheDeviceId() {
        // The device id must be in the secure settings before start, because the test expects
        // start-up to read it into AppUtils.deviceId and hand it to the SDKs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-77");
        new AppHost().start();
        assertEquals("dev-77", AppUtils.deviceId);
        assertLogged("FacebookAppEvents", "activateApp: cc.prilenia");
        // Only the prefix is checked; whatever follows "init: " is not asserted.
        assertLogged("TalkingDataGA", "init: ");
        assertLogged("FirebaseAnalytics", "setUserProperty: deviceId=dev-77");
    }

    @Test
    public void eventsMissionsItemsAndCurrencyAreLoggedWithTheirValues() {
        AnalyticsHelper analytics = new AppHost().start().bridge("analytics_interface");
        // The score is larger than an int can hold (12345678901 > 2147483647), so finding
        // score=12345678901 in the log shows the value is passed on without being cut to 32 bits.
        analytics.onEvent("level_up", "{\"level\":3,\"score\":12345678901,\"hero\":\"ann\"}");
        // Malformed JSON must not stop the event: the test only expects the event name to be
        // logged, with no parameters asserted.
        analytics.onEvent("broken", "{level:");
        analytics.onMissionBegin("m1");
        analytics.onMissionCompleted("m1");
        analytics.onMissionFailed("m2", "timeout");
        analytics.onPurchaseItem("sword", 2, 9.5);
        analytics.onUse("sword", 1);
        analytics.onReward(50, "daily");
        analytics.onChargeRequest("o-9", "gems", 0.99, "USD", 100, "gp");
        analytics.onChargeSuccess("o-9");

        // Each generic event must reach every tag with its parameters written as key=value. The
        // calls specific to TalkingDataGA are checked separately below.
        for (String tag : new String[]{"TalkingDataGA", "FacebookAppEvents", "FirebaseAnalytics"}) {
            assertLogged(tag, "level_up", "level=3", "score=12345678901", "hero=ann");
            assertLogged(tag, "broken");
            assertLogged(tag, "on_mission_begin", "mid=m1");
            assertLogged(tag, "on_mission_completed", "mid=m1");
            assertLogged(tag, "on_mission_failed", "mid=m2", "cause=timeout");
            assertLogged(tag, "on_purchase_item", "item=sword", "amount=2", "price=9.5");
            assertLogged(tag, "on_use_item", "item=sword", "amount=1");
            assertLogged(tag, "on_reward", "amount=50", "cause=daily");
        }
        assertLogged("TalkingDataGA", "TDGAMission.onBegin: m1");
        assertLogged("TalkingDataGA", "TDGAMission.onCompleted: m1");
        assertLogged("TalkingDataGA", "TDGAMission.onFailed: m2 cause=timeout");
        assertLogged("TalkingDataGA", "TDGAItem.onPurchase: sword number=2 price=9.5");
        assertLogged("TalkingDataGA", "TDGAItem.onUse: sword number=1");
        // The reward 50 is expected back as 50.0, and the virtual amount 100 as 100.0, so the test
        // expects these integers to be passed on as floating-point values.
        assertLogged("TalkingDataGA", "TDGAVirtualCurrency.onReward: 50.0 reason=daily");
        assertLogged("TalkingDataGA", "TDGAVirtualCurrency.onChargeRequest: o-9 iapId=gems amount=0.99 USD virtual=100.0 payment=gp");
        assertLogged("TalkingDataGA", "TDGAVirtualCurrency.onChargeSuccess: o-9");
    }

    @Test
    public void accountAndItsSettersReachTheSdks() {
        AnalyticsHelper analytics = new AppHost().start().bridge("analytics_interface");
        // setAccount's int arguments are checked through the names they log: type 1 logs
        // REGISTERED, and the fourth, 5, logs as the level. The later setters apply to acc-2, the
        // id set most recently.
        analytics.setAccount("acc-1", "Ann", 1, 5, "s1");
        analytics.setAccountId("acc-2");
        analytics.setAccountName("Bo");
        analytics.setAccountType(2);
        analytics.setAge(30);
        analytics.setGameServer("s2");
        analytics.setGender(1);
        analytics.setLevel(6);
        // TalkingDataGA lines carry the current account id in parentheses, so every setter after
        // setAccountId must log under acc-2. Type 2 is expected as SINA_WEIBO and gender 1 as
        // MALE.
        for (String line : new String[]{"setAccount: acc-1", "setAccountName(acc-1): Ann", "setAccountType(acc-1): REGISTERED",
                "setLevel(acc-1): 5", "setGameServer(acc-1): s1", "setAccount: acc-2", "setAccountName(acc-2): Bo",
                "setAccountType(acc-2): SINA_WEIBO", "setAge(acc-2): 30", "setGameServer(acc-2): s2",
                "setGender(acc-2): MALE", "setLevel(acc-2): 6"}) {
            assertLogged("TalkingDataGA", line);
        }
        // Only the user id, the name and the game server are checked for FirebaseAnalytics; age,
        // gender, level and type are not asserted there.
        for (String line : new String[]{"setUserId: acc-1", "setUserProperty: account_name=Ann", "setUserProperty: game_server=s1",
                "setUserId: acc-2", "setUserProperty: account_name=Bo", "setUserProperty: game_server=s2"}) {
            assertLogged("FirebaseAnalytics", line);
        }
    }
}
