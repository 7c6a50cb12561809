/*
 * Click handler whose only effect is to dismiss the dialog it was built with; the clicked view is
 * ignored.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener
{
    final Dialog dialog;
    
    public DismissDialogClickListener(final Dialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
        this.dialog.dismiss();
    }
}
