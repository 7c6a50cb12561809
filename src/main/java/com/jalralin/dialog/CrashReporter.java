package com.jalralin.dialog;

import android.content.Context;

/**
 * Reports of handled exceptions, and which uncaught ones the app survives.
 */
public final class CrashReporter {
    private CrashReporter() {
    }

    /**
     * Writes a caught exception with a note on where it happened to the log.
     */
    public static void report(Context context, Throwable throwable, String message) {
        // The context is not used; the report only reaches Logger, under the CrashReporter tag.
        Logger.logException("CrashReporter", message, throwable);
    }

    /**
     * A crash inside the analytics library is survived: CrashHandler turns analytics off for the
     * next start instead of ending the process.
     */
    public static boolean isRecoverable(Throwable throwable) {
        for (StackTraceElement element : throwable.getStackTrace()) {
            // Prefixing "" turns a null class name into "null" instead of throwing.
            if (("" + element.getClassName()).contains("com.google.android.gms.analytics")) {
                return true;
            }
        }
        return false;
    }
}
