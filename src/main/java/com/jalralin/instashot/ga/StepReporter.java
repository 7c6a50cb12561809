/*
 * Logs single values: plain events go through logValueOnly, and screens go through logAlertValue.
 */
package com.jalralin.instashot.ga;

import com.jalralin.dialog.EventLogger;

public final class StepReporter extends BaseGAReporter {
    public static void reportEvent(String event) {
        EventLogger.logValueOnly(appContext, event);
    }

    public static void reportScreen(String screen) {
        EventLogger.logAlertValue(appContext, screen);
    }

    public static void reportScreenIn(String screen) {
        // A screen named "Edit" is sent as "Edit_In" here and as "Edit_Out" by reportScreenOut. A
        // null screen becomes "null_In" through string concatenation.
        EventLogger.logAlertValue(appContext, screen + "_In");
    }

    public static void reportScreenOut(String screen) {
        EventLogger.logAlertValue(appContext, screen + "_Out");
    }
}
