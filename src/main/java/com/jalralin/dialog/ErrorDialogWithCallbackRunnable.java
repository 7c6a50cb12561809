/*
 * Packs the arguments of an error dialog, plus DialogOptions, into a Runnable for later execution.
 * Because report is fixed to true, run always shows the report dialog and hands it the stored
 * options. It then logs a report event and the error itself.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.os.Build;

final class ErrorDialogWithCallbackRunnable implements Runnable {
    final int errorCode;
    final boolean report = true;
    final DialogFactory.DialogOptions callback;
    final String message;
    final Activity activity;

    ErrorDialogWithCallbackRunnable(Activity activity, String message, int errorCode, DialogFactory.DialogOptions dialogOptions) {
        this.activity = activity;
        this.message = message;
        this.errorCode = errorCode;
        // Passed unchanged to showReportErrorDialog, so whatever callbacks it holds travel with
        // the dialog.
        callback = dialogOptions;
    }

    @Override
    public final void run() {
        if (report) {
            DialogFactory.showReportErrorDialog(activity, this.message, errorCode, callback);
            EventLogger.logEvent(activity, "ErrorDialog", "report", "");
        } else {
            DialogFactory.showGeneralErrorDialog(activity, this.message, errorCode);
            EventLogger.logEvent(activity, "ErrorDialog", "general", "");
        }
        String errorName = AppUtils.getErrorName(errorCode);
        // Logged after the dialog is shown, with the code turned into a name by AppUtils.
        EventLogger.logError(activity, errorName, this.message, Build.MODEL);
    }
}
