package com.jalralin.instashot;

import android.view.View;

import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ReportLogger;

/**
 * "No" of the cancel-saving dialog: the dialog closes and the save goes on.
 */
final class KeepSavingClickListener implements View.OnClickListener {
    final VideoResultActivity activity;

    KeepSavingClickListener(VideoResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both logs are written before the dialog closes; the save keeps running.
        ReportLogger.appendLog("VideoResultActivity:CancelSavingDlg_NO");
        EventLogger.logEvent(activity, "VideoResultActivity", "CancelSavingDlg", "BtnNo");
        // Only the dialog goes; nothing here touches the save.
        activity.cancelSaveDialog.dismiss();
    }
}
