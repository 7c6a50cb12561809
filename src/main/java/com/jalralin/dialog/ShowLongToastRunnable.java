/*
 * Runnable that shows message as a long toast (duration 1 is Toast.LENGTH_LONG) through the
 * application context; run needs a Looper thread, as Toast requires.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.widget.Toast;

final class ShowLongToastRunnable implements Runnable
{
    final Activity activity;
    final String message;
    
    ShowLongToastRunnable(final Activity activity, final String message) {
        this.activity = activity;
        this.message = message;
    }
    
    @Override
    public final void run() {
        Toast.makeText(this.activity.getApplicationContext(), (CharSequence)this.message, 1).show();
    }
}
