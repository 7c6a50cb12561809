package com.jalralin.instashot;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the new-feature dialog from its button.
 */
final class NewFeatureButtonListener implements View.OnClickListener {
    final MainActivity activity;
    final Dialog dialog;

    NewFeatureButtonListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
