package com.jalralin.dialog;

/**
 * File name helpers.
 */
public final class FileNameUtils {
    private FileNameUtils() {
    }

    /**
     * The part after the last '/', e.g. "song.mp3"; empty for null.
     */
    public static String getName(String path) {
        if (path == null) {
            return "";
        }
        // Without a '/', lastIndexOf gives -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
