/*
 * Click handler for a dialog button: it closes the dialog and then passes the stored url to
 * AppUtils.openAppStorePage, with the activity as the context.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

final class DialogLinkClickListener implements View.OnClickListener
{
    final Activity activity;
    final Dialog dialog;
    final String url;
    
    DialogLinkClickListener(final Dialog dialog, final Activity activity, final String url) {
        this.dialog = dialog;
        this.activity = activity;
        this.url = url;
    }
    
    @Override
    public final void onClick(final View view) {
        // The dialog is dismissed before the call, so it closes even if that call throws.
        this.dialog.dismiss();
        AppUtils.openAppStorePage((Context)this.activity, this.url, (String)null);
    }
}
