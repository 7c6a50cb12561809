/*
 * Handles the No button of the purchase retry dialog. It closes the dialog, then releases the
 * billing helper and swallows any error from that release.
 */
package com.jalralin.billing;

import android.app.Dialog;
import android.view.View;

final class CancelRetryClickListener implements View.OnClickListener {
    final Dialog dialog;
    final PurchaseManager manager;

    CancelRetryClickListener(PurchaseManager purchaseManager, Dialog dialog) {
        manager = purchaseManager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        manager.disposeQuietly();
    }
}
