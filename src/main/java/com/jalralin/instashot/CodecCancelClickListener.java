package com.jalralin.instashot;

import android.content.DialogInterface;

/**
 * Cancel button of the codec picker: closes it and leaves the stored codec as it was.
 */
final class CodecCancelClickListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    CodecCancelClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // It only dismisses; nothing is written, so the stored codec stays as it was.
        dialog.dismiss();
    }
}
