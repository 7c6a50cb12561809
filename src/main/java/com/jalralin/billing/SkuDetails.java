/*
 * Product details for one SKU, filled in by package code. toString shows the raw JSON.
 */
package com.jalralin.billing;

public final class SkuDetails {

    String json;
    String sku;
    String price;

    public final String getSku() {
        return sku;
    }

    public final String getPrice() {
        return price;
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + json;
    }
}
