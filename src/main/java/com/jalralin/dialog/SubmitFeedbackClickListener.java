/*
 * Submit handler of the editable feedback dialog. It toggles the soft keyboard and closes the
 * dialog, then routes the typed report. When the DialogOptions carry a negative click listener,
 * the report and subject go to that listener; otherwise the text is emailed through
 * AppUtils.sendLogEmail.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class SubmitFeedbackClickListener implements View.OnClickListener {
    final InputMethodManager inputMethodManager;
    final Dialog dialog;
    final String subject;
    final Activity activity;
    final EditText editText;
    final DialogFactory.DialogOptions options;

    SubmitFeedbackClickListener(InputMethodManager inputMethodManager, Dialog dialog, DialogFactory.DialogOptions dialogOptions, EditText editText, String subject, Activity activity) {
        this.inputMethodManager = inputMethodManager;
        this.dialog = dialog;
        options = dialogOptions;
        this.editText = editText;
        this.subject = subject;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        View.OnClickListener onClickListener;
        this.inputMethodManager.toggleSoftInput(0, 2);
        this.dialog.dismiss();
        // Null options count as having no listener, so the email path below is taken.
        if (this.options == null) {
            onClickListener = null;
        } else {
            onClickListener = this.options.getNegativeClickListener();
        }
        if (onClickListener != null) {
            String report = "" + this.editText.getText().toString();
            // The subject is prefixed with the report length, so "bug" with subject S gives
            // "(3)S".
            String reportSubject = "(" + report.length() + ")" + this.subject;
            // Both values are stored before the listener runs, so it can read them back from the
            // same options object.
            this.options.putValue("report", report);
            this.options.putValue("subject", reportSubject);
            onClickListener.onClick(view);
        } else {
            // Without a listener, the text goes out by email under the same length-prefixed
            // subject format.
            String text = this.editText.getText().toString();
            if (text != null) {
                AppUtils.sendLogEmail(this.activity, text, "(" + text.length() + ")" + this.subject);
            }
        }
    }
}
