/*
 * Handles the time-axis add button: it logs the click, then asks the fragment's listener to add an
 * item of the fragment's adapter type.
 */
package com.jalralin.instashot;

import android.view.View;
import android.widget.Toast;

import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.instashot.adapter.TextRangeAdapter;

import videoeditor.video.star.videostars.R;

final class AddTextClickListener implements View.OnClickListener {
    final TimeAxisRangeFragment fragment;

    AddTextClickListener(TimeAxisRangeFragment fragment1) {
        fragment = fragment1;
    }

    @Override
    public final void onClick(View view) {
        ReportLogger.appendLog("TimeAxisFragment:AddText");
        EventLogger.logEvent(fragment.activity, "TimeAxisFragment", "Click",
                "AddText");

        // Only a text adapter is capped. With 20 or more clips, a toast is shown and no item is
        // added; other adapters skip this check.
        if (fragment.adapter instanceof TextRangeAdapter
                && fragment.adapter.getClips().size() >= 20) {
            Toast.makeText(fragment.activity,
                    R.string.video_text_quantity_limit_hint, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (fragment.listener != null) {
            fragment.listener.onAddItem(fragment.adapterType);
        }
    }
}
