/*
 * Stores product details and purchases in two string-keyed maps. Callers can either pull the
 * values of purchases whose key matches, or take a copy of every purchase.
 */
package com.vallaria.overseasdk.platform.googlepay.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Inventory {

    Map<String, SkuDetails> sessions = new HashMap<>();
    Map<String, Purchase> purchaseMap = new HashMap<>();

    Inventory() {
    }

    /**
     * Scans every stored purchase in the map's iteration order, so the order of the result is not
     * defined. An empty map or no match gives an empty list. A purchase whose key is null throws
     * here.
     */
    final List<String> findValuesByKey(String key) {
        List<String> dataSignList = new ArrayList<>();
        Collection<Purchase> purchases = purchaseMap.values();
        for (Purchase p : purchases) {
            if (p.key.equals(key)) {
                dataSignList.add(p.value);
            }
        }
        return dataSignList;
    }

    public final List<Purchase> getAllPurchases() {
        // Returns a new list, so callers can change it without touching the map.
        return new ArrayList<>(purchaseMap.values());
    }

}
