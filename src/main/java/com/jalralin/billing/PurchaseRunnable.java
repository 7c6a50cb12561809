/*
 * Launches the purchase flow for one SKU as an in-app item on the manager's handler thread. It
 * passes empty extra data and finishes through PurchaseFinishedListener.
 */
package com.jalralin.billing;

import android.app.Activity;

import com.jalralin.dialog.Logger;

final class PurchaseRunnable implements Runnable {
    final Activity activity;
    final String sku;
    final int requestCode;
    final PurchaseManager manager;

    PurchaseRunnable(PurchaseManager purchaseManager, Activity activity, String str, int i) {
        manager = purchaseManager;
        this.activity = activity;
        sku = str;
        requestCode = i;
    }

    @Override
    public final void run() {
        try {
            IabHelper iabHelper = manager.iabHelper;
            Activity activity = this.activity;
            String str = sku;
            int i = requestCode;
            IabHelper.IabPurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedListener(this);
            iabHelper.launchPurchaseFlow(activity, str, "inapp", i, purchaseFinishedListener, "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("IABManager", "Purchase failure.");
            manager.showRetryDialog(activity, sku, requestCode);
        }
    }
}
