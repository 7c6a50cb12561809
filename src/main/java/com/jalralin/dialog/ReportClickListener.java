/*
 * Confirm handler of the report error dialog. It logs a confirm event tagged with the message,
 * closes the current dialog and opens the editable feedback dialog, seeded with the same message
 * and options.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class ReportClickListener implements View.OnClickListener {
    final DialogFactory.DialogOptions options;
    final Activity activity;
    final String message;
    final Dialog dialog;

    ReportClickListener(Activity activity, String message, Dialog dialog, DialogFactory.DialogOptions dialogOptions) {
        this.activity = activity;
        this.message = message;
        this.dialog = dialog;
        options = dialogOptions;
    }

    @Override
    public final void onClick(View view) {
        EventLogger.logEvent(activity, "ErrorDialog", "report", "confirm/" + message);
        // The report dialog is closed first, so only the feedback dialog remains on screen.
        dialog.dismiss();
        DialogFactory.showEditableFeedbackDialog(activity, message, options);
    }
}
