/*
 * On click, builds a label from the info_code string, a space and the stored code. It opens the
 * editable feedback dialog with that label, passing an InfoCodeDialogCallback that wraps this
 * listener.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.view.View;

import videoeditor.video.star.videostars.R;

final class InfoCodeClickListener implements View.OnClickListener {
    final Activity activity;
    final int infoCode;

    InfoCodeClickListener(Activity activity, int infoCode) {
        this.activity = activity;
        this.infoCode = infoCode;
    }

    @Override
    public final void onClick(View view) {
        String string = this.activity.getResources().getString(R.string.info_code);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(string);
        stringBuilder.append(" ");
        stringBuilder.append(String.valueOf(this.infoCode));
        // For infoCode 42, the text is the info_code string followed by " 42".
        String text = stringBuilder.toString();
        DialogFactory.showEditableFeedbackDialog(this.activity, text, new InfoCodeDialogCallback(this));
    }
}
