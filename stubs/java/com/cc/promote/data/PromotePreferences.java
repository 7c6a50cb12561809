/*
 * Stands in for the cross-promotion SDK's own preference store, which is not available here. It
 * keeps what the SDK would have downloaded (e.g. the interstitial JSON under "extends_data") in a
 * private preference file of its own; nothing fills it but whoever writes to it.
 */
package com.cc.promote.data;

import android.content.Context;
import android.content.SharedPreferences;

public final class PromotePreferences {

    public static final String NAME = "promote_sdk";

    private PromotePreferences() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
