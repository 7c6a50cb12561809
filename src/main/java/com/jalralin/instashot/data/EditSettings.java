package com.jalralin.instashot.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "videoservice" preferences, shared between the app and the video process. They are opened
 * with MODE_MULTI_PROCESS and written with commit, so the other process reads the new value.
 */
public final class EditSettings {
    private EditSettings() {
    }

    /**
     * MODE_MULTI_PROCESS is deprecated, hence the suppression. It makes each getSharedPreferences
     * call check the file for changes written by the other process.
     */
    @SuppressWarnings("deprecation")
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("videoservice", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Called when a video editor opens. After a new edit was started from the main screen, the
     * params and result of an earlier save are dropped so they cannot be resumed or reported
     * again.
     */
    public static void prepare(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences.getBoolean("newedit", false)) {
            // One editor and one commit, so both removals and the reset flag are written together.
            preferences.edit().remove("saveparaminfo").remove("convertresult").putBoolean("newedit", false).commit();
        }
    }

    public static void setNewEdit(Context context, boolean newEdit) {
        // commit writes synchronously, so the value is on disk before this returns; its result is
        // ignored.
        getPreferences(context).edit().putBoolean("newedit", newEdit).commit();
    }

    public static void setDebugMode(Context context, boolean debug) {
        getPreferences(context).edit().putBoolean("debugmode", debug).commit();
    }

    public static void setLogCollectionEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("collectlog", enabled).commit();
    }

    /**
     * The pid of the video process, written when it starts. The app sets -100 before killing it,
     * which also tells a restarted service to stop.
     */
    public static int getServicePid(Context context) {
        // -1 when no pid has been written, or after clearServiceState.
        return getPreferences(context).getInt("servicepid", -1);
    }

    public static void setServicePid(Context context, int pid) {
        getPreferences(context).edit().putInt("servicepid", pid).commit();
    }

    public static void clearServiceState(Context context) {
        getPreferences(context).edit().remove("servicepid").commit();
    }

    /**
     * The crash info the video process leaves for the app to upload.
     */
    public static String getCrashInfo(Context context) {
        return getPreferences(context).getString("crashinfo", null);
    }

    public static void clearCrashInfo(Context context) {
        getPreferences(context).edit().remove("crashinfo").commit();
    }

    /**
     * The result the service stored when no client was bound, -100 when none.
     */
    public static int getSaveResult(Context context) {
        // -100 means nothing is stored; clearPendingSaveResult brings it back to that.
        return getPreferences(context).getInt("convertresult", -100);
    }

    public static void clearPendingSaveResult(Context context) {
        getPreferences(context).edit().remove("convertresult").commit();
    }

    /**
     * The params of the save in progress, null when none or unreadable.
     */
    public static VideoClipProperty getSaveParams(Context context) {
        // A missing key passes null to fromString.
        return VideoClipProperty.fromString(getPreferences(context).getString("saveparaminfo", null));
    }

    public static void clearSaveParams(Context context) {
        getPreferences(context).edit().remove("saveparaminfo").commit();
    }

    /**
     * Whether the current save runs on the hardware encoder. Such a save is resumed by the
     * service after its process restarts or the save fails.
     */
    public static boolean isHwEncoderUsed(Context context) {
        return getPreferences(context).getBoolean("savingwithhardware", false);
    }

    public static void setSavingWithHardware(Context context, boolean hardware) {
        getPreferences(context).edit().putBoolean("savingwithhardware", hardware).commit();
    }

    /**
     * False makes the next save start on the software encoder.
     */
    public static void setSaveFailed(Context context, boolean hardwareAllowed) {
        // The value is stored under "savevideostatus"; true lets the next save use hardware.
        getPreferences(context).edit().putBoolean("savevideostatus", hardwareAllowed).commit();
    }

    /**
     * The hardware save failed for good: it is not resumed again, and the next save uses the
     * software encoder.
     */
    public static void markSaveFailed(Context context) {
        // Both flags are written in a single commit.
        getPreferences(context).edit().putBoolean("savingwithhardware", false).putBoolean("savevideostatus", false).commit();
    }
}
