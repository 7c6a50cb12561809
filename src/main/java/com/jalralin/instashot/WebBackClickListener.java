package com.jalralin.instashot;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back button of the web page screen: goes back to the settings list the same way the back key
 * does.
 */
final class WebBackClickListener implements View.OnClickListener {
    final SettingWebViewActivity activity;

    WebBackClickListener(SettingWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A made-up back key-down goes through onKeyDown, so the button and the hardware back key
        // share one path.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
