/*
 * Saves the video codec chosen in the settings dialog, logs the choice, then closes the dialog.
 */
package com.jalralin.instashot;

import android.content.DialogInterface;

import com.jalralin.dialog.EventLogger;
import com.jalralin.instashot.data.Preferences;

import videoeditor.video.star.videostars.R;

final class CodecDialogClickListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    CodecDialogClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.activity.codecRadioGroup != null) {
            // Only btn_codec_1 stores 0, logged as H264; any other checked id, including none,
            // stores 1, logged as MPEG4. With no radio group nothing is saved, but the dialog is
            // still dismissed.
            if (this.activity.codecRadioGroup.getCheckedRadioButtonId() == R.id.btn_codec_1) {
                Preferences.setVideoCodec(this.activity, 0);
                EventLogger.logEvent(this.activity, "Setting", "ChangeVideoCodec", "H264");
            } else {
                Preferences.setVideoCodec(this.activity, 1);
                EventLogger.logEvent(this.activity, "Setting", "ChangeVideoCodec", "MPEG4");
            }
        }

        dialog.dismiss();
    }
}
