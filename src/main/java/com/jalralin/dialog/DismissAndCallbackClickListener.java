/*
 * Closes the dialog first and then, if a listener was supplied, passes the click on to it with the
 * same view.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;

final class DismissAndCallbackClickListener implements View.OnClickListener {
    final Dialog dialog;
    final View.OnClickListener listener;

    DismissAndCallbackClickListener(Dialog dialog, View.OnClickListener onClickListener) {
        this.dialog = dialog;
        this.listener = onClickListener;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        if (this.listener != null) {
            this.listener.onClick(view);
        }
    }
}
