/*
 * Connects page JavaScript to in-app billing through IabHelper. listProducts stores the requested
 * SKUs and queries inventory. productListener then reports prices to the page and consumes any
 * owned items. purchase launches a purchase flow whose result goes through purchaseListener to
 * consumeListener, and every consumed purchase ends in consumeItem, which sends the order data to
 * the page or signals failure. iabHelper becomes null when setup fails or after dispose, and every
 * entry point then does nothing. The host must forward activity results to onActivityResult for
 * purchases to complete.
 */
package com.briviria.social;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.briviria.webview.WebViewHelper;
import com.briviria.exception.ErrorInfo;
import com.briviria.exception.IabHelper;
import com.briviria.exception.KitException;
import com.briviria.exception.Purchase;
import com.briviria.exception.Registry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IabBridge {
    Activity activity;
    WebViewHelper webHelper;
    IabHelper iabHelper;
    /**
     * Set by listProducts and read later by productListener, so a newer listProducts call replaces
     * the list that an earlier query still reads.
     */
    ArrayList<String> skuList;

    public IabBridge(WebViewHelper webHelper, Activity activity, String key) {
        this.activity = activity;
        this.webHelper = webHelper;
        iabHelper = new IabHelper(activity, key);

        iabHelper.enableDebugLogging(true, "kit_gp_iab");

        Log.d("kit_iab", "Setting up In-app Billing...");
        iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(ErrorInfo result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("kit_iab", "Problem setting up In-app Billing: " + result);
                    // Dropping the helper makes listProducts, purchase and onActivityResult do
                    // nothing for the rest of this bridge's life.
                    iabHelper = null;
                    return;
                }
            }
        });
    }

    /**
     * Reports one consumed purchase. On success the page gets Base64 text of a JSON object with
     * orderId, signelData and signature. A JSON error or a failed consume sends
     * gp_iab_onPurchaseFailed with an empty message.
     */
    private void consumeItem(Purchase purchase, ErrorInfo result) {
        if (result.isSuccess()) {
            Log.i("kit_iab", "consume item: " + purchase.getId());
            JSONObject data = new JSONObject();
            try {
                data.put("orderId", purchase.getOrderId());
                data.put("signelData", purchase.getSignedData());
                data.put("signature", purchase.getSignature());

                // Base64 text contains no quote characters, and callJsFunction places the message
                // between single quotes.
                webHelper.callJsFunction("gp_iab_onPurchaseSuccess", Base64.encodeToString(data.toString().getBytes(), Base64.DEFAULT));
            } catch (JSONException e) {
                Log.e("kit_iab", "get purchase result data failed! err: " + e);
                webHelper.callJsFunction("gp_iab_onPurchaseFailed", "");
            }
        } else {
            webHelper.callJsFunction("gp_iab_onPurchaseFailed", "");
        }
    }

    /**
     * Clears the helper after disposing it, so a second call does nothing and later JS calls are
     * ignored.
     */
    public void dispose() {
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
            } catch (KitException e) {
                e.printStackTrace();
            }
            iabHelper = null;
        }
    }

    IabHelper.QueryInventoryListener productListener = new IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(ErrorInfo result, Registry inventory) {

            // Is it a failure?
            if (result.isFailure()) {
                // A failed query returns without any call to the page, so the page never receives
                // a product list.
                return;
            }


            // For each requested SKU, a known entry adds its price to a sku-to-price map and an
            // owned item is queued for consumption. For example, skuList [gold, gems] with only
            // gold listed and owned gives {"gold": price} and one consume. An error on one SKU is
            // logged and the loop continues.
            JSONObject productList = new JSONObject();
            ArrayList<Purchase> purchases = new ArrayList<Purchase>();
            for (String sku : skuList) {
                try {
                    if (inventory.hasEntry(sku)) {
                        productList.put(sku, inventory.getEntry(sku).getPrice());
                    }

                    if (inventory.hasItem(sku)) {
                        purchases.add(inventory.getItem(sku));
                    }
                } catch (Exception e) {
                    Log.e("kit_iab", "handle sku details failed! err: " + e);
                }
            }
            try {
                if (!purchases.isEmpty()) {
                    iabHelper.consumeAsync(purchases, new IabHelper.ConsumeMultiFinishedListener() {
                        @Override
                        public void onConsumeMultiFinished(List<Purchase> purchases, List<ErrorInfo> results) {
                            for (Purchase purchase : purchases) {
                                // Results are taken from the front, pairing the first purchase
                                // with the first result and so on, so both lists must have equal
                                // length and the same order.
                                consumeItem(purchase, results.remove(0));
                            }
                        }
                    });
                }
            } catch (KitException e) {
                Log.e("kit_iab", "consume purchased item failed! err: " + e);
            }

            // The price map is sent as plain JSON text inside the single-quoted argument.
            webHelper.callJsFunction("gp_iab_onProductList", productList.toString());
        }
    };

    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        // Callback for when a purchase is finished
        @Override
        public void onPurchaseFinished(ErrorInfo result, Purchase purchase) {
            if (result.isFailure()) {
                Log.d("kit_iab", "Error purchasing: " + result);
                // Response 1 and ERROR_USER_CANCELLED both count as a cancel; every other failure
                // is a plain failure.
                if (result.getResponse() == 1 || result.getResponse() == IabHelper.ERROR_USER_CANCELLED) {
                    webHelper.callJsFunction("gp_iab_onPurchaseCancel", "");
                } else {
                    webHelper.callJsFunction("gp_iab_onPurchaseFailed", "");
                }
                return;
            }
            else {
                try {
                    // The page learns of a successful purchase only after consumption, through
                    // consumeListener and consumeItem.
                    iabHelper.consumeAsync(purchase, consumeListener);
                } catch (KitException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    IabHelper.ConsumeFinishedListener consumeListener =
        new IabHelper.ConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase,
                                                 ErrorInfo result) {
                consumeItem(purchase, result);
            }
        };

    /**
     * Returns whether IabHelper handled the result; returns false once billing is unavailable.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent result) {
        if (iabHelper != null) {
            Log.d("kit_iab", "onActivityResult handled by IABUtil.");
            return iabHelper.handleActivityResult(requestCode, resultCode, result);
        }
        return false;
    }

    @JavascriptInterface
    public void listProducts(String skuString) {
        if (iabHelper != null)
        {
            try {
                // Expects a JSON array of SKU strings, for example ["gold","gems"]. Malformed
                // input is only printed, and no query starts.
                JSONArray skuArray = new JSONArray(skuString);
                skuList = new ArrayList<>();
                for (int i = 0; i < skuArray.length(); i++) {
                    skuList.add(skuArray.getString(i));
                }

                iabHelper.queryInventoryAsync(true, skuList, null, productListener);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (KitException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void purchase(String json) {
        if (iabHelper != null)
        {
            try {
                JSONObject order = new JSONObject(json);

                // The order JSON must contain extra_pid and orderId; a missing key throws
                // JSONException and no flow starts. extra_pid is passed as the item to buy, 1001
                // as the request code and orderId as the last argument.
                String pid = order.getString("extra_pid");

                String oid = order.getString("orderId");

                iabHelper.launchPurchaseFlow(activity, pid, 1001,
                        purchaseListener, oid);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (KitException e) {
                e.printStackTrace();
            }
        }
    }
}
