/*
 * Gives a VideoEditActivity dialog three fixed listeners: positive click, cancel, and a retry
 * listener returned as the negative click. Each listener is built once per provider, and every
 * call returns that same instance.
 */
package com.jalralin.instashot;

import android.content.DialogInterface;
import android.view.View;

import com.jalralin.dialog.DialogFactory;

final class DialogListenerProvider extends DialogFactory.DialogOptions {
    final VideoEditActivity activity;

    DialogListenerProvider(VideoEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Field initialisers run before the constructor body, so activity is still null when each
     * listener is built and handed this provider.
     */
    final View.OnClickListener clickListener = new DialogPositiveClickListener(this);

    @Override
    public final View.OnClickListener getPositiveClickListener() {
        return clickListener;
    }

    final DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(this);

    @Override
    public final DialogInterface.OnCancelListener getCancelListener() {
        return cancelListener;
    }

    final View.OnClickListener retryClickListener = new DialogRetryClickListener(this);

    @Override
    public final View.OnClickListener getNegativeClickListener() {
        return retryClickListener;
    }
}
