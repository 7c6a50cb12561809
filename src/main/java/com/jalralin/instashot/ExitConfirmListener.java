package com.jalralin.instashot;

import android.content.DialogInterface;

/**
 * Leaves the editor for the main screen once the user confirms dropping the changes.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final AbstractEditActivity activity;

    ExitConfirmListener(AbstractEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Called only from the confirm button, so the editor's changes are already given up here.
        activity.returnToMainActivity(true);
    }
}
