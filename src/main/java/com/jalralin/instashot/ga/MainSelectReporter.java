/*
 * Logs two fixed alert events under the "Main" category, each with an empty label. The methods
 * take no input.
 */
package com.jalralin.instashot.ga;

import com.jalralin.dialog.EventLogger;

public final class MainSelectReporter extends BaseGAReporter {
    public static void reportSelectPhotoForVideo() {
        EventLogger.logAlert(appContext, "Main", "SelectPhotoForVideo", "");
    }

    public static void reportSelectVideoForPhoto() {
        EventLogger.logAlert(appContext, "Main", "SelectVideoForPhoto", "");
    }
}
