package com.jalralin.instashot.adapter;

import android.widget.CompoundButton;

import com.jalralin.instashot.data.Preferences;

/**
 * The add-tags switch: stores the new state and redraws the list so the row's on/off text follows.
 */
final class AddTagsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SettingAdapter adapter;

    AddTagsCheckedListener(SettingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // commit writes synchronously before the redraw, so the rebuilt row reads the new
        // isAddTagsEnabled value.
        Preferences.getPreferences(adapter.context).edit().putBoolean("isAddTagsEnabled", isChecked).commit();
        adapter.notifyDataSetChanged();
    }
}
