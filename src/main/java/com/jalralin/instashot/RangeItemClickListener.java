package com.jalralin.instashot;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a time-axis row highlights it and tells the host which item of the axis was chosen.
 */
final class RangeItemClickListener implements AdapterView.OnItemClickListener {
    final TimeAxisRangeFragment fragment;

    RangeItemClickListener(TimeAxisRangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter and the listener may each be unset, so each step is skipped on its own; the
        // highlight is redrawn before the host hears of the pick.
        if (fragment.adapter != null) {
            fragment.adapter.setSelectedPosition(position);
            fragment.adapter.notifyDataSetChanged();
        }
        if (fragment.listener != null) {
            fragment.listener.onItemSelected(fragment.adapterType, position);
        }
    }
}
