/*
 * Click handler that starts the stored intent from the given context and then dismisses the
 * dialog.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class StartActivityClickListener implements View.OnClickListener
{
    final Context context;
    final Dialog dialog;
    final Intent intent;
    
    StartActivityClickListener(final Context context, final Intent intent, final Dialog dialog) {
        this.context = context;
        this.intent = intent;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(final View view) {
        try {
            this.context.startActivity(this.intent);
        }
        catch (ActivityNotFoundException ex) {
            // A missing target activity is only printed, so the dialog still closes.
            ex.printStackTrace();
        }
        // Dismissal comes after the try, so it runs on success or ActivityNotFoundException; any
        // other exception from startActivity skips it.
        this.dialog.dismiss();
    }
}
