package com.jalralin.instashot;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links opened from the pages inside this WebView instead of handing them to a browser.
 */
final class WebViewClientHandler extends WebViewClient {
    final SettingWebViewActivity activity;

    WebViewClientHandler(SettingWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading the url here stops the system from opening it anywhere
        // else.
        view.loadUrl(url);
        return true;
    }
}
