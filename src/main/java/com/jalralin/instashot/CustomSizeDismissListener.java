package com.jalralin.instashot;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Custom size dialog closed: the soft keyboard it opened is hidden, and unless a size was
 * confirmed (customSizeChanged) the quality dialog comes back to choose from.
 */
final class CustomSizeDismissListener implements DialogInterface.OnDismissListener {
    final VideoEditActivity activity;
    final EditText sizeEdit;
    final InputMethodManager inputManager;

    CustomSizeDismissListener(VideoEditActivity activity, EditText sizeEdit, InputMethodManager inputManager) {
        this.activity = activity;
        this.sizeEdit = sizeEdit;
        this.inputManager = inputManager;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Runs on every close path, whether back key, cancel or confirm.
        inputManager.hideSoftInputFromWindow(sizeEdit.getWindowToken(), 0);
        // Confirm must set customSizeChanged before dismissing, or the quality dialog reopens over
        // it.
        if (!activity.customSizeChanged) {
            activity.showQualityDialog();
        }
    }
}
