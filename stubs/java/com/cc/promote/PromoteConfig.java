/*
 * Stands in for the cross-promotion SDK's configuration, which is not available here. It serves
 * only what its own preferences hold: getAd returns the ad stored under "ad_extra", or null (no ad)
 * when nothing is stored.
 */
package com.cc.promote;

import android.content.Context;
import android.text.TextUtils;

import com.cc.promote.data.PromotePreferences;
import com.cc.promote.model.ExtendedInfo;

public final class PromoteConfig {
    private static PromoteConfig instance;
    private Context context;

    private PromoteConfig() {
    }

    public static synchronized PromoteConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PromoteConfig();
        }
        // The latest caller's context is kept, so the preferences read are those of the running app.
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    public ExtendedInfo getAd() {
        String extra = PromotePreferences.getPreferences(context).getString("ad_extra", null);
        if (TextUtils.isEmpty(extra)) {
            return null;
        }
        ExtendedInfo info = new ExtendedInfo();
        info.extra = extra;
        return info;
    }
}
