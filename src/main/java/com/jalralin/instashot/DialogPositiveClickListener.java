package com.jalralin.instashot;

import android.view.View;

/**
 * After the open-failed report (sent or not), the editor closes back to the main screen.
 */
final class DialogPositiveClickListener implements View.OnClickListener {
    final DialogListenerProvider provider;

    DialogPositiveClickListener(DialogListenerProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onClick(View view) {
        // This is the same exit as a cancel: false, so no pick is pending.
        provider.activity.returnToMainActivity(false);
    }
}
