/*
 * Moves the save work off the UI thread: the result code from saveImage travels back to the
 * activity's handler as arg1.
 */
package com.jalralin.instashot;

import android.os.Message;

/**
 * Runs ImageEditActivity.saveImage off the UI thread and hands its result code to the activity's
 * handler as message SAVING_DONE_MSG (0 opens the result page, anything else shows its error dialog).
 */
final class SaveImageThread extends Thread {
    final ImageEditActivity activity;

    SaveImageThread(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Blocks this worker thread until saving ends; the handler then acts on the code on its
        // own thread.
        int result = activity.saveImage();
        Message msg = Message.obtain();
        msg.what = ImageEditActivity.SAVING_DONE_MSG;
        msg.arg1 = result;
        activity.handler.sendMessage(msg);
    }
}
