package com.jalralin.billing;

public final class SkuDetails {

    String json;
    String sku;

    public final String getSku() {
        return sku;
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + json;
    }
}
