/*
 * Keeps two rolling in-memory logs that later reports can read. Both are null until reset creates
 * them, and appends made before that are dropped. Writes lock on the class and trim the oldest
 * text, so the short log keeps its last 8192 characters and the long one its last 32768.
 */
package com.jalralin.dialog;

import android.content.Context;

/**
 * Logger used to send logs.
 */
public class ReportLogger {
    private static StringBuilder shortLog;
    private static StringBuilder longLog;

    public static String getShortLog() {
        return shortLog != null ? shortLog.toString() : "";
    }

    public static String getLongLog() {
        return longLog != null ? longLog.toString() : "";
    }

    public static void reset() {
        shortLog = new StringBuilder();
        longLog = new StringBuilder();
    }

    /**
     * Delegates to EventLogger and does not touch either buffer.
     */
    public static void reportException(Context context, String exceptionMsg, Throwable throwable, boolean isCrash) {
        EventLogger.logException(context, exceptionMsg, throwable, isCrash);
    }

    public static void appendLog(String logstr) {
        if (shortLog != null) {
            Logger.e("ReportUtils", logstr);
            synchronized (ReportLogger.class) {
                // Entries from this method are joined by a trailing "|"; for example, appending
                // "a" then "b" gives "a|b|".
                shortLog.append(logstr).append("|");
                if (shortLog.length() > 8 * 1024) {
                    shortLog.delete(0, shortLog.length() - 8 * 1024);
                }

                longLog.append(logstr).append("|");
                if (longLog.length() > 32 * 1024) {
                    longLog.delete(0, longLog.length() - 32 * 1024);
                }
            }
        }
    }

    public static void appendLogWithSeparator(String logstr) {
        if (shortLog != null) {
            synchronized (ReportLogger.class) {
                // A trailing "|" marks an entry from appendLog, so a blank line is put before this
                // new section.
                if (shortLog.toString().endsWith("|")) {
                    shortLog.append("\n\n");
                }
                shortLog.append(logstr);
                if (shortLog.length() > 8 * 1024) {
                    shortLog.delete(0, shortLog.length() - 8 * 1024);
                }

                Logger.e("ReportUtils", logstr);
                if (longLog.toString().endsWith("|")) {
                    longLog.append("\n\n");
                }
                longLog.append(logstr);

                if (longLog.length() > 32 * 1024) {
                    longLog.delete(0, longLog.length() - 32 * 1024);
                }
            }
        }
    }

}
