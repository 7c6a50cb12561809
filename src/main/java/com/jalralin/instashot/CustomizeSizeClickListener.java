package com.jalralin.instashot;

import android.app.Dialog;
import android.view.View;

/**
 * "Customize" in the quality dialog: closes it and opens the custom size dialog.
 */
final class CustomizeSizeClickListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog qualityDialog;

    CustomizeSizeClickListener(VideoEditActivity activity, Dialog qualityDialog) {
        this.activity = activity;
        this.qualityDialog = qualityDialog;
    }

    @Override
    public final void onClick(View view) {
        // The quality dialog closes first; the custom dialog's close brings it back unless a size
        // was confirmed.
        qualityDialog.dismiss();
        VideoEditActivity.showCustomSizeDialog(activity);
    }
}
