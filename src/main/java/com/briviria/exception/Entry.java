/*
 * Parses one sku-details JSON string: productId is required and its absence throws JSONException,
 * while price falls back to the empty string.
 */
package com.briviria.exception;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details, from the store's JSON: its key is the sku.
 */
public class Entry {
    private final String key;
    private final String price;

    Entry(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.key = o.getString("productId");
        this.price = o.optString("price");
    }

    public String getKey() {
        return key;
    }

    public String getPrice() {
        return price;
    }
}
