/*
 * Handles the confirm button of the cancel-saving dialog. It logs the choice, dismisses the
 * dialog, cancels saving, schedules a follow-up task and navigates back.
 */
package com.jalralin.instashot;

import android.view.View;

import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ReportLogger;

final class CancelSavingClickListener implements View.OnClickListener {
    final VideoResultActivity activity;

    CancelSavingClickListener(VideoResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReportLogger.appendLog("VideoResultActivity:CancelSavingDlg_YES");
        EventLogger.logEvent(activity, "VideoResultActivity", "CancelSavingDlg", "BtnYes");
        activity.cancelSaveDialog.dismiss();
        activity.cancelSaving();
        // The follow-up runs 2000 ms later on the activity handler, after navigateBack has already
        // returned.
        activity.handler.postDelayed(new CancelSavingDelayedTask(this), 2000);
        activity.navigateBack(false);
    }
}
