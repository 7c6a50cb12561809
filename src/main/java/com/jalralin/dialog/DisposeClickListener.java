/*
 * Closes the dialog and then releases the billing helper through PurchaseManager.dispose, which
 * logs and lets any exception from the dispose propagate.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.view.View;

import com.jalralin.billing.PurchaseManager;

final class DisposeClickListener implements View.OnClickListener {
    final Dialog dialog;
    final PurchaseManager purchaseManager;

    DisposeClickListener(Dialog dialog, PurchaseManager purchaseManager) {
        this.dialog = dialog;
        this.purchaseManager = purchaseManager;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        this.purchaseManager.dispose();
    }
}
