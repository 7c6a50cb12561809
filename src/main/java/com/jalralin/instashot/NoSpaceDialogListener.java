/*
 * Closes the not-enough-space dialog it was built with when OK is tapped.
 */
package com.jalralin.instashot;

import android.app.Dialog;
import android.view.View;

/**
 * OK button of the not-enough-space dialog.
 */
final class NoSpaceDialogListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final Dialog dialog;

    NoSpaceDialogListener(VideoEditActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Nothing else happens, so the edit screen stays as it was.
        dialog.dismiss();
    }
}
