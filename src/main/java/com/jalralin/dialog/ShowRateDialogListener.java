/*
 * Replaces the current dialog with a rate prompt. It dismisses the original dialog, tags the
 * clicked view with 1 and inflates the rate layout. If inflation succeeds, it shows a new dialog
 * whose reject button, give-rate button and dismissal each get a listener. The reject and dismiss
 * listeners are also told whether the host is the settings screen.
 */
package com.jalralin.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.SettingActivity;

import videoeditor.video.star.videostars.R;

final class ShowRateDialogListener implements View.OnClickListener {
    final Dialog dialog;
    final BaseActivity activity;

    ShowRateDialogListener(Dialog dialog, BaseActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        view.setTag(1);
        View rateView = DialogFactory.inflateLayout(activity, R.layout.show_give_5_rate_dlg);
        // If inflation fails, nothing further is shown, though the first dialog is already gone.
        if (null != rateView) {
            Dialog rateDialog = new Dialog(activity);
            // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
            rateDialog.requestWindowFeature(1);
            rateDialog.setContentView(rateView);
            rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            rateDialog.show();
            TextView rejectButton = (TextView) rateView.findViewById(R.id.reject_btn);
            TextView giveRateButton = (TextView) rateView.findViewById(R.id.give5rate_btn);
            AppUtils.setUpperCaseText(rejectButton, activity);
            AppUtils.setUpperCaseText(giveRateButton, activity);
            boolean isSettingActivity = activity instanceof SettingActivity;
            rateDialog.setOnDismissListener(new GiveRateDismissListener(rateView, isSettingActivity, activity));
            rejectButton.setOnClickListener(new RejectRateClickListener(rateDialog, isSettingActivity, activity));
            giveRateButton.setOnClickListener(new GiveRateClickListener(rateDialog, activity));
        }
    }
}
