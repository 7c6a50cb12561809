package com.jalralin.instashot.adapter;

import android.widget.CompoundButton;

import com.jalralin.instashot.data.Preferences;

/**
 * The hardware/software codec switch: stores the new state and redraws the list so the row's mode
 * text follows.
 */
final class HwSwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SettingAdapter adapter;

    HwSwitchCheckedListener(SettingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // commit writes synchronously before the redraw, so the rebuilt row reads the new
        // isHWCodecEnabled value and shows the matching mode.
        Preferences.getPreferences(adapter.context).edit().putBoolean("isHWCodecEnabled", isChecked).commit();
        adapter.notifyDataSetChanged();
    }
}
