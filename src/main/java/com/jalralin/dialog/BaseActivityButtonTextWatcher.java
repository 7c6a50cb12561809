/*
 * Enables a dialog button only while a watched text field holds at least one character, so it
 * can't be pressed on empty input. Only onTextChanged acts; it drives the TextView given at
 * construction, and the BaseActivity supplies the resources for the enabled color.
 */
package com.jalralin.dialog;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jalralin.instashot.BaseActivity;

import videoeditor.video.star.videostars.R;

final class BaseActivityButtonTextWatcher implements TextWatcher {
    final TextView textView;
    final BaseActivity activity;

    BaseActivityButtonTextWatcher(TextView textView, BaseActivity baseActivity) {
        this.textView = textView;
        this.activity = baseActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String text = charSequence.toString();
        if (text != null) {
            if (text.length() > 0) {
                this.textView.setClickable(true);
                this.textView.setEnabled(true);
                // The enabled color comes from an app resource, while the disabled state below
                // uses black at alpha 66 of 255 for a faded look.
                this.textView.setTextColor(this.activity.getResources().getColor(R.color.custom_video_size_dialog_btn_text_color));
                return;
            }
            // Empty text lands here, so clearing the field disables the button again.
            this.textView.setClickable(false);
            this.textView.setEnabled(false);
            this.textView.setTextColor(Color.argb(66, 0, 0, 0));
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
