/*
 * Every public operation except setup first calls checkSetup, which throws KitException with
 * ERROR_NOT_SET_UP until the service is connected, and again after dispose. Setup binds to the
 * store's billing service and reports from onServiceConnected. Inventory queries and consumes each
 * run on a new thread and post their answer through mainHandler; the buy intent is fetched on the
 * main looper. The purchase flow stores a request code and a listener that handleActivityResult
 * later claims, so the activity must pass its results there.
 */
package com.briviria.exception;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing client. It binds to the store's billing service and talks to it; setup, query,
 * purchase and consume answer their listeners on the main thread. A purchase counts only when its
 * data verifies against the app's public key (an RSA signature over the purchase data), so with
 * no key nothing verifies.
 */
public class IabHelper {
    public static final int RESULT_OK = 0;
    public static final int ERROR_REMOTE_EXCEPTION = -1001;
    public static final int ERROR_BAD_RESPONSE = -1002;
    public static final int ERROR_VERIFICATION_FAILED = -1003;
    public static final int ERROR_SEND_INTENT_FAILED = -1004;
    public static final int ERROR_USER_CANCELLED = -1005;
    public static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int ERROR_MISSING_TOKEN = -1007;
    public static final int ERROR_NOT_SET_UP = -1008;
    public static final int ERROR_BILLING_UNAVAILABLE = -1009;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface SetupFinishedListener {
        void onSetupFinished(ErrorInfo result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(ErrorInfo result, Registry inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(ErrorInfo result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, ErrorInfo result);
    }

    public interface ConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<ErrorInfo> results);
    }

