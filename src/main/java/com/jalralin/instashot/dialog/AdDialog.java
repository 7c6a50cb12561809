/*
 * Abstract dialog fragment base holding a caller-set Handler and a name each subclass must supply.
 */
package com.jalralin.instashot.dialog;

import android.os.Handler;
import android.support.v4.app.DialogFragment;

public abstract class AdDialog extends DialogFragment {
    protected Handler handler;

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    public abstract String getFragmentName();
}
