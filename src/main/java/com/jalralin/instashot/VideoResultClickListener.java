/*
 * Handles the buttons of the save-failed dialog. Retry ends the service session, clears the stored
 * save result and relaunches this activity from the same intent marked isRetry. Choose resolution
 * ends the session and navigates back with true.
 */
package com.jalralin.instashot;

import android.content.Intent;
import android.view.View;

import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.instashot.data.Preferences;

import videoeditor.video.star.videostars.R;

final class VideoResultClickListener implements View.OnClickListener {

    final VideoResultActivity activity;

    VideoResultClickListener(VideoResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            ReportLogger.appendLog("VideoResultActivity:save_video_failed");
            EventLogger.logEvent(activity, "VideoResultActivity", "VideoFailedDlg", "BtnRetry");

            activity.endServiceSession();
            // Removed with apply before the relaunch, so the new page starts without the earlier
            // saveVideoResult entry.
            Preferences.getPreferences(activity).edit().remove("saveVideoResult").apply();
            final Intent intent = activity.getIntent();
            // The same intent is reused, so every original extra is carried over along with
            // isRetry set to true.
            intent.putExtra("isRetry", true);
            // Calling finish and then startActivity replaces this page with a new instance.
            activity.finish();
            activity.startActivity(intent);
        } else if (v.getId() == R.id.btn_retry_choose) {
            ReportLogger.appendLog("VideoResultActivity:video_failed");
            EventLogger.logEvent(activity, "VideoResultActivity", "VideoFailedDlg", "BtnChooseResolution");

            activity.endServiceSession();
            activity.navigateBack(true);
        }
    }
}
