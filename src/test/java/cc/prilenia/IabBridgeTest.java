/*
 * Drives the in-app billing bridge that the page calls, using a billing service the test controls
 * and an RSA key pair made per test. hostWithKey starts the app with the public key as its
 * iab_public_key setting and puts two products on sale. purchase calls the bridge, checks that the
 * purchase screen was launched with request code 1001 and feeds back a result. The app's answers
 * are read with host.js, and the owned items left in the store show whether the app consumed a
 * purchase.
 */
package cc.prilenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.briviria.social.IabBridge;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabBridgeTest {
    private static final String PURCHASE = "{\"extra_pid\":\"sku1\",\"orderId\":\"o-1\"}";

    /**
     * A fresh 1024-bit RSA pair per test. Only the public half reaches the app; the private half
     * signs purchases through store.pay.
     */
    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** The app started with the public key of keys as its billing key. */
    private static AppHost hostWithKey(KeyPair keys) {
        // NO_WRAP keeps the key on one line of Base64, with no line breaks.
        AppHost host = new AppHost().setting("iab_public_key",
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP)).start();
        host.store.addProduct("sku1", "$0.99");
        host.store.addProduct("sku2", "$1.99");
        return host;
    }

    /** Starts the purchase and hands back the purchase screen's result, made once the screen is up. */
    private static void purchase(AppHost host, int resultCode, Callable<Intent> data) throws Exception {
        ((IabBridge) host.bridge("android_google_play_iab_interface")).purchase(PURCHASE);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen only counts as launched once the looper has run the bridge's posted work,
        // hence the idle before this check.
        assertEquals(1001, shadowOf(host.activity).getLastIntentSenderRequest().requestCode);
        // data is called only here, after the buy intent was issued. Paying earlier would make
        // getBuyIntent report the item as already owned.
        shadowOf(host.activity).callOnActivityResult(1001, resultCode, data.call());
    }

    private static String decoded(String base64) {
        // DEFAULT decoding accepts both wrapped and unwrapped Base64.
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

    @Test
    public void listProductsAnswersPricesAndConsumesOwnedItems() throws Exception {
        KeyPair keys = keys();
        AppHost host = hostWithKey(keys);
        // sku2 is already owned before the list is asked for, so the listing must also report it
        // as a purchase success and consume it.
        host.store.pay("sku2", "o-0", keys.getPrivate());

        ((IabBridge) host.bridge("android_google_play_iab_interface")).listProducts("[\"sku1\",\"sku2\",\"sku3\"]");
        // sku3 is not in the catalogue, so only two prices come back.
        JSONObject prices = new JSONObject(host.js("gp_iab_onProductList"));
        assertEquals(2, prices.length());
        assertEquals("$0.99", prices.getString("sku1"));
        assertEquals("$1.99", prices.getString("sku2"));
        assertTrue(decoded(host.js("gp_iab_onPurchaseSuccess")).contains("sku2"));
        // An empty owned list afterwards shows that the app consumed sku2. This query goes
        // straight to the store, not through the app.
        assertTrue(host.store.getPurchases(3, "cc.prilenia", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void purchaseIsCancelledOrPaidAndConsumed() throws Exception {
        KeyPair keys = keys();
        AppHost host = hostWithKey(keys);
        purchase(host, Activity.RESULT_CANCELED, () -> null);
        // A cancel, and an OK result whose RESPONSE_CODE is 1, must both answer the page with an
        // empty cancel call.
        assertEquals("", host.js("gp_iab_onPurchaseCancel"));
        purchase(host, Activity.RESULT_OK, () -> new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("", host.js("gp_iab_onPurchaseCancel"));

        purchase(host, Activity.RESULT_OK, () -> host.store.pay("sku1", "o-1", keys.getPrivate()));
        JSONObject success = new JSONObject(decoded(host.js("gp_iab_onPurchaseSuccess")));
        // The store numbers its orders from 1, so the first payment in this test is GPA.0000-1.
        assertEquals("GPA.0000-1", success.getString("orderId"));
        // signelData is the key name as the page reads it. The payload o-1 given to pay must
        // survive into the signed data.
        assertTrue(success.getString("signelData").contains("\"developerPayload\":\"o-1\""));
        assertTrue(host.store.getPurchases(3, "cc.prilenia", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void purchaseSignedWithAnotherKeyFailsAndIsNotConsumed() throws Exception {
        AppHost host = hostWithKey(keys());
        KeyPair other = keys();
        // Signed with another pair's private key, the purchase must fail verification against the
        // app's key.
        purchase(host, Activity.RESULT_OK, () -> host.store.pay("sku1", "o-1", other.getPrivate()));
        assertEquals("", host.js("gp_iab_onPurchaseFailed"));

        ((IabBridge) host.bridge("android_google_play_iab_interface")).listProducts("[\"sku1\"]");
        host.js("gp_iab_onProductList");
        // A failed purchase stays owned: listing products again must not consume it, so one item
        // remains.
        assertEquals(1, host.store.getPurchases(3, "cc.prilenia", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
    }

    @Test
    public void withTheShippedEmptyKeyNoPurchaseVerifies() throws Exception {
        // No iab_public_key setting is made, so the app keeps the key from its own manifest, and
        // even a correctly signed purchase must fail.
        AppHost host = new AppHost().start();
        host.store.addProduct("sku1", "$0.99");
        KeyPair keys = keys();
        purchase(host, Activity.RESULT_OK, () -> host.store.pay("sku1", "o-1", keys.getPrivate()));
        assertEquals("", host.js("gp_iab_onPurchaseFailed"));
    }
}
