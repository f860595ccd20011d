/*
 * In-memory lookup of Entry objects by key and Purchase objects by id. The put methods overwrite
 * any earlier value with the same key or id. They and the constructor are package-private, so only
 * code in this package creates and fills a Registry. The getters return null for unknown keys or
 * ids.
 */
package com.briviria.exception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Registry {

    Map<String, Entry> entriesByKey = new HashMap<>();
    Map<String, Purchase> purchasesById = new HashMap<>();

    Registry() {
    }

    public Entry getEntry(String key) {
        return entriesByKey.get(key);
    }
    void putItem(Purchase item) {
        purchasesById.put(item.getId(), item);
    }
    void putEntry(Entry entry) {
        entriesByKey.put(entry.getKey(), entry);
    }
    public Purchase getItem(String itemId) {
        return purchasesById.get(itemId);
    }

    public boolean hasItem(String itemId) {
        return purchasesById.containsKey(itemId);
    }

    public boolean hasEntry(String key) {
        return entriesByKey.containsKey(key);
    }

    /**
     * Collects the ids of purchases whose group equals group exactly. The order follows HashMap
     * iteration, so it is not stable between calls.
     */
    List<String> idsOf(String group) {
        List<String> result = new ArrayList<>();
        for (Purchase item : purchasesById.values()) {
            // Every stored purchase needs a non-null group, since equals is called on getGroup()
            // directly.
            if (item.getGroup().equals(group)) {
                result.add(item.getId());
            }
        }
        return result;
    }
}
