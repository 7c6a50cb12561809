package com.jalralin.instashot;

import android.content.DialogInterface;

/**
 * Backing out of the error dialog of an unsupported shared file closes the share entry.
 */
final class ShareCancelListener implements DialogInterface.OnCancelListener {
    final ShareDialogHolder holder;

    ShareCancelListener(ShareDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Only the share entry closes; no report is sent and the main screen is not opened.
        holder.activity.finish();
    }
}
