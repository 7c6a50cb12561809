package com.jalralin.instashot;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Picks the files a crashed video save leaves in the crash folder. The app's own files there
 * (".log.zip", ".logFile") start with a dot and are left out.
 */
final class SaveVideoFileFilter implements FilenameFilter {
    final BaseActivity activity;

    SaveVideoFileFilter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // Every dot-prefixed name is excluded, so any new app file kept in this folder must also
        // start with a dot.
        return !name.startsWith(".");
    }
}
