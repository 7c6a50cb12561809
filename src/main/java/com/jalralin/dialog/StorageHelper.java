package com.jalralin.dialog;

import android.content.Context;

import com.jalralin.instashot.data.Preferences;

/**
 * Paths of the hidden work folders under the save folder.
 */
public final class StorageHelper {
    /**
     * Where the crop screen leaves its output image.
     */
    public static final String OUTPUT_DIR = ".output";

    private StorageHelper() {
    }

    /**
     * The path of a file in a work folder, which is created when missing.
     */
    public static String getFilePath(Context context, String dirName, String fileName) {
        String dirPath = Preferences.getSavePath(context) + "/" + dirName;
        // The path is returned whether or not the folder could be created.
        FileUtils.ensureDir(dirPath);
        return dirPath + "/" + fileName;
    }
}
