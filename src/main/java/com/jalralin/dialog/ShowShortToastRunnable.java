/*
 * Runnable that shows message as a short toast (duration 0 is Toast.LENGTH_SHORT) through the
 * application context; run needs a Looper thread, as Toast requires.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.widget.Toast;

final class ShowShortToastRunnable implements Runnable
{
    final Activity activity;
    final String message;
    
    ShowShortToastRunnable(final Activity activity, final String message) {
        this.activity = activity;
        this.message = message;
    }
    
    @Override
    public final void run() {
        Toast.makeText(this.activity.getApplicationContext(), (CharSequence)this.message, 0).show();
    }
}
