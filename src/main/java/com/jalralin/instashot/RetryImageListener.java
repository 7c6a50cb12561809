package com.jalralin.instashot;

import android.content.DialogInterface;
import android.view.View;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.DialogFactory;

/**
 * Options of the "photo can't be opened" dialog: closing it returns to the main screen to pick
 * another photo; a report submitted from its form is mailed with the logs.
 */
final class RetryImageListener extends DialogFactory.DialogOptions implements View.OnClickListener,
        DialogInterface.OnCancelListener {
    final ImageEditActivity activity;

    RetryImageListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Both the negative button and cancelling the dialog route to this object, so either way out
     * leads back to the main screen.
     */
    @Override
    public final View.OnClickListener getNegativeClickListener() {
        return this;
    }

    @Override
    public final DialogInterface.OnCancelListener getCancelListener() {
        return this;
    }

    @Override
    public final void onClick(View v) {
        // The main screen opens before any mail is sent; if the form left no report value, nothing
        // is mailed.
        activity.returnToMainActivity(true);
        String report = (String) getValue("report");
        if (report != null) {
            AppUtils.sendLogEmail(activity, report, (String) getValue("subject"));
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.returnToMainActivity(true);
    }
}
