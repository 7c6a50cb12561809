/*
 * Runs a single in-app purchase against the Play billing service. startSetup binds a fresh helper.
 * On setup success, SetupFinishedListener calls launchPurchaseFlow, which posts a PurchaseRunnable
 * to the handler, and PurchaseFinishedListener then records the result and notifies
 * purchaseListener. Setup or purchase failures open the retry dialog, whose buttons either dispose
 * the helper or call startSetup again with the same SKU and request code. The iabHelper field is
 * the shared state: only startSetup sets it, and the callbacks read it through the manager.
 */
package com.jalralin.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.instashot.data.Preferences;

import java.util.List;

import videoeditor.video.star.videostars.R;

public final class PurchaseManager {
    /**
     * Single process-wide instance, created on the first getInstance call.
     */
    private static PurchaseManager instance;
    /**
     * Helper for the current setup. Each startSetup replaces it, and a dispose that succeeds sets
     * it to null.
     */
    IabHelper iabHelper;
    IabHelper.IabResultListener resultListener = new SetupResultListener(this);
    /**
     * Built with the constructing thread's Looper, so posted purchase launches run on that thread.
     */
    private Handler handler = new Handler();
    private Inventory inventory = new Inventory();
    Context context;
    private Inventory subsInventory = new Inventory();
    /**
     * Receives (sku, success) when a purchase ends and also from checkPurchase. It may be null,
     * and each caller checks it first.
     */
    PurchaseListener purchaseListener;

    private PurchaseManager(Context ctx) {
        context = ctx;
    }

    public final void setListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    /**
     * Only the first call's context is kept, and later contexts are ignored once the instance
     * exists.
     */
    public static PurchaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseManager(context);
        }
        return instance;
    }

    public static void initialize(Context context) {
        getInstance(context);
    }

    /**
     * Tells the listener again about a recorded remove-ads purchase, so an activity that shows the
     * button or the watermark hides them; an item that is not owned changes nothing.
     */
    public static void checkPurchase(Activity activity) {
        PurchaseManager manager = getInstance(activity);
        if (Preferences.getPreferences(activity).getBoolean("remove.ads", false)
                && manager.purchaseListener != null) {
            manager.purchaseListener.onPurchaseResult("remove.ads", true);
        }
    }

    /**
     * Unlike disposeQuietly, an exception from the helper's dispose propagates and leaves the
     * field set.
     */
    public final void dispose() {
        Logger.e("IABManager", "Destroying helper.");
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    public final Inventory getInventory() {
        return inventory;
    }

    public final void startSetup(Activity activity, String str, int i) {
        // Releases any earlier helper first, so every retry binds a new one.
        disposeQuietly();
        iabHelper = new IabHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        iabHelper.debugLogging = true;
        IabHelper iabHelper = this.iabHelper;
        IabHelper.IabSetupFinishedListener setupFinishedListener = new SetupFinishedListener(this, activity, str, i);
        if (iabHelper.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        iabHelper.logDebug("Starting in-app billing setup.");
        iabHelper.serviceConnection = new HelperServiceConnection(iabHelper, setupFinishedListener);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // On API levels above 19 the bind intent is limited to the Play Store package.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            intent.setPackage("com.android.vending");
        }
        List<ResolveInfo> queryIntentServices = iabHelper.context.getPackageManager().queryIntentServices(intent, 0);
        // When no service matches, failure code 3 is reported before this method returns and
        // SetupFinishedListener opens the retry dialog. Otherwise the outcome arrives later
        // through the service connection.
        if (queryIntentServices == null || queryIntentServices.isEmpty()) {
            setupFinishedListener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        } else {
            iabHelper.context.bindService(intent, iabHelper.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    protected final void launchPurchaseFlow(Activity activity, String str, int i) {
        Logger.e("IABManager", "Launching purchase flow for item.");
        // Posting defers the launch until the handler's thread runs it next, after the setup
        // callback has returned.
        handler.post(new PurchaseRunnable(this, activity, str, i));
    }

    /**
     * The dialog is built on the given activity. If that window can no longer host a dialog, the
     * BadTokenException is printed and nothing is shown.
     */
    public final void showRetryDialog(final Activity activity, final String str, final int i) {
        try {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.show_retry_buy_item);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
            final Button button = dialog.findViewById(R.id.no_btn);
            final Button button2 = dialog.findViewById(R.id.yes_btn);
            AppUtils.setUpperCaseText(button, activity);
            AppUtils.setUpperCaseText(button2, activity);
            // No disposes the helper quietly, and yes restarts setup for the same SKU and request
            // code.
            button.setOnClickListener(new CancelRetryClickListener(this, dialog));
            button2.setOnClickListener(new RetryBuyClickListener(this, dialog, activity, str, i));
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    protected final void showAlreadyPurchasedDialog() {
        try {
            // Built on the context the manager keeps, not on an activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.message);
            builder.setMessage(R.string.have_purchased);
            builder.setPositiveButton(R.string.ok, new PurchaseDialogOkListener(this));
            builder.setNegativeButton(R.string.cancel, new PurchaseDialogCancelListener(this));
            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swallows any exception, and if the helper's dispose throws, the field stays set.
     */
    protected final void disposeQuietly() {
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for purchase outcomes, keyed by SKU.
     */
    public interface PurchaseListener {
        void onPurchaseResult(String str, boolean success);
    }
}
