package com.jalralin.instashot;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's loading progress in the progress bar and hides the bar once loading is done.
 */
final class WebChromeHandler extends WebChromeClient {
    final SettingWebViewActivity activity;

    WebChromeHandler(SettingWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (activity.loadingProgress != null) {
            activity.loadingProgress.setProgress(newProgress);
            // The bar stays visible below 100 and hides at 100; a null bar only skips the display,
            // and the superclass still gets the progress.
            activity.loadingProgress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }
}
