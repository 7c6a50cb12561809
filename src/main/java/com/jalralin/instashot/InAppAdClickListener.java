/*
 * Handles a tap on the promoted-app strip. It reports the click and opens the store page for the
 * current app package, using a referrer that names the result page.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.view.View;

import com.jalralin.dialog.AppUtils;
import com.jalralin.instashot.ga.PromotedAdReporter;

final class InAppAdClickListener implements View.OnClickListener {
    final BaseActivity activity;

    InAppAdClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The page type comes from the host class: a VideoResultActivity is reported and tagged as
        // the video result page, and any other BaseActivity as the image result page.
        if (activity instanceof VideoResultActivity) {
            PromotedAdReporter.reportInAppAd("ClickInAppAdInVideoResultPage_"
                    + activity.adData.getAppPackage());

            // The referrer suffix is already URL-encoded (%3D for = and %26 for &), so it is
            // appended unchanged.
            AppUtils.openAppStorePage((Context) activity,
                    activity.adData.getAppPackage(),
                    "&referrer=utm_source%3DClipMaker%26utm_medium%3Dvideo_result_page");
        } else {
            PromotedAdReporter.reportInAppAd("ClickInAppAdInImageResultPage_"
                    + activity.adData.getAppPackage());
            AppUtils.openAppStorePage((Context) activity,
                    activity.adData.getAppPackage(),
                    "&referrer=utm_source%3DClipMaker%26utm_medium%3Dimage_result_page");
        }
        // The strip then moves to the next promoted app.
        activity.adData.next();
    }
}
