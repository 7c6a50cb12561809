/*
 * Holds a BaseActivity and a plain Activity together as one immutable pair of references.
 */
package com.jalralin.instashot;

import android.app.Activity;

final class ActivityPair {
    final BaseActivity baseActivity;
    final Activity activity;

    ActivityPair(BaseActivity baseActivity, Activity activity) {
        this.baseActivity = baseActivity;
        this.activity = activity;
    }
}
