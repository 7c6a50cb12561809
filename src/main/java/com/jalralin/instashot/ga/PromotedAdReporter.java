/*
 * Logs ad actions as common events under a fixed category for each method. The ad or package name
 * goes through orEmpty, so null becomes an empty label.
 */
package com.jalralin.instashot.ga;

import com.jalralin.dialog.EventLogger;

public final class PromotedAdReporter extends BaseGAReporter {
    public static void reportSettingAd(String ad) {
        EventLogger.logCommon(appContext, "Setting", "ActionPromotedAd", orEmpty(ad));
    }

    public static void reportMainAd(String ad) {
        EventLogger.logCommon(appContext, "MainActivity", "ActionPromotedAd", orEmpty(ad));
    }

    public static void reportBannerAd(String ad) {
        EventLogger.logCommon(appContext, "Banner", "ActionPromotedAd", orEmpty(ad));
    }

    /**
     * Only this report uses the action "ActionInAppAd"; the other three share "ActionPromotedAd".
     */
    public static void reportInAppAd(String appPackageName) {
        EventLogger.logCommon(appContext, "InAppAd", "ActionInAppAd", orEmpty(appPackageName));
    }
}
