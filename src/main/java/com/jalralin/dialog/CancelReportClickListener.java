/*
 * Cancel button of the error-report dialog. It always logs a cancel event first. With no listener
 * it dismisses the dialog itself; when a listener was given, dismissing is left to that listener.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class CancelReportClickListener implements View.OnClickListener {
    final View.OnClickListener cancelListener;
    final Dialog dialog;
    final Activity activity;

    CancelReportClickListener(Activity activity, View.OnClickListener onClickListener, Dialog dialog) {
        this.activity = activity;
        cancelListener = onClickListener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EventLogger.logEvent(activity, "ErrorDialog", "report", "cancel");
        if (cancelListener == null) {
            dialog.dismiss();
        } else {
            cancelListener.onClick(view);
        }
    }
}
