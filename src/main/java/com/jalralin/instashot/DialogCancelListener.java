package com.jalralin.instashot;

import android.content.DialogInterface;

/**
 * Canceling the open-failed dialog closes the editor back to the main screen.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final DialogListenerProvider provider;

    DialogCancelListener(DialogListenerProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Passing false requests no new pick, unlike the retry button.
        provider.activity.returnToMainActivity(false);
    }
}
