package com.jalralin.instashot.data;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide state shared between the screens. Nothing here is persisted; a new process starts
 * from the defaults.
 */
public final class ActivityState {
    /**
     * Where the file being edited came from, so the main screen can reopen the same picker or
     * camera.
     */
    public enum FileSource {
        /**
         * None is the state before any file is chosen.
         */
        None,
        PhotoFromCamera,
        PhotoFromGallery,
        VideoFromCamera,
        VideoFromGallery
    }

    /**
     * Only errorCode is atomic; the other fields are plain statics with no synchronization.
     */
    public static FileSource orgFileSource = FileSource.None;

    /**
     * The last error code set while loading or saving, 0 when none.
     */
    public static final AtomicInteger errorCode = new AtomicInteger(0);

    /**
     * Set when returning to the main screen should launch the picker of orgFileSource again; the
     * main screen clears it on resume.
     */
    public static boolean pendingPick = false;

    /**
     * The next launch of the main screen from the entry activity clears the task above it; set for
     * the first launch of the process, and cleared by the entry activity once used.
     */
    public static boolean needsClearTop = true;

    /**
     * The activity the entry activity finishes when it starts.
     */
    public static Activity lastActivity;

    /**
     * Set while a share started from the app is in progress, with the activity that started it.
     */
    public static boolean isSharing = false;
    /**
     * A static field keeps the activity reachable until it is set back to null.
     */
    public static Activity shareActivity;

    /**
     * Turns on per-frame logging in the encoder.
     */
    public static boolean verboseLog = false;

    /**
     * Holds only static state and is never instantiated.
     */
    private ActivityState() {
    }
}