    private final Context context;
    private final String publicKey;
    /**
     * Listeners are posted here so that they run on the main thread even when the work ran on a
     * worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = false;
    private String tag = "IabHelper";

    private IInAppBillingService service = null;
    private ServiceConnection connection = null;
    private boolean disposed = false;

    /**
     * Set only when a buy intent is about to be launched; a non-null purchaseListener marks a
     * pending purchase.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener = null;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept so the binding doesn't hold on to the calling activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        this.debugLogging = enable;
        this.tag = tag;
    }

    private void logDebug(String msg) {
        if (debugLogging) {
            Log.d(tag, msg);
        }
    }

    /**
     * listener is called from onServiceConnected, each time the service connects, or right away
     * when bindService returns false; a failed bind leaves connection null, so dispose has nothing
     * to unbind.
     */
    public void startSetup(final SetupFinishedListener listener) {
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface gives null for a null binder, hence the check.
                service = IInAppBillingService.Stub.asInterface(binder);
                ErrorInfo result;
                if (service == null) {
                    result = new ErrorInfo(ERROR_BILLING_UNAVAILABLE, "billing service unavailable");
                } else {
                    try {
                        // The support check for in-app items decides setup's result: any non-zero
                        // answer becomes a failure carrying that code.
                        int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                        result = new ErrorInfo(response, response == RESULT_OK ? "setup successful" : "billing not supported");
                    } catch (RemoteException e) {
                        result = new ErrorInfo(ERROR_REMOTE_EXCEPTION, "remote exception during setup");
                    }
                }
                logDebug("setup finished: " + result);
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A dropped connection makes checkSetup fail until the service connects again.
                service = null;
            }
        };
        // setPackage limits the bind to the store's own package.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            connection = conn;
        } else {
            listener.onSetupFinished(new ErrorInfo(ERROR_BILLING_UNAVAILABLE, "billing service unavailable"));
        }
    }

    /**
     * Returns the current service so that a worker keeps using the one it started with, even if
     * service is cleared later.
     */
    private IInAppBillingService checkSetup(String operation) throws KitException {
        if (service == null || disposed) {
            throw new KitException(ERROR_NOT_SET_UP, "billing is not set up, can't " + operation);
        }
        return service;
    }

    /**
     * Empty purchase data or an empty signature also give false before any crypto runs; any
     * exception from key parsing, Base64 decoding or the check is logged and gives false.
     */
    static boolean verify(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The key is expected as Base64 of an X.509 SubjectPublicKeyInfo, the form
            // X509EncodedKeySpec reads.
            sig.initVerify(keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            // The signature covers the exact UTF-8 bytes of the purchase JSON, so the string must
            // be checked as received, before any parsing.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("IabHelper", "signature verification failed: " + e);
            return false;
        }
    }

    /**
     * checkSetup throws on the caller's thread before the worker starts; failures inside the
     * worker come back as the listener's result, together with whatever the inventory holds by
     * then.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryListener listener) throws KitException {
        final IInAppBillingService store = checkSetup("query inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Registry inventory = new Registry();
                // Starts as success and is replaced by the first KitException's info; sku details
                // aren't queried once queryPurchases throws.
                ErrorInfo result = new ErrorInfo(RESULT_OK, "inventory refreshed");
                try {
                    queryPurchases(store, inventory);
                    if (querySkuDetails) {
                        querySkuDetails(store, inventory, moreItemSkus);
                    }
                } catch (KitException e) {
                    result = e.getInfo();
                }
                final ErrorInfo answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(answer, inventory);
                    }
                });
            }
        }, "IabHelper").start();
    }

    private void queryPurchases(IInAppBillingService store, Registry inventory) throws KitException {
        try {
            // A null continuation token asks for the first page of owned items.
            Bundle owned = store.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != RESULT_OK) {
                throw new KitException(response, "error refreshing inventory");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are paired by index; an item that fails verification is
            // logged and left out, and the query as a whole still succeeds.
            for (int i = 0; i < data.size(); i++) {
                if (verify(publicKey, data.get(i), signatures.get(i))) {
                    inventory.putItem(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                } else {
                    Log.w(tag, "owned item's signature does not verify: " + data.get(i));
                }
            }
        } catch (RemoteException e) {
            // Remote and parse errors become KitExceptions with the helper's own codes, so callers
            // deal with one exception type.
            throw new KitException(ERROR_REMOTE_EXCEPTION, "remote exception while refreshing inventory", e);
        } catch (JSONException e) {
            throw new KitException(ERROR_BAD_RESPONSE, "error parsing purchase data", e);
        }
    }

    private void querySkuDetails(IInAppBillingService store, Registry inventory, List<String> moreSkus) throws KitException {
        // Looks up the owned skus plus the extra ones, without duplicates; e.g. owned [gem] and
        // extra [gem, coin] query [gem, coin].
        ArrayList<String> skus = new ArrayList<>(inventory.idsOf(ITEM_TYPE_INAPP));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // With nothing to look up, no call is made and the inventory holds only purchases.
        if (skus.isEmpty()) {
            return;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        try {
            Bundle details = store.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = details.getInt("RESPONSE_CODE");
            if (response != RESULT_OK) {
                throw new KitException(response, "error querying sku details");
            }
            // One details string without a productId fails the whole lookup as ERROR_BAD_RESPONSE.
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inventory.putEntry(new Entry(json));
            }
        } catch (RemoteException e) {
            throw new KitException(ERROR_REMOTE_EXCEPTION, "remote exception while querying sku details", e);
        } catch (JSONException e) {
            throw new KitException(ERROR_BAD_RESPONSE, "error parsing sku details", e);
        }
    }

    public void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode,
                                   final PurchaseFinishedListener listener, final String extraData) throws KitException {
        // A KitException from checkSetup reaches the caller directly; every later outcome goes
        // through listener on the main thread.
        final IInAppBillingService store = checkSetup("launch purchase flow");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // extraData goes to the store as the developer payload.
                    Bundle buy = store.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                    int response = buy.getInt("RESPONSE_CODE");
                    if (response != RESULT_OK) {
                        listener.onPurchaseFinished(new ErrorInfo(response, "unable to buy item " + sku), null);
                        return;
                    }
                    PendingIntent screen = buy.getParcelable("BUY_INTENT");
                    // The request code and listener are stored before the screen starts, so that
                    // handleActivityResult can match the result.
                    purchaseRequestCode = requestCode;
                    purchaseListener = listener;
                    logDebug("launching purchase flow for " + sku);
                    activity.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                } catch (RemoteException e) {
                    listener.onPurchaseFinished(new ErrorInfo(ERROR_REMOTE_EXCEPTION, "remote exception while starting purchase flow"), null);
                } catch (Exception e) {
                    purchaseListener = null;
                    listener.onPurchaseFinished(new ErrorInfo(ERROR_SEND_INTENT_FAILED, "failed to send intent: " + e), null);
                }
            }
        });
    }

    /**
     * Takes the purchase screen's result. Returns false for a request that isn't the pending
     * purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both a matching code and a pending listener are needed, so each purchase result is
        // claimed at most once.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before the checks, so the listener is called exactly once, whatever the outcome.
        purchaseListener = null;

        ErrorInfo result;
        Purchase purchase = null;
        // The checks run in this order: cancel, then missing data, then a non-zero code in the
        // intent, then an unexpected result code. A missing RESPONSE_CODE extra counts as OK.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new ErrorInfo(ERROR_USER_CANCELLED, "purchase cancelled");
        } else if (data == null) {
            result = new ErrorInfo(ERROR_BAD_RESPONSE, "no data in purchase result");
        } else if (data.getIntExtra("RESPONSE_CODE", RESULT_OK) != RESULT_OK) {
            result = new ErrorInfo(data.getIntExtra("RESPONSE_CODE", RESULT_OK), "purchase failed");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new ErrorInfo(ERROR_UNKNOWN_PURCHASE_RESPONSE, "unknown purchase response: " + resultCode);
        } else {
            String signedData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Only a verified purchase is parsed; a verified payload that isn't valid JSON or has
            // no productId becomes a bad response.
            if (!verify(publicKey, signedData, signature)) {
                result = new ErrorInfo(ERROR_VERIFICATION_FAILED, "signature verification failed");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, signedData, signature);
                    result = new ErrorInfo(RESULT_OK, "purchase successful");
                } catch (JSONException e) {
                    result = new ErrorInfo(ERROR_BAD_RESPONSE, "error parsing purchase data");
                }
            }
        }
        logDebug("purchase finished: " + result);
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Wraps the one purchase in a list; the shared path then answers the single listener with the
     * first element.
     */
    public void consumeAsync(Purchase purchase, ConsumeFinishedListener listener) throws KitException {
        consumeAsync(Arrays.asList(purchase), listener, null);
    }

    public void consumeAsync(List<Purchase> purchases, ConsumeMultiFinishedListener listener) throws KitException {
        consumeAsync(purchases, null, listener);
    }

    /**
     * The public overloads pass exactly one of single and multi as non-null.
     */
    private void consumeAsync(final List<Purchase> purchases, final ConsumeFinishedListener single,
                              final ConsumeMultiFinishedListener multi) throws KitException {
        final IInAppBillingService store = checkSetup("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ErrorInfo> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    // Purchases are consumed one after another, each result kept at its purchase's
                    // index; a failure doesn't stop the rest.
                    results.add(consume(store, purchase));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (single != null) {
                            // get(0) relies on the single overload always passing exactly one
                            // purchase.
                            single.onConsumeFinished(purchases.get(0), results.get(0));
                        }
                        if (multi != null) {
                            multi.onConsumeMultiFinished(purchases, results);
                        }
                    }
                });
            }
        }, "IabHelper").start();
    }

    private ErrorInfo consume(IInAppBillingService store, Purchase purchase) {
        // A purchase without a token is never sent to the store; it gets ERROR_MISSING_TOKEN
        // instead.
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new ErrorInfo(ERROR_MISSING_TOKEN, "no token for " + purchase.getId());
        }
        try {
            int response = store.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            logDebug("consume " + purchase.getId() + ": " + response);
            return new ErrorInfo(response, response == RESULT_OK ? "consumed " + purchase.getId() : "error consuming " + purchase.getId());
        } catch (RemoteException e) {
            return new ErrorInfo(ERROR_REMOTE_EXCEPTION, "remote exception while consuming " + purchase.getId());
        }
    }

    /**
     * Unbinds from the billing service. A helper can be disposed of once only.
     */
    public void dispose() throws KitException {
        // A second call throws; a helper whose bind failed can still be disposed of, with nothing
        // to unbind.
        if (disposed) {
            throw new KitException(ERROR_NOT_SET_UP, "billing helper was disposed of already");
        }
        disposed = true;
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        // With service cleared and disposed set, checkSetup refuses every later operation, and a
        // pending purchase's result is no longer claimed.
        service = null;
        purchaseListener = null;
    }
}
