package com.jalralin.instashot;

import android.view.View;

/**
 * "No" on the open-failed dialog: back to the main screen with a pick pending, so another video
 * can be chosen.
 */
final class DialogRetryClickListener implements View.OnClickListener {
    final DialogListenerProvider provider;

    DialogRetryClickListener(DialogListenerProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onClick(View view) {
        provider.activity.returnToMainActivity(true);
    }
}
