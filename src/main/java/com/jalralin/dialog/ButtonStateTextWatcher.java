/*
 * Enables a dialog button only while a watched text field holds at least one character, so it
 * can't be pressed on empty input. Only onTextChanged acts; it drives the TextView given at
 * construction and reads the enabled color from the plain Activity's resources.
 */
package com.jalralin.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import videoeditor.video.star.videostars.R;

final class ButtonStateTextWatcher implements TextWatcher {
    final Activity activity;
    final TextView textView;

    ButtonStateTextWatcher(TextView textView, Activity activity) {
        this.textView = textView;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String text = charSequence.toString();
        if (text != null) {
            if (text.length() > 0) {
                textView.setClickable(true);
                textView.setEnabled(true);
                textView.setTextColor(activity.getResources().getColor(R.color.custom_video_size_dialog_btn_text_color));
                return;
            }
            // Empty text, including a fully cleared field, makes the button unclickable and
            // disabled, with its text drawn in black at alpha 66 of 255.
            textView.setClickable(false);
            textView.setEnabled(false);
            textView.setTextColor(Color.argb(66, 0, 0, 0));
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
