package com.jalralin.instashot;

import android.view.View;

/**
 * "Not now" on the report mail of an unsupported shared file: nothing is sent and the share entry
 * closes.
 */
final class ShareOkClickListener implements View.OnClickListener {
    final ShareDialogHolder holder;

    ShareOkClickListener(ShareDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Closing here drops any report values the holder carries, so nothing is mailed.
        holder.activity.finish();
    }
}
