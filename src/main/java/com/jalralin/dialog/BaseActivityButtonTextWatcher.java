package com.jalralin.dialog;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jalralin.instashot.BaseActivity;

import videoeditor.video.star.videostars.R;

/**
 * Enables the button only while the watched field holds text.
 */
final class BaseActivityButtonTextWatcher implements TextWatcher {
    final TextView textView;
    final BaseActivity activity;

    BaseActivityButtonTextWatcher(TextView textView, BaseActivity baseActivity) {
        this.textView = textView;
        this.activity = baseActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        String obj = charSequence.toString();
        if (obj != null) {
            // Any text, even one space, enables the button. Clearing the field disables it and
            // turns it black at alpha 66 of 255, about 26 percent opacity.
            if (obj.length() > 0) {
                this.textView.setClickable(true);
                this.textView.setEnabled(true);
                this.textView.setTextColor(this.activity.getResources().getColor(R.color.custom_video_size_dialog_btn_text_color));
                return;
            }
            this.textView.setClickable(false);
            this.textView.setEnabled(false);
            this.textView.setTextColor(Color.argb(66, 0, 0, 0));
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
