/*
 * Builds an intent for each account address through IntentUtils, which gets the package manager,
 * and hands it to start. Start adds the new-task flag and launches the intent. An
 * ActivityNotFoundException, when nothing can handle the intent, is printed rather than thrown.
 */
package com.jalralin.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's own social pages, in the matching app when it is installed.
 */
public final class SocialLauncher {
    static final String INSTAGRAM_ACCOUNT = "https://instagram.example/videostar/";
    static final String GOOGLE_PLUS_ACCOUNT = "https://plus.example/videostar";

    private SocialLauncher() {
    }

    public static void openInstagram(Context context) {
        start(context, IntentUtils.createInstagramShareIntent(context.getPackageManager(), INSTAGRAM_ACCOUNT));
    }

    public static void openGooglePlus(Context context) {
        start(context, IntentUtils.createGooglePlusShareIntent(context.getPackageManager(), GOOGLE_PLUS_ACCOUNT));
    }

    private static void start(Context context, Intent intent) {
        // Needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
