package com.jalralin.instashot.ga;

import com.jalralin.dialog.EventLogger;

public final class ShareReporter extends BaseGAReporter {
    public static void reportShareYouTube(String filePath, String shareIntent) {
        // File path and intent go through as given; null is not replaced.
        EventLogger.logFlow(appContext, "ShareYouTube", filePath, shareIntent);
    }

    public static void reportShareInstagram(boolean installed) {
        // The install state becomes the action, with an empty label.
        EventLogger.logFlow(appContext, "ShareInstagram", installed ? "InstalledInstagram" : "NoInstalledInstagram", "");
    }

    public static void reportInstagramPermission(String permission) {
        EventLogger.logFlow(appContext, "ShareInstagram", "NeedPermission", permission);
    }
}
