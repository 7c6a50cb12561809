/*
 * Button listener whose only effect is to dismiss the dialog it was built with.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;

final class DismissSimpleClickListener implements View.OnClickListener {
    final Dialog dialog;

    DismissSimpleClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
