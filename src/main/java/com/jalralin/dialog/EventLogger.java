package com.jalralin.dialog;

import android.content.Context;

/**
 * The analytics front end. Events are grouped by Type, one stream per type plus the default
 * stream of logEvent. The analytics service itself is outside the app, so each event is only
 * written to Logger.
 */
public final class EventLogger {
    private static final String TAG = "EventLogger";

    /**
     * The stream an event belongs to; GAMessage carries it across processes.
     */
    public enum Type {
        /**
         * The constant names are sent as stream names, so renaming a constant moves its events to
         * another stream.
         */
        ALERT,
        COMMON,
        FLOW,
        ERROR,
        SAVE,
        RARE
    }

    private EventLogger() {
    }

    public static void logEvent(Context context, String category, String action, String label) {
        // None of these methods use the context; events only reach Logger.
        send("DEFAULT", category, action, label);
    }

    public static void logValue(Context context, String category, String action, String label, Long value) {
        // The value is appended to the label: label "save" and value 5 give "save value=5". A null
        // value prints "null".
        send("DEFAULT", category, action, label + " value=" + value);
    }

    public static void logAlert(Context context, String category, String action, String label) {
        send(Type.ALERT.name(), category, action, label);
    }

    public static void logCommon(Context context, String category, String action, String label) {
        send(Type.COMMON.name(), category, action, label);
    }

    public static void logFlow(Context context, String category, String action, String label) {
        send(Type.FLOW.name(), category, action, label);
    }

    public static void logError(Context context, String category, String action, String label) {
        send(Type.ERROR.name(), category, action, label);
    }

    public static void logSave(Context context, String category, String action, String label) {
        send(Type.SAVE.name(), category, action, label);
    }

    public static void logRare(Context context, String category, String action, String label) {
        send(Type.RARE.name(), category, action, label);
    }

    /**
     * The single-value form of the alert stream, e.g. a screen name.
     */
    public static void logAlertValue(Context context, String value) {
        Logger.log(TAG, Type.ALERT.name() + " value=" + value);
    }

    /**
     * The single-value form of every other stream.
     */
    public static void logValueOnly(Context context, String value) {
        // No stream name is written, unlike logAlertValue.
        Logger.log(TAG, "value=" + value);
    }

    public static void logException(Context context, String description, Throwable throwable, boolean fatal) {
        // fatal only adds the "Fatal " prefix; nothing here ends the process.
        Logger.logException(TAG, (fatal ? "Fatal " : "") + description, throwable);
    }

    private static void send(String type, String category, String action, String label) {
        // One line per event, such as "FLOW edit|open|text". Null parts print as "null", and a '|'
        // inside a part blurs the split.
        Logger.log(TAG, type + " " + category + "|" + action + "|" + label);
    }
}
