/*
 * Supplies the share dialog's positive, negative and cancel listeners. Each is built once and tied
 * to this holder so it can reach the activity and the image Uri.
 */
package com.jalralin.instashot;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.jalralin.dialog.DialogFactory;

final class ShareDialogHolder extends DialogFactory.DialogOptions {
    final ShareEntryActivity activity;
    final Uri uri;
    /**
     * Field initializers run before the constructor body, so activity and uri are still null while
     * these listeners are built; the listeners must read them through the holder when invoked.
     */
    final View.OnClickListener okClickListener =  new ShareOkClickListener(this);
    final DialogInterface.OnCancelListener cancelListener = new ShareCancelListener(this);
    final View.OnClickListener noClickListener = new ShareNoClickListener(this);

    @Override
    public View.OnClickListener getPositiveClickListener(){
        return okClickListener;
    }

    @Override
    public View.OnClickListener getNegativeClickListener(){
        return noClickListener;
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener(){
        return cancelListener;
    }

    ShareDialogHolder(ShareEntryActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }
}
