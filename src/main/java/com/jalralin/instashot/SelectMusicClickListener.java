/*
 * Lets the user pick music from another app. It sends a GET_CONTENT intent for any audio type,
 * with request code 8193 for the result in the activity, and closes the dialog in every case.
 */
package com.jalralin.instashot;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ReportLogger;

// Opens the gallery to pick an audio file for the video.
final class SelectMusicClickListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;

    SelectMusicClickListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EventLogger.logEvent(activity, "VideoEdit", "Music/Source",
                "FromGallery");

        ReportLogger.appendLog("VideoEditActivity:selectAudioFromGallery");
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("audio/*");
        // If no app can take the intent, or starting it is refused, the error is only logged. The
        // "Start" event is logged only when the launch succeeded, and the dialog is dismissed
        // either way.
        try {
            activity.startActivityForResult(intent, 8193);
            EventLogger.logEvent(activity, "SelectMusic", "Start", "");
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ReportLogger.appendLog("selectAudioFromGallery/ActivityNotFoundException");
        } catch (SecurityException e) {
            e.printStackTrace();
            ReportLogger.appendLog("selectAudioFromGallery/SecurityException");
        }

        dialog.dismiss();
    }
}
