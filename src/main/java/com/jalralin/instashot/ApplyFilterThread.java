package com.jalralin.instashot;

import android.os.Message;

/**
 * Reloads the item's bitmap from its file through its crop and colour filters, then reports to
 * the editor's handler (FILTER_PROCESSING_DONE_MSG, 4100) with an error code in arg1, 0 on
 * success.
 */
final class ApplyFilterThread extends Thread {
    private static final int FILTER_PROCESSING_DONE_MSG = 4100;
    private static final int APPLY_FILTER_FAILED = 1;

    final ImageEditActivity activity;

    ApplyFilterThread(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int errorCode = activity.imageItem.reloadImage() ? 0 : APPLY_FILTER_FAILED;
        Message msg = activity.handler.obtainMessage(FILTER_PROCESSING_DONE_MSG, errorCode, 0);
        activity.handler.sendMessage(msg);
    }
}
