/*
 * Result listener that the manager creates for itself and keeps in resultListener.
 */
package com.jalralin.billing;

final class SetupResultListener implements IabHelper.IabResultListener {
    final PurchaseManager manager;

    SetupResultListener(PurchaseManager purchaseManager) {
        manager = purchaseManager;
    }
}
