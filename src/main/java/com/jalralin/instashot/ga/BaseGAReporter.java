/*
 * Holds the application context shared by every reporter subclass and turns a null string into an
 * empty one.
 */
package com.jalralin.instashot.ga;

import android.content.Context;

import com.jalralin.instashot.InstashotApplication;

public abstract class BaseGAReporter {
    static final Context appContext = InstashotApplication.getAppContext();

    public static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
