/*
 * Makes the Back key act like the dialog's button. Back dismisses the dialog, calls the optional
 * listener with the stored view and logs an analytics event.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.ResultPageActivity;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    final View view;
    final Context context;
    final View.OnClickListener listener;
    final Dialog dialog;

    BackKeyDismissListener(Dialog dialog, View.OnClickListener onClickListener, View view, Context context) {
        this.dialog = dialog;
        this.listener = onClickListener;
        this.view = view;
        this.context = context;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        boolean z = false;
        // Returning true consumes Back so the dialog does not handle it as well. Other keys return
        // false and keep their default handling.
        if (i == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(view);
            }
            // The context must be a ResultPageActivity, or this cast throws ClassCastException.
            EventLogger.logEvent(InstashotApplication.getAppContext(), ((ResultPageActivity) context).getScreenName(), "ShareInstagram", "copytagsWithReturned");
            z = true;
        }
        return z;
    }
}
