package com.jalralin.instashot;

import android.view.View;

import com.jalralin.dialog.AppUtils;

/**
 * "No" on the open-failed dialog, and the report form's submit: back to the main screen with a pick
 * pending, so another video can be chosen; a submitted report is mailed with the logs.
 */
final class DialogRetryClickListener implements View.OnClickListener {
    final DialogListenerProvider provider;

    DialogRetryClickListener(DialogListenerProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onClick(View view) {
        // The return comes first; the report is sent afterwards from the same activity.
        provider.activity.returnToMainActivity(true);
        String report = (String) provider.getValue("report");
        // No report value means the plain "No" path, which only returns.
        if (report != null) {
            AppUtils.sendLogEmail(provider.activity, report, (String) provider.getValue("subject"));
        }
    }
}
