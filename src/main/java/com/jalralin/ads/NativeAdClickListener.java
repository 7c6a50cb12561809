/*
 * Logs a native ad click through EventLogger, using the manager's context and the class name
 * NativeAdManager last recorded.
 */
package com.jalralin.ads;

import com.jalralin.dialog.EventLogger;

final class NativeAdClickListener {

    NativeAdClickListener(NativeAdManager nativeAdManager, int i) {
        manager = nativeAdManager;
        slot = i;
    }

    public void onClick() {
        EventLogger.logEvent(manager.context, NativeAdManager.className, "NativeAd", "Clicked");
    }

    final NativeAdManager manager;
    final int slot;
}
