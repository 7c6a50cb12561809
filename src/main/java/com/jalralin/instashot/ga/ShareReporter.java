/*
 * Logs flow events for sharing to YouTube and Instagram.
 */
package com.jalralin.instashot.ga;

import com.jalralin.dialog.EventLogger;

public final class ShareReporter extends BaseGAReporter {
    public static void reportShareYouTube(String positionLabel, String videoSize) {
        // The position label and size go through as given; null is not replaced.
        EventLogger.logFlow(appContext, "ShareYouTube", positionLabel, videoSize);
    }

    public static void reportShareInstagram(boolean installed) {
        // The boolean picks one of two action strings, and the label is empty.
        EventLogger.logFlow(appContext, "ShareInstagram", installed ? "InstalledInstagram" : "NoInstalledInstagram", "");
    }

    public static void reportInstagramPermission(String permission) {
        // permission becomes the label as given, with no null guard.
        EventLogger.logFlow(appContext, "ShareInstagram", "NeedPermission", permission);
    }
}
