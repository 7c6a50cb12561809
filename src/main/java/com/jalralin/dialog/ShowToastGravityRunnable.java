/*
 * Runnable that shows a short toast pinned to the top of the screen and shifted down by an offset
 * the caller gives.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.widget.Toast;

final class ShowToastGravityRunnable implements Runnable
{
    final Activity activity;
    final String message;
    final int offsetX;
    final int offsetY;
    
    ShowToastGravityRunnable(final Activity activity, final String message, final int offsetY) {
        this.activity = activity;
        this.message = message;
        // The horizontal offset is fixed at zero; only the vertical offset can be set.
        this.offsetX = 0;
        this.offsetY = offsetY;
    }
    
    @Override
    public final void run() {
        final Toast text = Toast.makeText(this.activity.getApplicationContext(), (CharSequence)this.message, 0);
        // 48 is Gravity.TOP, so offsetY is the distance from the top edge.
        text.setGravity(48, this.offsetX, this.offsetY);
        text.show();
    }
}
