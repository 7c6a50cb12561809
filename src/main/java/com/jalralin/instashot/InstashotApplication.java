package com.jalralin.instashot;

import android.app.Application;
import android.content.Context;

/**
 * The application object. Its context is published in onCreate, before any activity, service or
 * reporter runs, so static helpers can reach it without a caller's context.
 */
public class InstashotApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored once; the application context lives as long as the process.
        appContext = getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
