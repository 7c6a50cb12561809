package com.jalralin.dialog;

import android.content.Context;

import com.jalralin.ads.AdManager;

/**
 * Asks for a full banner ad where a screen or dialog could not inflate its layout. The ad network
 * is not part of this build, so AdManager has no ad and nothing shows.
 */
public final class BannerAdLoader {
    final Context context;

    public BannerAdLoader(Context context) {
        this.context = context;
    }

    /**
     * Each call asks AdManager to start again; in this build no ad appears.
     */
    public final void load() {
        AdManager.getInstance(context).start();
    }
}
