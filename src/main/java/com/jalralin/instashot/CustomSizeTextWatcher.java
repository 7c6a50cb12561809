/*
 * Checks the custom size on every text change. The confirm button is enabled only for values from
 * 120 to 1080, and for those values an estimated file size is shown in the dialog. Only
 * onTextChanged does any work; the other two callbacks are empty.
 */
package com.jalralin.instashot;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import com.jalralin.dialog.AppUtils;

import videoeditor.video.star.videostars.R;

final class CustomSizeTextWatcher implements TextWatcher {
    final VideoEditActivity activity;
    final Button confirmButton;
    final Dialog dialog;

    CustomSizeTextWatcher(VideoEditActivity activity, Button button, Dialog dialog) {
        this.activity = activity;
        confirmButton = button;
        this.dialog = dialog;
    }

    @Override
    public final void onTextChanged(CharSequence inputValue, int start,
                                    int before, int count) {
        String stringInput = inputValue.toString();
        if (stringInput != null) {
            // Empty or non-numeric text leaves size at 0, which is below 120 and so disables the
            // button.
            int size = 0;
            try {
                size = Integer.parseInt(stringInput, 10);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            // Both bounds are inclusive: 120 and 1080 are accepted, 119 and 1081 are not.
            if (size > 1080 || size < 120) {
                confirmButton.setClickable(false);
                confirmButton.setEnabled(false);
                confirmButton.setTextColor(activity.getResources().getColor(
                        R.color.custom_video_size_dialog_range_hint_text_color));
            } else {
                confirmButton.setClickable(true);
                confirmButton.setEnabled(true);

                int width = AppUtils.alignTo16(size);
                float scale = width / 640f;

                TextView videoSizeText = (TextView) dialog
                        .findViewById(R.id.text_video_file_size);
                // Estimate: (bit rate times scale squared, plus 128) times the duration in
                // seconds, then times 0.001 and divided by 8. Example: scale 1, bit rate 2000 and
                // a 10000 ms video give 2128 * 10 * 0.001 / 8 ≈ 2.66, shown as "2.7M".
                videoSizeText.setText(String.format(
                        "%.1fM",
                        (scale * (activity.bitRate * scale) + 128)
                                * (activity.videoView.getVideoDuration() * 0.001f) * 0.001f /
                                8));

                confirmButton.setTextColor(activity.getResources().getColor(
                        R.color.custom_video_size_dialog_btn_text_color));
            }
        }

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
