/*
 * Packs the arguments of an error dialog into a Runnable so it can be run later. When run, it
 * shows the report dialog with no callback or the general dialog, depending on report, and logs
 * which one as an ErrorDialog event.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.os.Build;

final class ErrorDialogRunnable implements Runnable {
    final int errorCode;
    final boolean report;
    final String message;
    final Activity activity;

    ErrorDialogRunnable(boolean report, Activity activity, String message, int errorCode) {
        this.report = report;
        this.activity = activity;
        this.message = message;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        if (report) {
            DialogFactory.showReportErrorDialog(activity, message, errorCode, null);
            EventLogger.logEvent(activity, "ErrorDialog", "report", "");
        } else {
            DialogFactory.showGeneralErrorDialog(activity, this.message, errorCode);
            EventLogger.logEvent(activity, "ErrorDialog", "general", "");
        }
        // The error is logged whichever dialog was shown, using the code's name from AppUtils, the
        // message and the device model.
        String errorName = AppUtils.getErrorName(errorCode);
        EventLogger.logError(activity, errorName, this.message, Build.MODEL);
    }
}
