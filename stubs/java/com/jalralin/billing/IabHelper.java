/*
 * Stands in for the in-app billing helper that binds Google Play's billing service, which is not
 * available here. It answers "unpaid": no billing service resolves, so PurchaseManager's setup
 * reports billing unavailable, and a purchase flow never grants anything.
 */
package com.jalralin.billing;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.util.Log;

public final class IabHelper {

    boolean debugLogging = false;
    boolean setupDone = false;
    ServiceConnection serviceConnection;
    Context context;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        logDebug("IAB helper created.");
    }

    void logDebug(String msg) {
        if (debugLogging) {
            Log.d("IabHelper", msg);
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        if (context != null && serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                // Nothing was bound: the billing service never resolved.
                logDebug("Service was not bound.");
            }
        }
        serviceConnection = null;
        context = null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   IabPurchaseFinishedListener listener, String extraData) {
        logDebug("Launching purchase flow for " + sku + " (" + itemType + ")");
        IabResult result = new IabResult(3, "Billing service unavailable on device.");
        if (listener != null) {
            listener.onPurchaseFinished(result);
        }
    }

    public static String getResponseDesc(int code) {
        String[] desc = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        if (code >= 0 && code < desc.length) {
            return desc[code];
        }
        return String.valueOf(code) + ":Unknown";
    }

    public interface IabSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface IabPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result);
    }

    public interface IabResultListener {
    }
}
