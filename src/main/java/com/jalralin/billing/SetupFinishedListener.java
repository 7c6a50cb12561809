/*
 * Continues a purchase once billing setup reports back. Success launches the purchase flow for the
 * stored SKU and request code. Any failure, including the unavailable-service result from
 * startSetup, opens the retry dialog with the same values.
 */
package com.jalralin.billing;

import android.app.Activity;

import com.jalralin.dialog.Logger;

final class SetupFinishedListener implements IabHelper.IabSetupFinishedListener {
    final PurchaseManager manager;
    final Activity activity;
    final String sku;
    final int requestCode;

    SetupFinishedListener(PurchaseManager purchaseManager, Activity activity, String str, int i) {
        manager = purchaseManager;
        this.activity = activity;
        sku = str;
        requestCode = i;
    }

    @Override
    public final void onSetupFinished(IabResult iabResult) {
        Logger.e("IABManager", "" + iabResult.message);
        if (iabResult.isSuccess()) {
            Logger.e("IABManager", "Setup successful. start purchase item.");
            manager.launchPurchaseFlow(activity, sku, requestCode);
            return;
        }
        Logger.e("IABManager", "Setup failure. start retry.");
        manager.showRetryDialog(activity, sku, requestCode);
    }
}
