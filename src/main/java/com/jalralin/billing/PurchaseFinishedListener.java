/*
 * Turns the outcome of a launched purchase into app state. Owned or newly bought items are
 * recorded in preferences under their SKU, the helper is released and the manager's listener is
 * told. An ordinary failure offers a retry instead.
 */
package com.jalralin.billing;

import com.jalralin.dialog.Logger;
import com.jalralin.instashot.data.Preferences;

final class PurchaseFinishedListener implements IabHelper.IabPurchaseFinishedListener {
    final PurchaseRunnable runnable;

    PurchaseFinishedListener(PurchaseRunnable purchaseRunnable) {
        runnable = purchaseRunnable;
    }

    @Override
    public final void onPurchaseFinished(IabResult iabResult) {
        Logger.e("IABManager", "" + iabResult.message);
        // All handling is skipped once the manager's helper has been disposed and set to null.
        if (runnable.manager.iabHelper != null) {
            // Response 7: the item is already owned
            if (!iabResult.isSuccess() && iabResult.response == 7) {
                // The SKU itself is the preference key, so owning "remove.ads" sets the flag that
                // checkPurchase reads, and commit writes it synchronously.
                Preferences.getPreferences(runnable.manager.context).edit().putBoolean(runnable.sku, true).commit();
                runnable.manager.disposeQuietly();
                if (runnable.manager.purchaseListener != null) {
                    runnable.manager.purchaseListener.onPurchaseResult(runnable.sku, true);
                }
                runnable.manager.showAlreadyPurchasedDialog();
            } else {
                if (iabResult.isSuccess()) {
                    Logger.e("IABManager", "Purchase success");
                    Preferences.getPreferences(runnable.manager.context).edit().putBoolean(runnable.sku, true).commit();
                    runnable.manager.disposeQuietly();
                } else {
                    Logger.e("IABManager", "Purchase failure.");
                    Logger.e("IABManager", "Error purchasing: " + iabResult);
                    // The retry reuses the same activity, SKU and request code, and the helper
                    // stays in place until startSetup replaces it.
                    runnable.manager.showRetryDialog(runnable.activity, runnable.sku, runnable.requestCode);
                }
                // Reached for success and for ordinary failure alike, this passes on the result's
                // success flag.
                if (runnable.manager.purchaseListener != null) {
                    runnable.manager.purchaseListener.onPurchaseResult(runnable.sku, iabResult.isSuccess());
                }
            }
        }
    }
}
