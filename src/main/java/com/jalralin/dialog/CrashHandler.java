/*
 * Handles uncaught exceptions by recording each crash and then deciding whether to pass it on to
 * the handler that was the default when this object was built. Because the constructor captures
 * that handler, the object must be created before it is installed as the new default. Every crash
 * is reported to ReportLogger and EventLogger, logs are flushed, and an error log is sent. Only
 * crashes that are neither recoverable according to CrashReporter nor the Conscrypt FIPS link
 * error reach the earlier handler.
 */
package com.jalralin.dialog;

import android.content.Context;

import com.jalralin.ads.NativeAdManager;
import com.jalralin.instashot.data.Preferences;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private boolean handling = false;
    private boolean crashing = false;
    private Context appContext;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(final Context context) {
        // The application context is kept so the handler does not hold on to a shorter-lived
        // context passed in.
        appContext = context.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Reports the uncaught exception {@code throwable} that was thrown on Thread
     * {@code thread}.
     *
     * @param thread Thread where the error was thrown.
     * @param throwable Exception that was thrown.
     */
    @Override
    public final void uncaughtException(final Thread thread, Throwable throwable) {
        // With analytics enabled, a crash with any stack frame in com.google.android.gms.analytics
        // sets NoGA, and commit writes it synchronously before handling goes on.
        if (!Preferences.isAnalyticsDisabled(appContext)) {
            StackTraceElement[] stack = throwable.getStackTrace();
            String trace = (throwable.getClass() != null ? (throwable.getClass().getName()) : "");
            boolean fromAnalytics = false;
            if (stack != null && stack.length > 0) {
                for (StackTraceElement traceElement : stack) {
                    String tracingString = "" + traceElement.getClassName();
                    if (tracingString.contains("com.google.android.gms.analytics")) {
                        fromAnalytics = true;
                        break;
                    }
                }
            }
            if (fromAnalytics) {
                Preferences.getPreferences(appContext).edit().putBoolean("NoGA", true).commit();
            }
        }

        ReportLogger.reportException(appContext, thread.getName(), throwable, true);

        EventLogger.logEvent(appContext, "Crash", "Captured", throwable.getMessage());

        Logger.flush();
        // Recoverable crashes and the FIPS link error send the log and return without calling the
        // earlier handler; all other crashes send with both flags true and then forward to it.
        if (CrashReporter.isRecoverable(throwable)) {
            LogUploader.sendErrorLogAsync(appContext, throwable, false, false);
        } else if (throwable.getCause() != null && isConscryptFipsError(throwable.getCause())) {
            LogUploader.sendErrorLogAsync(appContext, throwable, false, false);
            NativeAdManager.getInstance(appContext).destroy();
            NativeAdManager.getInstance(appContext).isAvailable();
        } else {
            LogUploader.sendErrorLogAsync(appContext, throwable, true, true);
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * True only for an UnsatisfiedLinkError whose own stack has a frame
     * com.android.org.conscrypt.OpenSSLProvider.checkFipsMode; the caller applies it to the direct
     * cause only, not to deeper causes.
     */
    private static boolean isConscryptFipsError(Throwable ex) {
        StackTraceElement[] trace = ex.getStackTrace();
        String className = "" + (ex.getClass() != null ? (ex.getClass().getName()) : "");

        if (className.equals("java.lang.UnsatisfiedLinkError")) {
            if (trace != null && trace.length > 0) {
                for (StackTraceElement stackTraceElement : trace) {
                    String tracingString = "" + stackTraceElement.getClassName() + "."
                            + stackTraceElement.getMethodName();
                    if (tracingString.contains("com.android.org.conscrypt.OpenSSLProvider.checkFipsMode")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
