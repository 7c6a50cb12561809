package com.jalralin.dialog;

import android.content.Context;

import com.jalralin.ads.NativeAdManager;
import com.jalralin.instashot.data.Preferences;

/**
 * Handles uncaught exceptions by reporting them, then either swallowing known recoverable cases or
 * delegating to the handler installed before this one.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private boolean handling = false;
    private boolean crashing = false;
    private Context appContext;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(final Context context) {
        appContext = context.getApplicationContext();
        // Must be captured before this instance is installed as the default, or the delegation
        // below would call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Reports the uncaught exception {@code th} that was thrown on Thread
     * {@code t}.
     *
     * @param t  Thread where the error was thrown.
     * @param th Exception that was thrown.
     */
    @Override
    public final void uncaughtException(final Thread t, Throwable th) {
        if (!Preferences.isAnalyticsDisabled(appContext)) {
            StackTraceElement[] stack = th.getStackTrace();
            String trace = (th.getClass() != null ? (th.getClass().getName()) : "");
            boolean nofound = false;
            if (stack != null && stack.length > 0) {
                for (StackTraceElement traceElement : stack) {
                    String tracingString = "" + traceElement.getClassName();
                    // A crash from inside the analytics library sets "NoGA", checked only while
                    // analytics is enabled.
                    if (tracingString.contains("com.google.android.gms.analytics")) {
                        nofound = true;
                        break;
                    }
                }
            }
            if (nofound) {
                Preferences.getPreferences(appContext).edit().putBoolean("NoGA", true).commit();
            }
        }

        ReportLogger.reportException(appContext, t.getName(), th, true);

        EventLogger.logEvent(appContext, "Crash", "Captured", th.getMessage());

        Logger.flush();
        // Recoverable throwables are logged but not passed on, so the process is not terminated by
        // this handler.
        if (CrashReporter.isRecoverable(th)) {
            LogUploader.sendErrorLogAsync(appContext, th, false, false);
        } else if (th.getCause() != null && isConscryptFipsError(th.getCause())) {
            LogUploader.sendErrorLogAsync(appContext, th, false, false);
            NativeAdManager.getInstance(appContext).destroy();
            NativeAdManager.getInstance(appContext).isAvailable();
        } else {
            LogUploader.sendErrorLogAsync(appContext, th, true, true);
            // Only this branch forwards to the previous handler.
            defaultHandler.uncaughtException(t, th);
        }
    }

    /**
     * True only for an UnsatisfiedLinkError whose stack passes through
     * OpenSSLProvider.checkFipsMode.
     */
    private static boolean isConscryptFipsError(Throwable ex) {
        StackTraceElement[] trace = ex.getStackTrace();
        String string = "" + (ex.getClass() != null ? (ex.getClass().getName()) : "");

        if (string.equals("java.lang.UnsatisfiedLinkError")) {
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
