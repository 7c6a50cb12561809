/*
 * Holds product details and purchases keyed by SKU string, and both maps start empty.
 */
package com.jalralin.billing;

import java.util.HashMap;
import java.util.Map;

public final class Inventory {

    Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    Map<String, Object> purchaseMap = new HashMap<>();

    Inventory() {
    }

    /**
     * Returns null for an unknown SKU, and hasDetails tells that case apart from a stored null
     * value.
     */
    public final SkuDetails getSkuDetails(String str) {
        return skuDetailsMap.get(str);
    }

    public final boolean hasDetails(String str) {
        return skuDetailsMap.containsKey(str);
    }
}
