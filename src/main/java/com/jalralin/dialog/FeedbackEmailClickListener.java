/*
 * Click handler for a feedback dialog: it closes the dialog, then emails the typed text through
 * AppUtils.sendLogEmail.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.jalralin.instashot.BaseActivity;

import videoeditor.video.star.videostars.R;

final class FeedbackEmailClickListener implements View.OnClickListener {
    final Dialog dialog;
    final BaseActivity activity;
    final EditText editText;

    FeedbackEmailClickListener(Dialog dialog, EditText editText, BaseActivity baseActivity) {
        this.dialog = dialog;
        this.editText = editText;
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before the text is read; reading the EditText afterwards still
        // works because the listener keeps its own reference.
        dialog.dismiss();
        String text = editText.getText().toString();
        if (text != null) {
            // The subject is the text length in parentheses followed by feedback_subject, so
            // "crash" gives "(5)" plus that string.
            AppUtils.sendLogEmail(activity, text, "(" + text.length() + ")" + activity.getResources().getString(R.string.feedback_subject));
        }
    }
}
