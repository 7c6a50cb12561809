package com.jalralin.instashot;

import android.content.Intent;
import android.view.View;

import com.jalralin.dialog.AppUtils;

import videoeditor.video.star.videostars.R;

/**
 * Called by the hashtags dialog once it closes: the history button opens the tag history (its
 * pick comes back with request code 8192), every other way out shares the file to Instagram.
 */
final class TagsDialogListener implements View.OnClickListener {
    final ResultPageActivity activity;

    TagsDialogListener(ResultPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A null view is treated like any other way out and shares to Instagram; only the history
        // button's id opens the history.
        if (v != null && v.getId() == R.id.tags_dlg_history_btn) {
            Intent intent = new Intent(activity, HistoryTagAcitivity.class);
            // The pick comes back under 8192, so this code and the check on the result must stay
            // equal.
            activity.startActivityForResult(intent, 8192);
        } else {
            AppUtils.shareToInstagram(activity, activity.resultPath, activity.mimeType);
        }
    }
}
