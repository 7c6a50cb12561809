/*
 * Click listener that dismisses the given fragment's dialog.
 */
package com.jalralin.instashot.dialog;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final ShotAppAdFragment fragment;

    DismissClickListener(ShotAppAdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AdDialog dialog = fragment;
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
