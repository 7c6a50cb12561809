/*
 * A delayed cancel step that reaches the activity through the cancel listener's activity field and
 * ends the service session.
 */
package com.jalralin.instashot;

/**
 * Runs 2 seconds after a confirmed cancel, once the service had time to stop its work: the
 * service session is ended (kill message, unbind, stop).
 */
final class CancelSavingDelayedTask implements Runnable {
    final CancelSavingClickListener listener;

    CancelSavingDelayedTask(CancelSavingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The activity is read when the task runs, not when it is built, so the listener must
        // still hold it after the delay.
        listener.activity.endServiceSession();
    }
}
