/*
 * Checks the sign-in view that the GoogleHelper bridge shows, with its Google, Facebook and guest
 * buttons. onLogin calls OnLogin and takes the view that GoogleLoginHelper keeps as current.
 * signIn clicks a button, checks the request code of the activity it started and returns a result
 * to it. The page's OnLoginSuccess or OnLoginFailed answer is then read with host.js, and a saved
 * account makes a later login answer without showing the view.
 */
package cc.prilenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.briviria.social.GoogleLoginHelper;
import com.briviria.social.GoogleSignInView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * JUnit makes a new instance for every test, so each test starts its own activity.
     */
    private final AppHost host = new AppHost().start();

    private GoogleSignInView onLogin() {
        ((GoogleLoginHelper) host.bridge("GoogleHelper")).OnLogin();
        return GoogleLoginHelper.getCurrentView();
    }

    /** Clicks the button and hands back the result of the activity that it started. */
    private void signIn(View view, int buttonId, int requestCode, int resultCode, Intent data) {
        view.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // receiveResult delivers the result to the activity as if the started activity had
        // finished with it.
        shadowOf(host.activity).receiveResult(started.intent, resultCode, data);
    }

    /** The arguments of OnLoginSuccess as JSON, as the page reads them. */
    private String loginSuccess() throws JSONException {
        // Wrapping the call's arguments in brackets makes them parse as a JSON array. Serialising
        // them again normalises the quoting, so they compare with account().
        return new JSONArray("[" + host.js("OnLoginSuccess") + "]").toString();
    }

    private static String account(String nickname, String uid, String avatar) {
        // The order matches the arguments of OnLoginSuccess: nickname, uid, avatar.
        return new JSONArray(Arrays.asList(nickname, uid, avatar)).toString();
    }

    @Test
    public void withNothingSavedTheSignInViewShowsItsButtons() {
        GoogleSignInView view = onLogin();
        // With nothing saved, the view is expected inside the activity's layout, with all three
        // buttons shown.
        assertSame(host.activity.findViewById(R.id.layout), view.getParent());
        for (int id : new int[]{R.id.sign_in_button, R.id.login_button, R.id.login_Device}) {
            assertTrue(view.findViewById(id).isShown());
        }
    }

    @Test
    public void googleSignInAnswersTheAccountSavesItAndFailsWithoutOne() throws JSONException {
        GoogleSignInView view = onLogin();
        signIn(view, R.id.sign_in_button, 9001, Activity.RESULT_CANCELED, null);
        // A cancelled Google sign-in answers OnLoginFailed with an empty quoted string.
        assertEquals("''", host.js("OnLoginFailed"));

        signIn(view, R.id.sign_in_button, 9001, Activity.RESULT_OK, new Intent()
                .putExtra("id", "42").putExtra("name", "Ann").putExtra("photo", "http://img/ann.png"));
        // The uid is prefixed by provider: Google id 42 becomes gp_42 and Facebook id 7 becomes
        // fb_7.
        assertEquals(account("Ann", "gp_42", "http://img/ann.png"), loginSuccess());
        // After a success the view is removed. The next OnLogin is answered from the saved
        // account, without the view being attached again.
        assertNull(view.getParent());

        assertNull(onLogin().getParent());
        assertEquals(account("Ann", "gp_42", "http://img/ann.png"), loginSuccess());
    }

    @Test
    public void facebookLoginAnswersTheGraphAccountOrFails() throws JSONException {
        GoogleSignInView view = onLogin();
        // An OK result that carries an error extra still counts as a failure.
        signIn(view, R.id.login_button, 64206, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("''", host.js("OnLoginFailed"));

        signIn(view, R.id.login_button, 64206, Activity.RESULT_OK, new Intent()
                .putExtra("id", "7").putExtra("name", "Bo").putExtra("picture", "http://img/bo.png"));
        assertEquals(account("Bo", "fb_7", "http://img/bo.png"), loginSuccess());
    }

    @Test
    public void guestSignsInWithTheDeviceIdOrUnsavedWithoutOne() throws JSONException {
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        onLogin().findViewById(R.id.login_Device).performClick();
        // With the permission granted but no device id, the guest answer has a single space as
        // nickname and an empty uid and avatar.
        assertEquals(account(" ", "", ""), loginSuccess());

        shadowOf(host.app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        onLogin().findViewById(R.id.login_Device).performClick();
        // Once a device id exists, the nickname is Guest plus its last four digits:
        // 356938035643809 gives Guest3809, and the uid is gt_ plus the whole id.
        assertEquals(account("Guest3809", "gt_356938035643809", ""), loginSuccess());
    }
}
