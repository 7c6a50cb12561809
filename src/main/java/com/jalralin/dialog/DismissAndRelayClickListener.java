/*
 * Dismisses its dialog and then relays the click to the listener, but only when one was supplied.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;

final class DismissAndRelayClickListener implements View.OnClickListener {
    final Dialog dialog;
    final View.OnClickListener listener;

    DismissAndRelayClickListener(Dialog dialog, View.OnClickListener onClickListener) {
        this.dialog = dialog;
        this.listener = onClickListener;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
