/*
 * Starts the remove-ads purchase from a dialog button, but first checks that the Play Store app is
 * enabled.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jalralin.billing.PurchaseManager;

import videoeditor.video.star.videostars.R;

final class InstallPlayStoreClickListener implements View.OnClickListener {
    final Activity activity;
    final Dialog dialog;
    final PurchaseManager purchaseManager;

    InstallPlayStoreClickListener(Dialog dialog, Activity activity, PurchaseManager purchaseManager) {
        this.dialog = dialog;
        this.activity = activity;
        this.purchaseManager = purchaseManager;
    }

    @Override
    public final void onClick(View view) {
        final Activity activity;
        this.dialog.dismiss();
        // Without an enabled Play Store, a hint dialog offers to open its store page instead of
        // starting billing. If the layout cannot be inflated, nothing is shown.
        if (!AppUtils.isPackageEnabled(this.activity, "com.android.vending")) {
            activity = this.activity;
            View inflateLayout = DialogFactory.inflateLayout(activity, R.layout.show_hint_user_install_googlplay_dlg);
            if (inflateLayout != null) {
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(inflateLayout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.show();
                Button button = dialog.findViewById(R.id.yes_btn);
                AppUtils.setUpperCaseText(button, activity);
                button.setOnClickListener(new OpenPlayStoreClickListener(dialog, activity));
                return;
            }
            return;
        }
        // Uses the fixed SKU "remove.ads" and request code 1, and the first dialog has already
        // been dismissed above on both paths.
        this.purchaseManager.startSetup(this.activity, "remove.ads", 1);
    }
}
