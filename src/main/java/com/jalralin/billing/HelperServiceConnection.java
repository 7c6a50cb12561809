/*
 * Receives the bind and unbind callbacks for the billing service that PurchaseManager.startSetup
 * binds, and logs each one through the helper it was built for.
 */
package com.jalralin.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class HelperServiceConnection implements ServiceConnection {
    final IabHelper.IabSetupFinishedListener setupListener;
    final IabHelper helper;

    HelperServiceConnection(IabHelper iabHelper, IabHelper.IabSetupFinishedListener setupFinishedListener) {
        helper = iabHelper;
        setupListener = setupFinishedListener;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        helper.logDebug("Billing service disconnected.");
        IabHelper iabHelper = helper;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        helper.logDebug("Billing service connected.");
        IabHelper iabHelper = helper;
        // Each connect starts a separate thread that runs a BindingIdleRunnable holding this
        // connection, so repeated connects start repeated threads.
        new Thread(new BindingIdleRunnable(this)).start();
    }
}
