package com.jalralin.instashot.data;

import android.content.Context;

/**
 * Reads the last percent the hardware encoder persisted ("lastprogress" in the service's own
 * "videoserviceonly" preferences), so a later run can tell how far the earlier one got.
 */
public final class ProgressStore {
    public static int getLastProgress(Context context) {
        // -1 when the encoder stored no percent yet, so 0 stays a real value.
        return context.getSharedPreferences("videoserviceonly", Context.MODE_PRIVATE).getInt("lastprogress", -1);
    }
}
