/*
 * Parses one purchase JSON string and keeps the signed text and its signature unchanged, so they
 * can be verified again. productId is required and its absence throws JSONException; orderId and
 * purchaseToken fall back to the empty string, and an empty token makes IabHelper's consume refuse
 * the purchase. IabHelper builds one only after the signature verifies.
 */
package com.briviria.exception;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, from the store's signed purchase data. Its id is the sku and its group the item
 * type.
 */
public class Purchase {
    private final String group;
    private final String signedData;
    private final String signature;
    private final String id;
    private final String orderId;
    private final String token;

    Purchase(String group, String signedData, String signature) throws JSONException {
        JSONObject o = new JSONObject(signedData);
        this.group = group;
        this.signedData = signedData;
        this.signature = signature;
        this.id = o.getString("productId");
        this.orderId = o.optString("orderId");
        this.token = o.optString("purchaseToken");
    }

    public String getId() {
        return id;
    }

    public String getGroup() {
        return group;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSignedData() {
        return signedData;
    }

    public String getSignature() {
        return signature;
    }

    public String getToken() {
        return token;
    }
}
