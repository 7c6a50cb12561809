/*
 * Closes the hint dialog and opens the store page for the Play Store app itself, passing null as
 * the last argument.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

final class OpenPlayStoreClickListener implements View.OnClickListener {
    final Context context;
    final Dialog dialog;

    OpenPlayStoreClickListener(Dialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        AppUtils.openAppStorePage(context, "com.android.vending", null);
    }
}
