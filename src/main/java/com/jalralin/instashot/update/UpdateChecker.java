package com.jalralin.instashot.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.Logger;

import videoeditor.video.star.videostars.R;

/**
 * Offers the newer release named by the cloud setting "update" (its version code). "Later" sets
 * the later count "ULC" to 1; the main screen counts it up on each start, and the offer comes back
 * once it reaches 6.
 */
public final class UpdateChecker {

    public final void checkUpdate(final Activity activity) {
        String update = activity.getSharedPreferences("cloudsetting", 0).getString("update", "");
        int latestVersion;
        try {
            latestVersion = Integer.parseInt(update.trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (latestVersion <= AppUtils.getAppVersionCode(activity)) {
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int laterCount = prefs.getInt("ULC", 0);
        if (laterCount > 0 && laterCount < 6) {
            return;
        }
        Logger.e("UpdateChecker", "new version " + latestVersion);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.update_available_hint)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt("ULC", 0).commit();
                        AppUtils.openAppStorePage(activity, activity.getPackageName(), null);
                    }
                })
                .setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt("ULC", 1).commit();
                    }
                })
                .show();
    }
}
