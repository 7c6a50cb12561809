/*
 * Listener for the Cancel button of the already-purchased alert built in PurchaseManager. It keeps
 * a reference to that manager.
 */
package com.jalralin.billing;

import android.content.DialogInterface;

final class PurchaseDialogCancelListener implements DialogInterface.OnClickListener {
    final PurchaseManager manager;

    PurchaseDialogCancelListener(PurchaseManager purchaseManager) {
        manager = purchaseManager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
