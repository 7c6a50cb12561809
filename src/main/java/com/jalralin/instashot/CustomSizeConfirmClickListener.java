/*
 * Confirms a custom output size typed into a dialog. The number is parsed, stored in preferences
 * and logged, then the dialog and keyboard are closed. The activity's save size, width, height and
 * bit rate are rescaled before saving starts, with the aligned size over 640 as the scale, so all
 * three are scaled relative to that base.
 */
package com.jalralin.instashot;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.EventLogger;
import com.jalralin.instashot.data.Preferences;

// Custom quality confirmed: stores the size and starts saving.
final class CustomSizeConfirmClickListener implements View.OnClickListener {
    final VideoEditActivity activity;
    final EditText sizeInput;
    final Dialog dialog;
    final InputMethodManager inputMethodManager;

    CustomSizeConfirmClickListener(VideoEditActivity activity, EditText input,
                                   Dialog dialog, InputMethodManager inputManager) {
        this.activity = activity;
        sizeInput = input;
        this.dialog = dialog;
        inputMethodManager = inputManager;
    }

    @Override
    public final void onClick(View view) {
        String input = sizeInput.getText().toString();
        // Stays 0 if the text is not a decimal integer, and that 0 is still stored and used below.
        int inputNumber = 0;
        try {
            inputNumber = Integer.parseInt(input, 10);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        Preferences.getPreferences(activity).edit()
                .putInt("customVideoSize", inputNumber).commit();
        VideoEditActivity.markCustomSizeChanged(activity);

        dialog.dismiss();
        sizeInput.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(sizeInput.getWindowToken(),
                0);

        EventLogger.logEvent(
                activity,
                "VideoEdit",
                "Save/ChooseCustomQuality",
                VideoEditActivity.getQualityName(inputNumber,
                        3));
        int size = AppUtils.alignTo16(inputNumber);
        // Example: typing 720, if alignTo16 returns 720, gives a scale of 720 / 640 = 1.125.
        float widthScale = size / 640f;

        activity.videoSize = size;
        activity.savedWidth = AppUtils.alignTo16(activity.savedWidth * widthScale);
        activity.savedHeight = AppUtils.alignTo16(activity.savedHeight * widthScale);
        // Bit rate scales with the square of the width scale, as area does: at 1.125 it grows by
        // 1.265625 times, so 2000 becomes 2531.
        activity.bitRate = (int) (widthScale * widthScale * activity.bitRate);

        VideoEditActivity.startSave(activity);
    }
}
