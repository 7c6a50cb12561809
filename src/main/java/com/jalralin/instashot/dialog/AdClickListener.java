/*
 * Click handler for the shot-app ad fragment: it reports the click, opens the store page and then
 * closes the fragment.
 */
package com.jalralin.instashot.dialog;

import android.view.View;

import com.jalralin.ads.PromoteAdManager;
import com.jalralin.dialog.AppUtils;
import com.jalralin.instashot.ga.PromotedAdReporter;

/**
 * A tap on the shot-app ad opens the promoted app's store page and closes the dialog.
 */
final class AdClickListener implements View.OnClickListener {
    final ShotAppAdFragment fragment;

    AdClickListener(ShotAppAdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        String appPackage = PromoteAdManager.getInstance().getAppPackage();
        PromotedAdReporter.reportMainAd(appPackage);
        // The fragment may be detached when the tap arrives. Then no store page opens, but the
        // report and the dismiss still run.
        if (fragment.getActivity() != null) {
            AppUtils.openAppStorePage(fragment.getActivity(), appPackage, null);
        }
        try {
            fragment.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
