/*
 * Opens the system app-details screen of the package com.instagram.android when its view is
 * clicked; the context given at construction starts that screen, and any failure is only printed,
 * so the click never throws.
 */
package com.jalralin.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Opens Instagram's app settings, where the user can grant it the storage permission a share
 * needs.
 */
final class GrantInstagramPermissionClickListener implements View.OnClickListener {
    final Context context;

    GrantInstagramPermissionClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", "com.instagram.android", null));
            // The new-task flag lets a context that is not an activity start the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
