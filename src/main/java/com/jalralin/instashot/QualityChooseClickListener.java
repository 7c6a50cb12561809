/*
 * Applies a preset quality picked in the save dialog. It logs the choice, sets the save size and
 * rescales the saved width, height and bit rate by the preset's scale. Then it closes the dialog,
 * shows the processing progress and starts saving.
 */
package com.jalralin.instashot;

import android.app.Dialog;
import android.view.View;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.EventLogger;

import videoeditor.video.star.videostars.R;

//quality selection dialog quality picked
final class QualityChooseClickListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final int size;
    final int qualityOption;
    final float scale;
    final Dialog dialog;

    QualityChooseClickListener(VideoEditActivity activity, int size, int qualityOption,
                               float scale, Dialog dialog) {
        this.activity = activity;
        this.size = size;
        this.qualityOption = qualityOption;
        this.scale = scale;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        EventLogger.logEvent(activity, "VideoEdit",
                "Save/ChooseQuality", VideoEditActivity.getQualityName(size, qualityOption));

        //set save size.
        activity.videoSize = AppUtils.alignTo16(size);
        // Width is aligned to 16 while height goes through roundToEven, so the two dimensions are
        // rounded differently.
        activity.savedWidth = AppUtils.alignTo16(activity.savedWidth * scale);
        activity.savedHeight = AppUtils.roundToEven(activity.savedHeight
                * scale);
        // Bit rate scales by the square of the scale: 0.5 cuts it to a quarter, for example 4000
        // to 1000.
        activity.bitRate = (int) (activity.bitRate * (scale * scale));

        dialog.dismiss();
        activity.showProgress(activity.getString(R.string.processing_progress_title),
                false);
        VideoEditActivity.startSave(activity);
    }
}
