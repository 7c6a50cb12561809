package com.jalralin.instashot;

import android.view.View;

/**
 * Ends the error dialog of an unsupported shared file. After the report mail was written, the
 * holder carries its "report" and "subject" values, which travel on to the main screen to be sent;
 * from the report dialog's "no" button they are null and the main screen just opens.
 */
final class ShareNoClickListener implements View.OnClickListener {
    final ShareDialogHolder holder;

    ShareNoClickListener(ShareDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // A missing uri passes a null path instead of failing; report and subject may be null too,
        // and are passed on as they are.
        String filePath = holder.uri != null ? holder.uri.toString() : null;
        holder.activity.openDummyActivity(filePath, false,
                (String) holder.getValue("report"), (String) holder.getValue("subject"));
    }
}
