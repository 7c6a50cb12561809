package com.jalralin.instashot.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The on/off switch of the settings rows. The list rebinds its rows on every refresh, so the state
 * is set through setCheckedAnimated, which only moves the thumb when the state really changes.
 */
public class SwitchCompatFix extends SwitchCompat {

    public SwitchCompatFix(Context context) {
        super(context);
    }

    public SwitchCompatFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatFix(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCheckedAnimated(boolean checked) {
        // When the state is unchanged, setChecked is not called, so rebinding a row with its
        // current value leaves the switch as it is.
        if (checked != isChecked()) {
            setChecked(checked);
        }
    }
}
