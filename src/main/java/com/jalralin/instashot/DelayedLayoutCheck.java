package com.jalralin.instashot;

/**
 * Repeats the keyboard check once layout has settled: a large height gap marks the keyboard as
 * shown (once), a small one clears the flag so the next opening is reported again.
 */
final class DelayedLayoutCheck implements Runnable {
    final BaseRootLayoutListener listener;

    DelayedLayoutCheck(BaseRootLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        AbstractEditActivity activity = listener.activity;
        // The check was posted for later, so the activity may be finishing or its root gone by
        // now.
        if (activity.isFinishing() || activity.rootLayout == null) {
            return;
        }
        // A gap over 100 counts as the keyboard: a root of 1800 against 1200 now gives 600.
        if (activity.orgRootViewHeight - activity.rootLayout.getHeight() > 100) {
            if (!activity.isKeyboardShown) {
                activity.isKeyboardShown = true;
                activity.onKeyboardShown();
            }
        } else {
            activity.isKeyboardShown = false;
        }
    }
}
