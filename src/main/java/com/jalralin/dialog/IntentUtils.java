/*
 * Builds Intents for picking media and for opening an account link, preferring specific installed
 * apps when found. Each builder checks the PackageManager or AppUtils for a package. The gallery
 * builder throws when none of its gallery packages is enabled. The account builders catch lookup
 * failures, log the exception kind through EventLogger, and fall back to a plain VIEW intent of
 * the given link.
 */
package com.jalralin.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalralin.instashot.InstashotApplication;

public final class IntentUtils {
    public static Intent createGalleryPickIntent(Context context, String type,
                                                 boolean useGalleryApp) {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType(type);
        // Packages are checked in a fixed order and the first enabled one is pinned. Callers must
        // handle the ActivityNotFoundException thrown when none is enabled.
        if (useGalleryApp) {
            if (AppUtils.isPackageEnabled(context, "com.google.android.gallery3d")) {
                intent.setClassName("com.google.android.gallery3d",
                    "com.android.gallery3d.app.Gallery");
            } else if (AppUtils.isPackageEnabled(context, "com.sec.android.gallery3d")) {
                intent.setPackage("com.sec.android.gallery3d");
            } else if (AppUtils.isPackageEnabled(context, "com.cooliris.media")) {
                intent.setClassName("com.cooliris.media", "com.cooliris.media.Gallery");
            } else {
                throw new ActivityNotFoundException("No Galaxy Sumsung Gallery");
            }
        }
        return intent;
    }

    public static Intent createInstagramShareIntent(PackageManager pm, String account) {
        Intent intent = new Intent("android.intent.action.VIEW");

        try {
            PackageInfo info = pm.getPackageInfo("com.instagram.android", 0);
            if (info != null) {
                // The trailing slash is removed so that the last path segment is the account name;
                // for example, "a/b/name/" yields "name". That name is put into the profile URI
                // sent to the pinned package.
                if (account.endsWith("/")) {
                    account = account.substring(0, account.length() - 1);
                }
                intent.setData(Uri.parse(
                        "http://instagsdfsdfram.com/_u/"
                                + account.substring(account.lastIndexOf("/") + 1)));
                intent.setPackage("com.instagram.android");
                return intent;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            EventLogger.logEvent(InstashotApplication.getAppContext(), "IntentException", "Instagram", "NameNotFoundException");
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
            EventLogger.logEvent(InstashotApplication.getAppContext(), "IntentException", "Instagram", "IndexOutOfBoundsException");
        } catch (Throwable ex) {
            ex.printStackTrace();
            EventLogger.logEvent(InstashotApplication.getAppContext(), "IntentException", "Instagram", "Throwable");
        }

        // Reached only when the package lookup failed; the link is then opened as given by
        // whatever app handles it.
        intent.setData(Uri.parse(account));
        return intent;
    }

    public static Intent createGooglePlusShareIntent(PackageManager pm, String account) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(account));

        try {
            PackageInfo info = pm.getPackageInfo("com.google.android.apps.plus", 0);
            // The link stays the intent data in every case; the package is pinned only when it is
            // installed, otherwise any handler can open it.
            if (info != null) {
                intent.setPackage("com.google.android.apps.plus");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            EventLogger.logEvent(InstashotApplication.getAppContext(), "IntentException", "Google+", "NameNotFoundException");
        } catch (Throwable ex) {
            ex.printStackTrace();
            EventLogger.logEvent(InstashotApplication.getAppContext(), "IntentException", "Google+", "Throwable");
        }

        return intent;
    }
}
