package com.jalralin.instashot;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that does nothing, so taps on the list have no effect.
 */
final class EmptyItemClickListener implements AdapterView.OnItemClickListener {
    final SettingActivity activity;

    EmptyItemClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
    }
}
