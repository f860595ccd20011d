/*
 * Shared harness for the Robolectric tests. The constructor wires the billing service before
 * anything can bind, setting must be called before start, and start builds MainActivity and runs
 * the main looper once so that work start-up posted there has run. After start, bridge fetches the
 * objects the activity registered on the web view by name, js reads the page calls from the
 * WebViewHelper log, and logged searches the lines of any tag.
 */
package cc.prilenia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.android.vending.billing.StandInBillingService;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host's part: registers the billing stand-in as the store's billing service, changes
 * settings where a test asks, starts MainActivity, and reads what the app sends the page.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * One billing service object per host, shared with the test so it can add products and pay for
     * them.
     */
    public final StandInBillingService store = new StandInBillingService(app);
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public WebView webView;
    /**
     * Index of the first WebViewHelper log line that js has not yet consumed. It only moves
     * forward, so repeated js calls for the same function return successive calls, not the first
     * one again.
     */
    private int seen = 0;

    public AppHost() {
        // Robolectric hands the store's binder to any bindService call whose intent matches this
        // one, so the app's binding to the store reaches the store object instead of failing.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "StandInBillingService"), store);
    }

    /** Sets a manifest setting (meta-data) before the start. */
    public AppHost setting(String key, String value) {
        // Writes into the package info Robolectric keeps for the app. The app only sees the value
        // if it reads its meta-data after this call, which is why setting must come before start.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
        return this;
    }

    public AppHost start() {
        // setup runs create, start, postCreate, resume and visible, so the activity is fully shown
        // before the test continues.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        // Runs what start-up posted to the main looper. Work on other threads still needs await.
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T bridge(String name) {
        // Gives null when nothing was added under that name. The unchecked cast only fails once
        // the caller uses the result as the wrong type.
        return (T) shadowOf(webView).getJavascriptInterface(name);
    }

    /** Runs the main looper until done holds, for 5 s at most: the app answers from other threads too. */
    public static void await(BooleanSupplier done) {
        // The deadline is checked after the condition, so a condition met on the last poll still
        // passes. Each pass idles the looper first so that answers posted to it can run.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The argument text of the next call of fn that the app sends the page, read from the line
     * that WebViewHelper logs as it loads the javascript: URL.
     */
    public String js(String fn) {
        final String prefix = "call js func: " + fn + ", msg: ";
        final String[] found = new String[1];
        await(() -> {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WebViewHelper");
            // Scans only from seen onward and stops at the first matching line; seen then moves
            // past it.
            for (int i = seen; i < logs.size() && found[0] == null; i++) {
                if (logs.get(i).msg.startsWith(prefix)) {
                    found[0] = logs.get(i).msg.substring(prefix.length());
                    seen = i + 1;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Whether the log holds a line of tag that contains each of texts. */
    public static boolean logged(String tag, String... texts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String text : texts) {
                // &= keeps checking after a miss. An empty texts list matches the first line of
                // the tag.
                all &= item.msg.contains(text);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
