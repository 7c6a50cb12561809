/*
 * Listener for the OK button of the already-purchased alert built in PurchaseManager. It keeps a
 * reference to that manager.
 */
package com.jalralin.billing;

import android.content.DialogInterface;

final class PurchaseDialogOkListener implements DialogInterface.OnClickListener {
    final PurchaseManager manager;

    PurchaseDialogOkListener(PurchaseManager purchaseManager) {
        manager = purchaseManager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
