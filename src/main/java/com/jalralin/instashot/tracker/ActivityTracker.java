package com.jalralin.instashot.tracker;

import android.content.Context;

import com.jalralin.instashot.data.Preferences;

/**
 * Records which activity was last created or destroyed, with the process id, under the
 * "lastFootprint" preference. A footprint still marked active at the next start, from another
 * process, means the earlier process died inside that activity.
 */
public final class ActivityTracker {
    private ActivityTracker() {
    }

    public static void setActivityState(Context context, String activityName, boolean active) {
        Footprint footprint = new Footprint(activityName, android.os.Process.myPid(), active);
        Preferences.getPreferences(context).edit().putString("lastFootprint", footprint.toString()).commit();
    }

    /**
     * A normal exit leaves no footprint behind.
     */
    public static void onExit(Context context) {
        Preferences.resetFootprint(context);
    }

    /**
     * Null when no footprint is stored.
     */
    public static Footprint getLastFootprint(Context context) {
        return Footprint.fromString(Preferences.getPreferences(context).getString("lastFootprint", null));
    }
}
