/*
 * Acts as the launch entry point: it runs one-time process setup, then forwards to MainActivity
 * and finishes itself. onCreate installs the crash handler and reports a crash when the stored
 * footprint shows the last process ended while an activity was still active. It then configures
 * logging, refreshes cloud settings once their interval has passed, and records first-install data
 * (NewUserVersion, uuid). Intent extras pick one of three routes: a share hand-off, a photo or
 * video widget launch, or a plain start.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jalralin.ads.RewardVideoAdManager;
import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.CloudSettings;
import com.jalralin.dialog.CrashHandler;
import com.jalralin.dialog.DeviceConfig;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.dialog.VideoUtils;
import com.jalralin.instashot.data.ActivityState;
import com.jalralin.instashot.data.EditSettings;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.tracker.ActivityTracker;
import com.jalralin.instashot.tracker.Footprint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DummyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only checks that a SHA digest is available; any failure is logged and startup continues.
        try {
            MessageDigest.getInstance("SHA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            ReportLogger.appendLog("DummyActivity:onCreate SHA not implementation");
        } catch (Throwable e) {
            e.printStackTrace();
            ReportLogger.appendLog("DummyActivity:onCreate " + e.getMessage());
        }
        // Finishes the activity recorded in ActivityState.lastActivity and clears the reference,
        // so that instance is not finished a second time later.
        if (ActivityState.lastActivity != null) {
            ActivityState.lastActivity.finish();
            ActivityState.lastActivity = null;
        }
        EventLogger.logAlertValue(this, "DummyActivity");

        // Installed before the rest of the setup so that exceptions on threads without their own
        // handler reach CrashHandler from here on.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        ReportLogger.reset();

        try {
            Footprint footprint = ActivityTracker.getLastFootprint(this);
            // An active footprint with a PID different from this process means the previous
            // process ended while that activity was still open. That case is reported as a crash,
            // together with the stored lastFootprint id.
            if (null != footprint && footprint.active
                    && (footprint.pid != android.os.Process.myPid())) {
                String uuid = Preferences.getPreferences(this).getString("lastFootprint", "");
                Logger.log("Utils", "crash in " + footprint.activityName + "/" + uuid);
                EventLogger.logEvent(this, "Crash", footprint.activityName, uuid);
            }

        } finally {
            // Runs in finally so the footprint is cleared even if reading or logging it throws,
            // which keeps the same crash from being reported on the next start.
            Preferences.resetFootprint(this);
        }

        RewardVideoAdManager.getInstance();

        boolean hasFacebook = AppUtils.isPackageEnabled(this, "com.facebook.katana");
        // commit writes synchronously, so the flag is stored before any later step of onCreate
        // runs.
        Preferences.getPreferences(this).edit().putBoolean("hasFacebook", hasFacebook).commit();

        Logger.init(AppUtils.getLogDir(this), "instashot");
        Preferences.setLogCollectionEnabled(this, CloudSettings.isCollectLogDevice(this));
        // The file log opens when either debug mode or logging is on. Only a test device also
        // switches EditSettings into debug mode.
        if (Preferences.isDebugMode(this) || Preferences.isLogEnabled(this)) {
            Logger.setDebugEnabled(true);
            Logger.openLogFile();
            if (DeviceConfig.isTestDevice()) {
                EditSettings.setDebugMode(this, true);
            }
        }

        Logger.log("DummyActivity", "onCreate PID=" + android.os.Process.myPid());

        String cacheDir = AppUtils.getCacheDir(this);
        if (!"http://ad.example/poster".equals("")) {

        }
        if (!cacheDir.equals("")) {

        }
        long currentTime = System.currentTimeMillis();

        SharedPreferences preferences = getSharedPreferences("cloudsetting",
                Context.MODE_PRIVATE);
        long oldtTime = preferences
                .getLong("lastLoadTime", 0);
        int frequency = getSharedPreferences("cloudsetting",
                Context.MODE_PRIVATE).getInt(
                "updateFrequency", 86400);
        // Refetches when more than updateFrequency seconds have passed since lastLoadTime. With
        // the 86400 default that is 86,400,000 ms, and a missing lastLoadTime of 0 makes the first
        // launch always fetch.
        if (currentTime - oldtTime > frequency * 1000) {

            CloudSettings.fetchCloudSettings(getApplicationContext());
        }

        // NewUserVersion is written only once. A missing uuid means a fresh install, so the
        // current version code is stored; an existing uuid without the key stores 1. This must run
        // before the uuid block below, or every install would already have a uuid and look like an
        // existing user.
        int packageCode = Preferences.getPreferences(this).getInt("NewUserVersion", -1);
        if (packageCode == -1) {
            String uuid = Preferences.getUuid(this);
            if (uuid.equals("")) {
                packageCode = AppUtils.getAppVersionCode(this);
            } else {
                packageCode = 1;
            }
            Preferences.getPreferences(this).edit().putInt("NewUserVersion", packageCode).commit();
        }

        // Runs on first launch only: records the install version, creates a random uuid and marks
        // the user as new.
        if (Preferences.getUuid(this).equals("")) {
            packageCode = AppUtils.getAppVersionCode(this);
            Preferences.setInstallVersion(this, packageCode);
            String uuid = UUID.randomUUID().toString();
            Preferences.getPreferences(this).edit().putString("uuid", uuid).commit();
            Preferences.setNewUser(this, true);
        }

        // Reports the auto-tag setting only once IG_TAGS_AUTO_RANDOM_INT has been stored; -1 means
        // it was never set.
        int alpha = Preferences.getPreferences(this).getInt("IG_TAGS_AUTO_RANDOM_INT", -1);
        if (alpha != -1) {
            boolean isSetIgTags = Preferences.isAddTagsEnabled(this);
            EventLogger.logEvent(this, "AutoTagsRandomInt", "rndTags:" + alpha, "setTags:" + isSetIgTags);
        }
        Logger.log("DummyActivity", AppUtils.getDebugInfo(this));
        Intent intent = getIntent();
        // Share hand-off: the four share extras are copied unchanged onto the MainActivity intent.
        if (intent != null && intent.getBooleanExtra("FromShare", false)) {
            String filePath = intent.getStringExtra("filePath");
            boolean isUriAvailable = intent.getBooleanExtra("isUriSupported", false);
            String reportMsg = intent.getStringExtra("reportMsg");
            String subjectMsg = intent.getStringExtra("subjectMsg");
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(0x04000000);
            mainIntent.putExtra("FromShare", true);
            mainIntent.putExtra("filePath", filePath);
            mainIntent.putExtra("isUriSupported", isUriAvailable);
            mainIntent.putExtra("reportMsg", reportMsg);
            mainIntent.putExtra("subjectMsg", subjectMsg);
            startActivity(mainIntent);
            finish();
        } else if (intent != null && intent.getStringExtra("WidgetProvider") != null && (intent.getStringExtra("WidgetProvider").equalsIgnoreCase("photo") || intent.getStringExtra("WidgetProvider").equalsIgnoreCase("video"))) {
            // A video widget launch on a device whose codec status is not 1 shows the unsupported
            // dialog instead of forwarding, and this branch does not finish the activity.
            if (intent.getStringExtra("WidgetProvider").equalsIgnoreCase("video") && VideoUtils.getHwCodecStatus(this) != 1) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                        .setMessage(videoeditor.video.star.videostars.R.string.video_not_support)
                        .setPositiveButton(videoeditor.video.star.videostars.R.string.ok, new VideoNotSupportedListener(this));
                dialog.create().show();
            } else {
                String widgetProvider = intent.getStringExtra("WidgetProvider");
                Intent mainIntent = new Intent(this, MainActivity.class);
                mainIntent.setFlags(0x04000000);
                mainIntent.putExtra("WidgetProvider", widgetProvider);
                startActivity(mainIntent);
                finish();
            }
        } else {
            Intent mainIntent = new Intent(this, MainActivity.class);
            // The flag is used once: needsClearTop is reset, so later plain launches start
            // MainActivity without it.
            if (ActivityState.needsClearTop) {
                mainIntent.setFlags(0x04000000);
                ActivityState.needsClearTop = false;
            }
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
