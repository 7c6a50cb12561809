/*
 * Keeps one process-wide AdManager and records the simple class name of whichever context
 * requested it most recently.
 */
package com.jalralin.ads;

import android.content.Context;

public final class AdManager {

    private AdManager(Context context) {
        // Holding the application context instead of the caller's keeps an activity from being
        // retained by the static instance.
        this.context = context.getApplicationContext();
    }

    /**
     * Builds the instance only on the first call; later contexts don't replace it but still
     * overwrite className.
     */
    public static AdManager getInstance(Context context) {
        if(instance == null)
            instance = new AdManager(context);
        className = context.getClass().getSimpleName();
        return instance;
    }

    private void stop() {
    }

    public void start() {
    }

    /** Shows the loaded interstitial; true when one was shown. */
    public boolean showAd() {
        return false;
    }

    public boolean isAdLoaded() {
        return false;
    }

    private static AdManager instance;
    private static String className = "";
    private Context context;
}
