package com.jalralin.dialog;

/**
 * Path string helpers.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /**
     * The text after the last dot of the file name, e.g. "mp4"; empty when the name has none.
     */
    public static String getExtension(String path) {
        String name = FileNameUtils.getName(path);
        int dot = name.lastIndexOf('.');
        // "a.tar.gz" gives "gz" and ".nomedia" gives "nomedia". Dots in folder names are ignored.
        return dot >= 0 ? name.substring(dot + 1) : "";
    }
}
