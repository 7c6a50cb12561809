/*
 * Handles the Yes button of the retry dialog. It dismisses the dialog and runs the whole setup
 * again with the same activity, SKU and request code, which disposes the old helper and binds a
 * new one.
 */
package com.jalralin.billing;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class RetryBuyClickListener implements View.OnClickListener {
    final Activity activity;
    final String sku;
    final int requestCode;
    final Dialog dialog;
    final PurchaseManager manager;

    RetryBuyClickListener(PurchaseManager purchaseManager, Dialog dialog, Activity activity, String str, int i) {
        manager = purchaseManager;
        this.dialog = dialog;
        this.activity = activity;
        sku = str;
        requestCode = i;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        manager.startSetup(activity, sku, requestCode);
    }
}
