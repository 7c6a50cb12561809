package com.jalralin.dialog;

import java.io.File;

/**
 * File helpers that take plain paths. A null path counts as missing.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates the folder with its parents when it is missing.
     */
    public static boolean ensureDir(String path) {
        // Unlike the other helpers, this one throws on a null path.
        File dir = new File(path);
        // An existing folder gives true. A file with the same name makes mkdirs fail, so the
        // result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Whether a file can be created in the folder.
     */
    public static boolean isWritable(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() && dir.canWrite();
    }

    /**
     * Size in bytes, 0 when missing.
     */
    public static long getFileSize(String path) {
        // File.length also gives 0 for a missing file.
        return path != null ? new File(path).length() : 0L;
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Deletes a folder with everything in it, or a single file.
     */
    public static boolean deleteDir(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so such a file is deleted
        // directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored. A child that stays makes the folder's own delete
                // return false.
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
