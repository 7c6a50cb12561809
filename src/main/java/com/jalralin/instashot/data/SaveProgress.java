package com.jalralin.instashot.data;

import android.content.Context;

/**
 * Progress of the current video save as the editor sees it, kept in the "videoservice"
 * preferences that the saving service's process shares.
 */
public final class SaveProgress {
    private static final String KEY = "saveprogress";

    public static void clear(Context context) {
        // MODE_MULTI_PROCESS lets this call pick up writes the other process made to the file.
        context.getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit().remove(KEY).commit();
    }

    /**
     * Stores 0, whereas clear removes the key so readers get their own default.
     */
    public static void reset(Context context) {
        set(context, 0);
    }

    public static void set(Context context, int progress) {
        context.getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS).edit().putInt(KEY, progress).commit();
    }
}
