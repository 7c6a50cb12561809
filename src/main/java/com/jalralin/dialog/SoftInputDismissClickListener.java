/*
 * Confirm button for a dialog with text input. It toggles the soft keyboard, dismisses the dialog
 * and then runs the positive listener from the options when there is one.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SoftInputDismissClickListener implements View.OnClickListener {
    final DialogFactory.DialogOptions options;
    final Dialog dialog;
    final InputMethodManager inputMethodManager;

    SoftInputDismissClickListener(InputMethodManager inputMethodManager, Dialog dialog, DialogFactory.DialogOptions dialogOptions) {
        this.inputMethodManager = inputMethodManager;
        this.dialog = dialog;
        options = dialogOptions;
    }

    @Override
    public final void onClick(View view) {
        View.OnClickListener positiveClickListener;
        // This toggles rather than hides, with show flags 0 and hide flag 2 (HIDE_NOT_ALWAYS), so
        // a hidden keyboard would be shown.
        inputMethodManager.toggleSoftInput(0, 2);
        dialog.dismiss();
        // Null options or a null positive listener leave only the dismissal.
        if (options == null) {
            positiveClickListener = null;
        } else {
            positiveClickListener = options.getPositiveClickListener();
        }
        if (positiveClickListener != null) {
            dialog.dismiss();
            positiveClickListener.onClick(view);
        }
    }
}
