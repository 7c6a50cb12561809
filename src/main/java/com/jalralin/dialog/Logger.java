package com.jalralin.dialog;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Every line goes to logcat; once a log file is open it is also written to
 * {@code <prefix>0.log} in the log folder. When that file passes MAX_FILE_SIZE it becomes
 * {@code <prefix>1.log}, replacing the older one, and a new {@code <prefix>0.log} is started, so
 * at most two files per prefix are kept. The app writes with prefix "instashot" and the video
 * process with "instashotservice"; the log upload and the feedback mail attach these four files.
 */
public final class Logger {
    /**
     * 1 MiB, counted in characters written rather than bytes.
     */
    static final long MAX_FILE_SIZE = 1024 * 1024;

    private static String logDir;
    private static String prefix;
    private static boolean debugEnabled = false;
    private static BufferedWriter writer;
    /**
     * The characters in the current 0 file, starting from the file's length when it was opened.
     */
    private static long fileSize;

    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized write.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private Logger() {
    }

    /**
     * Sets the folder and the file prefix. A file already open under another folder or prefix is
     * closed; openLogFile opens the new one.
     */
    public static synchronized void init(String dir, String filePrefix) {
        // Without an open file nothing needs closing; openLogFile later opens the file under the
        // new names.
        if (writer != null && (!dir.equals(logDir) || !filePrefix.equals(prefix))) {
            closeFile();
        }
        logDir = dir;
        prefix = filePrefix;
    }

    /**
     * Starts writing to the log file. Does nothing before init or when the file is already open.
     */
    public static synchronized void openLogFile() {
        if (writer != null || logDir == null || prefix == null) {
            return;
        }
        try {
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = getLogFile(0);
            // Appending continues the count from the existing size, so a file left near the limit
            // rolls over soon.
            fileSize = file.length();
            writer = new BufferedWriter(new FileWriter(file, true));
        } catch (IOException e) {
            Log.e("Logger", "openLogFile failed", e);
            writer = null;
        }
    }

    public static synchronized void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Whether debug logging is on.
     */
    public static synchronized boolean isEnabled() {
        return debugEnabled;
    }

    public static void e(String tag, String msg) {
        // The message becomes "null" first, because Log rejects a null message.
        Log.e(tag, "" + msg);
        write("E", tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, "" + msg);
        write("I", tag, msg);
    }

    /**
     * Debug lines are dropped unless debug logging is on.
     */
    public static void d(String tag, String msg) {
        if (!isEnabled()) {
            return;
        }
        Log.d(tag, "" + msg);
        write("D", tag, msg);
    }

    public static void logException(String tag, String msg, Throwable throwable) {
        Log.e(tag, "" + msg, throwable);
        StringWriter trace = new StringWriter();
        // A null throwable leaves the trace empty, so only the message and a newline are written.
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(trace));
        }
        write("E", tag, msg + "\n" + trace);
    }

    /**
     * Lines stay in the buffer until flush, a rollover or a close. Flush before the files are read
     * or uploaded.
     */
    public static synchronized void flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                Log.e("Logger", "flush failed", e);
            }
        }
    }

    /**
     * Deletes both log files of the current prefix, for example after they were uploaded. An open
     * file is started again empty.
     */
    public static synchronized void clearLogFiles() {
        if (logDir == null || prefix == null) {
            return;
        }
        // Deciding whether to reopen afterwards, so a logger without a file stays without one.
        boolean wasOpen = writer != null;
        closeFile();
        // The files are deleted only after closing, so no writer still holds them.
        getLogFile(0).delete();
        getLogFile(1).delete();
        if (wasOpen) {
            openLogFile();
        }
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (writer == null) {
            return;
        }
        // Time as MM-dd HH:mm:ss.SSS, then the pid, level/tag and the message. The pid separates
        // lines from the app and from the video process.
        String line = TIME_FORMAT.format(new Date()) + " " + android.os.Process.myPid() + " " + level
                + "/" + tag + ": " + msg + "\n";
        try {
            writer.write(line);
            // String length counts characters, so text with multi-byte characters makes the file
            // larger than fileSize.
            fileSize += line.length();
            if (fileSize > MAX_FILE_SIZE) {
                // The line that passed the limit stays in the old file.
                rollOver();
            }
        } catch (IOException e) {
            Log.e("Logger", "write failed", e);
        }
    }

    /**
     * The full file becomes {@code <prefix>1.log} and writing goes on in a new
     * {@code <prefix>0.log}.
     */
    private static void rollOver() {
        // Closing first flushes the buffer, so the renamed file is complete.
        closeFile();
        File older = getLogFile(1);
        // renameTo may fail onto an existing target, so the older file is removed first.
        older.delete();
        getLogFile(0).renameTo(older);
        // closeFile left writer null, so this opens a new 0 file. If the rename failed, it reopens
        // the full file, whose size then makes the next write roll over again.
        openLogFile();
    }

    private static void closeFile() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e("Logger", "close failed", e);
            }
            // This is cleared even when close failed, so openLogFile can open the file again.
            writer = null;
        }
    }

    private static File getLogFile(int index) {
        // Prefix "instashot" and index 1 give "instashot1.log".
        return new File(logDir, prefix + index + ".log");
    }
}
