/*
 * Gathers static helpers for an Android media editor: launching share, view and store intents,
 * turning content, document and file URIs into file paths, copying streamed content into a cache
 * file, and reading app and device details, plus small UI and math conversions. The URI helpers
 * all take the same route. A wrapped Google Photos URI is first unwrapped by extractLocalPath.
 * File and absolute paths are decoded directly, document URIs from API 19 up are handled by
 * authority, and anything else is queried for its _data column. getOrCopyImagePath falls back to
 * copyCloudUri when no path is found. Share helpers record their state in ActivityState, and most
 * failures are logged or printed rather than thrown.
 */
package com.jalralin.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.ResultPageActivity;
import com.jalralin.instashot.data.ActivityState;
import com.jalralin.instashot.data.RecentMedia;
import com.jalralin.instashot.data.MaskResources;
import com.jalralin.instashot.data.Preferences;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import videoeditor.video.star.videostars.R;

/**
 * Has no fields of its own; the state its methods keep between calls lives in ActivityState
 * (sharing flags, shared activity, error code) and is read from Preferences.
 */
public final class AppUtils {
    /**
     * The result is prefix, then the local time as yyyyMMdd_HHmmss (fifteen characters, default
     * time zone), then ext. Two calls within the same second therefore return the same name.
     */
    @SuppressLint("SimpleDateFormat")
    public static String makeTimestampedName(String prefix, String ext) {
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ext;
    }

    /**
     * Request code 4 is the generic share code; shareFileToPackage switches to 5 for its special
     * case. isSharing is only set after startActivityForResult returns normally, so a missing
     * handler leaves the flag unchanged and only prints the stack trace.
     */
    public static void shareFile(Activity activity, String filePath, String type) {
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(filePath)));
        shareIntent.setType(type);
        shareIntent.setFlags(4194304);
        try {
            activity.startActivityForResult(shareIntent, 4);
            ActivityState.isSharing = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * No flags and no request code; if nothing handles ACTION_VIEW for this type, the only effect
     * is the printed stack trace.
     */
    public static void openFile(Activity activity, String filePath, String type) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(Uri.fromFile(new File(filePath)), type);
        try {
            activity.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as missing, and the check covers both the
     * calling process and this app.
     */
    public static boolean checkStoragePermission(Activity activity) {
        return activity.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passing this package name also switches shareFileToPackage to its extra steps: creating
     * folders, request code 5, and the share event log.
     */
    public static void shareToInstagram(Activity activity, String filePath, String type) {
        shareFileToPackage(activity, "com.instagram.android", filePath, type);
    }


    /**
     * Sends the file directly to one package when isPackageEnabled reports it enabled and the
     * launch succeeds. Otherwise it shows a dialog offering the store page, a generic share, or
     * cancel. startActivity decides the branch: it turns true once the targeted intent is built
     * and drops back to false if the launch throws ActivityNotFoundException, which sends control
     * to the dialog. For the Instagram package, activity must be a ResultPageActivity, because the
     * cast for the log event is unguarded.
     */
    public static void shareFileToPackage(Activity activity, String packageName, String filePath, String type) {
        boolean isInstagram = TextUtils.equals(packageName, "com.instagram.android");
        boolean startActivity = false;
        Intent shareIntent = new Intent("android.intent.action.SEND");
        // A package that is not installed also reads as not enabled here, so it goes straight to
        // the dialog without trying a launch.
        if (AppUtils.isPackageEnabled(activity, packageName)) {
            shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setPackage(packageName);
            shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(filePath)));
            shareIntent.setType(type);
            shareIntent.setFlags(4194304);
            startActivity = true;

            // Before launching, the target app's external data tree is created (files/videos,
            // files/covers, files/music, files/rendered_videos and caches). Each folder is made
            // only if absent, and mkdirs failures are ignored.
            if (isInstagram) {
                String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android";

                File videosFolder = new File(storagePath + "/files/videos");
                if (!videosFolder.exists()) {
                    videosFolder.mkdirs();
                }
                File coversFolder = new File(storagePath + "/files/covers");
                if (!coversFolder.exists()) {
                    coversFolder.mkdirs();
                }
                File musicFolder = new File(storagePath + "/files/music");
                if (!musicFolder.exists()) {
                    musicFolder.mkdirs();
                }
                File renderedVideosFolder = new File(storagePath + "/files/rendered_videos");
                if (!renderedVideosFolder.exists()) {
                    renderedVideosFolder.mkdirs();
                }
                File cachesFolder = new File(storagePath + "/caches");
                if (!cachesFolder.exists()) {
                    cachesFolder.mkdirs();
                }
            }
        }
        if (startActivity) {
            // Code 4 matches shareFile; code 5 marks the Instagram share, so the result handler
            // receives a different code for it.
            int requestCode = 4;
            if (isInstagram) {
                requestCode = 5;
            }
            try {
                activity.startActivityForResult(shareIntent, requestCode);
                // Both ActivityState fields are set only after the launch returned normally, so
                // shareActivity always names an activity that actually started a share.
                ActivityState.isSharing = true;
                ActivityState.shareActivity = activity;
                if (isInstagram) {
                    EventLogger.logEvent(activity, ((ResultPageActivity) activity).getScreenName(), "ShareInstagram", "Finished");
                }
            } catch (ActivityNotFoundException e) {
                // A launch failure is not rethrown; resetting the flag sends control into the
                // dialog branch below.
                startActivity = false;
            }
        }
        if (!startActivity) {
            // This fallback intent names no package, so the dialog's share button can offer the
            // file to any app that accepts SEND for this type.
            Intent openIntent = new Intent("android.intent.action.SEND");
            openIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(filePath)));
            openIntent.setType(type);
            openIntent.setFlags(4194304);

            // The dialog is built fresh on each failed share and is never stored, so nothing
            // outside this method can dismiss it except its own buttons.
            final Dialog noAppDialog = new Dialog(activity);
            noAppDialog.requestWindowFeature(1);
            noAppDialog.setContentView(R.layout.no_app_dialog);
            noAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Only the six listed package names get a display name. Any other package leaves
            // appName blank, and the three formatted strings are filled with that blank value.
            String appName = "";
            if (packageName.equals("com.instagram.android")) {
                appName = "Instagram";
            } else if (packageName.equals("com.facebook.katana")) {
                appName = "Facebook";
            } else if (packageName.equals("com.twitter.android")) {
                appName = "Twitter";
            } else if (packageName.equals("com.whatsapp")) {
                appName = "Whatsapp";
            } else if (packageName.equals("com.facebook.orca")) {
                appName = "Messenger";
            } else if (packageName.equals("com.google.android.youtube")) {
                appName = "YouTube";
            }
            // All three resource strings are format patterns that take the app name; the download
            // button text uses it upper-cased.
            String title = String.format(activity.getString(R.string.app_not_installed_title), appName);
            String content = String.format(activity.getString(R.string.app_not_installed_content), appName);
            String downloadTips = String.format(activity.getString(R.string.app_not_installed_download_app), appName.toUpperCase());
            TextView textTitle = (TextView) noAppDialog.findViewById(R.id.no_app_dialog_title);
            TextView textContent = (TextView) noAppDialog.findViewById(R.id.no_app_dialog_content);
            TextView btnDL = (TextView) noAppDialog.findViewById(R.id.btn_download_app);
            TextView btnClose = (TextView) noAppDialog.findViewById(R.id.btn_cancel);
            // Upper-cases whatever label the layout gave the cancel button, in the current locale;
            // this must run after setContentView so the view exists.
            setUpperCaseText(btnClose, activity);
            textTitle.setText(title);
            textContent.setText(content);
            btnDL.setText(downloadTips);

            noAppDialog.show();

            // The download listener receives packageName, the share listener receives openIntent,
            // and the cancel listener only the dialog; all three are given the dialog instance.
            noAppDialog.findViewById(R.id.btn_download_app).setOnClickListener(new DialogLinkClickListener(noAppDialog, activity, packageName));
            noAppDialog.findViewById(R.id.btn_share_with_other_app).setOnClickListener(new StartActivityClickListener(activity, openIntent, noAppDialog));
            noAppDialog.findViewById(R.id.btn_cancel).setOnClickListener(new DismissDialogClickListener(noAppDialog));
        }
    }

    public static void openAppStorePage(Context context, String packageName, String analyticsStr) {
        String uriMarket = "market://details?id=" + packageName;
        String uriWeb = "https://play.google.com/store/apps/details?id=" + packageName;
        if (analyticsStr != null) {
            uriMarket = uriMarket + analyticsStr;
            uriWeb = uriWeb + analyticsStr;
        }
        // isPackageEnabled also returns false for a store app that is absent, so the web URI is
        // used directly in that case.
        if (isPackageEnabled(context, "com.android.vending")) {
            try {
                Uri uri = Uri.parse(uriMarket);
                Intent it = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because context may be a non-activity Context, and starting
                // an activity from one without this flag throws.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
                it.setData(uri);
                context.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("Utils", "download app1");
                // Second attempt: the store package with the web URI, letting the store pick its
                // own activity.
                try {
                    Uri uri = Uri.parse(uriWeb);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Logger.e("Utils", "download app2");
                    // Last resort: any handler of the web URI, typically a browser.
                    try {
                        Uri uri = Uri.parse(uriWeb);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        Logger.e("Utils", "download app3");
                    }
                }
            }
        } else {
            try {
                Uri uri = Uri.parse(uriWeb);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("Utils", "download app4");
            }
        }
    }

    public static void scanMediaFile(Context context, String filePath) {
        try {
            Uri fileUri = Uri.parse("file://" + filePath);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
            context.sendBroadcast(intent);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns true only when the enabled-setting value is 0 or 1. Any other value, a null context
     * or name, or any throwable gives false; an uninstalled package makes
     * getApplicationEnabledSetting throw IllegalArgumentException. The share, store and mail
     * helpers therefore use this as an installed-and-enabled check.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        boolean enabled = false;
        if (context != null && packageName != null) {
            PackageManager pkgManager = context.getPackageManager();
            try {
                switch (pkgManager.getApplicationEnabledSetting(packageName)) {
                    case 0:
                    case 1:
                        enabled = true;
                        break;
                    default:
                        break;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return enabled;
    }

    /**
     * Posts a ShowLongToastRunnable through runOnUiThread, so callers on any thread may use it.
     */
    public static void showToast(Activity activity, String text) {
        activity.runOnUiThread(new ShowLongToastRunnable(activity, text));
    }

    /**
     * Maps a code to its name and appends "_" and the code, e.g. 257 gives
     * "ERROR_SAVE_IMAGE_NO_ENOUGH_SPACE_257". Known codes sit in blocks starting at 0, 256, 512,
     * 768, 4096, 4352, 4608 and 4864. Any other code, such as 4 from ensureSaveFolder or 774 to
     * 776 from copyCloudUri, gives "ERROR_UNKNOWN_" plus the code, e.g. "ERROR_UNKNOWN_775".
     */
    public static String getErrorName(int errCode) {
        String errStr;
        switch (errCode) {
            case 0:
                errStr = "ERROR_OK";
                break;
            case 1:
                errStr = "ERROR_SD_NOT_MOUNTED";
                break;
            case 2:
                errStr = "ERROR_SD_CREATE_SAVE_FOLDER_FAILED";
                break;
            case 3:
                errStr = "ERROR_SD_CREATE_SAVE_FOLDER_FAILED_EXCEPTION";
                break;
            case 256:
                errStr = "ERROR_SAVE_IMAGE_SD_NOT_MOUNTED";
                break;
            case 257:
                errStr = "ERROR_SAVE_IMAGE_NO_ENOUGH_SPACE";
                break;
            case 258:
                errStr = "ERROR_SAVE_IMAGE_FILE_NOT_FOUND";
                break;
            case 259:
                errStr = "ERROR_SAVE_IMAGE_IO_EXCEPTION";
                break;
            case 260:
                errStr = "ERROR_SAVE_IMAGE_OHER_EXCEPTION";
                break;
            case 261:
                errStr = "ERROR_SAVE_IMAGE_OOM";
                break;
            case 262:
                errStr = "ERROR_SAVE_IMAGE_APPLY_FILTER_FAILED";
                break;
            case 512:
                errStr = "ERROR_APPLY_IAMGE_FILTER_INVALID_IMAGE_SIZE";
                break;
            case 513:
                errStr = "ERROR_APPLY_IAMGE_FILTER_LOAD_IMAGE_FAILED";
                break;
            case 514:
                errStr = "ERROR_APPLY_IAMGE_FILTER_SAVE_FILTERED_IMAGE_EXCEPTION";
                break;
            case 515:
                errStr = "ERROR_APPLY_IAMGE_FILTER_NO_BITMAP_CREATED";
                break;
            case 516:
                errStr = "ERROR_APPLY_IAMGE_FILTER_NPE";
                break;
            case 517:
                errStr = "ERROR_APPLY_IAMGE_FILTER_FINAL_OOM";
                break;
            case 518:
                errStr = "ERROR_APPLY_IAMGE_FILTER_OTHER_ERROR";
                break;
            case 768:
                errStr = "ERROR_LOAD_IMAGE_FILE_NOT_FOUND";
                break;
            case 769:
                errStr = "ERROR_LOAD_IMAGE_IO_EXCEPTION";
                break;
            case 770:
                errStr = "ERROR_LOAD_IMAGE_NPE";
                break;
            case 771:
                errStr = "ERROR_LOAD_IMAGE_FILE_SECURITY_EXCEPTION";
                break;
            case 772:
                errStr = "ERROR_LOAD_IMAGE_INVALID_IMAGE_SIZE";
                break;
            case 773:
                errStr = "ERROR_LOAD_IMAGE_FAILED_NO_EXCEPTION";
                break;
            case 4096:
                errStr = "ERROR_LOAD_VIDEO_FILE_NOT_FOUND";
                break;
            case 4097:
                errStr = "ERROR_LOAD_VIDEO_FAILED_TO_COPY_GOOGLE_PHOTOS_CLOUD_VIDEO";
                break;
            case 4098:
                errStr = "ERROR_LOAD_VIDEO_ILLEGAL_ARGUMENT";
                break;
            case 4099:
                errStr = "ERROR_LOAD_VIDEO_ILLEGAL_STATE";
                break;
            case 4100:
                errStr = "ERROR_LOAD_VIDEO_IOEXCEPTION";
                break;
            case 4101:
                errStr = "ERROR_LOAD_VIDEO_OTHER_EXCEPTION";
                break;
            case 4102:
                errStr = "ERROR_LOAD_VIDEO_OTHER_ERROR";
                break;
            case 4103:
                errStr = "ERROR_LOAD_VIDEO_INVALID_VIDEO_SIZE";
                break;
            case 4352:
                errStr = "ERROR_INIT_VIDEO_FAILED_TO_CONVERT_URI";
                break;
            case 4353:
                errStr = "ERROR_INIT_VIDEO_FAILED_TO_GET_VIDEO_INFO";
                break;
            case 4354:
                errStr = "ERROR_INIT_VIDEO_INVALID_PARAM";
                break;
            case 4355:
                errStr = "ERROR_INIT_VIDEO_FAILED_TO_LOAD_LIBS";
                break;
            case 4356:
                errStr = "ERROR_INIT_VIDEO_CRASH_WHEN_GET_VIDEO_INFO";
                break;
            case 4357:
                errStr = "ERROR_INIT_VIDEO_ORIGINAL_VIDEO_NOT_FOUND";
                break;
            case 4358:
                errStr = "ERROR_INIT_VIDEO_ORIGINAL_MUSIC_NOT_FOUND";
                break;
            case 4608:
                errStr = "ERROR_INIT_VIDEO_PARAM_FAILED_TO_CREATE_TEXT_IMAGE";
                break;
            case 4609:
                errStr = "ERROR_INIT_VIDEO_PARAM_NO_VIDEO_STREAM";
                break;
            case 4610:
                errStr = "ERROR_INIT_VIDEO_PARAM_ERROR_VIDEO_SIZE";
                break;
            case 4611:
                errStr = "ERROR_INIT_VIDEO_PARAM_FAILED_TO_CREATE_EMOJI_IMAGE";
                break;
            case 4864:
                errStr = "ERROR_SAVE_VIDEO_FAILED_SERVICE_CRASHED";
                break;
            case 4865:
                errStr = "ERROR_SAVE_VIDEO_FAILED_SERVICE_WAS_KILLED";
                break;
            case 4866:
                errStr = "ERROR_SAVE_VIDEO_FAILED_UNKNOWN";
                break;
            case 4867:
                errStr = "ERROR_SAVE_VIDEO_NATIVE_CRASH_WITHOUT_JAVA_CALL";
                break;
            case 4868:
                errStr = "ERROR_SAVE_VIDEO_NO_SPACE";
                break;
            case 4869:
                errStr = "ERROR_SAVE_VIDEO_SD_NOT_MOUNTED";
                break;
            default:
                errStr = "ERROR_UNKNOWN";
                break;
        }
        return errStr + "_" + String.valueOf(errCode);
    }

    /**
     * Same thread handoff as showToast, with offsetY passed through to ShowToastGravityRunnable.
     */
    public static void showTopToast(Activity activity, String message, int offsetY) {
        activity.runOnUiThread(new ShowToastGravityRunnable(activity, message, offsetY));
    }

    /**
     * Fills the sd_card_error pattern with the save-path setting title and passes the message and
     * err to DialogFactory.showOnUiThread.
     */
    private static void showSdCardError(Activity activity, int err) {
        String folderName = activity.getResources().getString(R.string.setting_savepath_title);
        DialogFactory.showOnUiThread(activity, false, String.format(activity.getString(R.string.sd_card_error), folderName), err);
    }

    /**
     * Checks that the save folder from Preferences exists and is writable, in that order, and
     * stops at the first failure. A failed mkdirs reports code 2, an exception while checking or
     * creating reports 3, and a folder that cannot be written reports 4. Each failure shows the SD
     * card dialog, logs an error with the activity's simple class name and the path, and returns
     * false. An existing, writable folder returns true with no side effects.
     */
    public static boolean ensureSaveFolder(Activity activity) {
        String saveFolderPath = Preferences.getSavePath(activity);
        try {
            // A null path from Preferences makes the File constructor throw NullPointerException,
            // which lands in the catch below as code 3.
            File saveFolder = new File(saveFolderPath);
            if (!saveFolder.exists()) {
                if (!saveFolder.mkdirs()) {
                    showSdCardError(activity, 2);
                    EventLogger.logError(activity, activity.getClass().getSimpleName(), "FailedToCreateSaveFolder", saveFolderPath);
                    return false;
                }
            }
        } catch (Exception e) {
            showSdCardError(activity, 3);
            e.printStackTrace();
            EventLogger.logError(activity, activity.getClass().getSimpleName(), "FailedToCreateSaveFolderWithException", saveFolderPath);
            return false;
        }
        // This runs even when the folder already existed, so an existing folder that cannot be
        // written still fails with code 4.
        if (!FileUtils.isWritable(saveFolderPath)) {
            showSdCardError(activity, 4);
            EventLogger.logError(activity, activity.getClass().getSimpleName(), "SavePathIsNotWritable", saveFolderPath);
            return false;
        }
        return true;
    }

    /**
     * Short-toast counterpart of showToast, posted through runOnUiThread in the same way.
     */
    public static void showMessageOnUiThread(Activity activity, String msg) {
        activity.runOnUiThread(new ShowShortToastRunnable(activity, msg));
    }

    /**
     * Returns "" only when the package lookup throws NameNotFoundException; a null versionName is
     * returned as is, unlike getSafeVersionName.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns 0 when the lookup throws NameNotFoundException; other exceptions propagate, unlike
     * getSafeVersionCode.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Classifies a URI as image (0), video (1) or neither (-1). The resolver's MIME type is used
     * first. When it is null, the extension is taken from the encoded path, and eight common video
     * extensions that MimeTypeMap does not know are forced to "video". Only the MIME prefix
     * matters: "image/png" gives 0 and "video/mp4" gives 1. Audio, unknown types and any exception
     * give -1.
     */
    public static int getMediaType(Context context, Uri uri) {
        Logger.e("", "uri=" + uri);
        try {
            String mimeType = context.getContentResolver().getType(uri);
            if (mimeType == null) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());
                if (TextUtils.isEmpty(extension)) {
                    // Manual fallback when getFileExtensionFromUrl finds nothing: take the text
                    // after the last dot, unless that dot is the first or last character. For
                    // "/x/clip.mkv" the dot is at index 7 and "mkv" is taken; for ".hidden" or
                    // "name." the result is "".
                    String allPath = uri.getEncodedPath();
                    if (allPath != null) {
                        int start = allPath.lastIndexOf(".");
                        if (start <= 0 || start + 1 >= allPath.length()) {
                            extension = "";
                        } else {
                            extension = allPath.substring(start + 1);
                        }
                    } else {
                        extension = "";
                    }
                }
                if (extension != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    // The forced value "video" has no subtype, which is enough for the startsWith
                    // check below.
                    if (mimeType == null && (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("webm") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("rmvb") || extension.equalsIgnoreCase("flv") || extension.equalsIgnoreCase("mov"))) {
                        mimeType = "video";
                    }
                }
            }
            if (mimeType != null) {
                if (mimeType.startsWith("image")) {
                    return 0;
                }
                if (mimeType.startsWith("video")) {
                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Resolves a content URI to a file path, or returns null; media documents are looked up in the
     * external video table. A Google Photos URI with no embedded media URI is only logged and
     * gives null. Other URIs are first unwrapped by extractLocalPath and then resolved by form.
     * File and absolute paths are decoded, document URIs on API 19 and up are handled by
     * authority, and any other URI is queried for its _data column. A null result is logged
     * together with the URI.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String ret = null;
        if (isGooglePhotosUri(contentUri)) {
            EventLogger.logEvent(context, "Utils", "GetRealPathFromURI", contentUri.toString());
        } else {
            // Unwrapping comes first, so a Google Photos URI that carries a media or file URI is
            // resolved through that inner URI.
            Uri uri = Uri.parse(extractLocalPath(contentUri.toString()));
            if (isFileOrAbsolutePath(uri.toString())) {
                // Uri.decode turns escapes back into characters, e.g. "%20" into a space, so the
                // result is a plain file-system path.
                ret = Uri.decode(uri.getEncodedPath());
            } else if (Build.VERSION.SDK_INT >= 19 && DocumentUtils.isDocumentUri(context, uri)) {
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    EventLogger.logEvent(context, "Util", "VideoUriToPath", "Source/Media");
                    // A media document id has the form "type:id", e.g. "video:42"; the part after
                    // the colon is the row id searched for. An id with no colon makes
                    // split(":")[1] throw, and nothing here catches it.
                    ret = queryDataColumnAlt(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]});
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    EventLogger.logEvent(context, "Util", "VideoUriToPath", "Source/Download");
                    // Download document ids are parsed as a number. A non-numeric id leaves the
                    // result null.
                    try {
                        Uri contentUri2 = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue());
                        ret = queryDataColumnAlt(context, contentUri2, null, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // External storage ids have the form "volume:relative path".
                    // "primary:DCIM/a.mp4" becomes the primary external storage directory plus
                    // "/DCIM/a.mp4". For any other volume, each child of /storage is tried as a
                    // root, and the first one where the relative path exists wins. No match, or a
                    // /storage that cannot be listed, leaves null.
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    String actualPath = split[1];
                    if ("primary".equalsIgnoreCase(type)) {
                        EventLogger.logEvent(context, "Util", "VideoUriToPath", "Source/Externalstorage/Primary");
                        ret = Environment.getExternalStorageDirectory() + "/" + actualPath;
                    } else {
                        EventLogger.logEvent(context, "Util", "VideoUriToPath", "Source/Externalstorage/Secondary");
                        File rootFolder = new File("/storage");
                        File[] files = rootFolder.listFiles();
                        if (files != null) {
                            int i = 0;
                            while (true) {
                                if (i >= files.length) {
                                    break;
                                }
                                File file = new File(files[i].getAbsolutePath(), actualPath);
                                if (file.exists()) {
                                    ret = files[i].getAbsolutePath() + "/" + actualPath;
                                    break;
                                }
                                i++;
                            }
                        }
                    }
                } else {
                    EventLogger.logEvent(context, "Util", "VideoUriToPath", "UnknownAuthority/" + uri.getAuthority());
                    try {
                        // For an unknown document authority, the raw document id itself becomes
                        // the result, with no check that it names a file.
                        ret = DocumentsContract.getDocumentId(uri);
                    } catch (Exception e) {
                        EventLogger.logEvent(context, "Util", "VideoUriToPath", "UnknownAuthority/Exception/" + uri.getAuthority());
                    }
                }
            } else {
                try {
                    // Other content URIs are asked directly for _data. The column index is checked
                    // against the column count before reading, and any exception goes to
                    // EventLogger.logException instead of the caller.
                    Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                    if (cursor != null) {
                        int columnIndex = -1;
                        if (cursor.moveToFirst() && (columnIndex = cursor.getColumnIndex("_data")) >= 0 && columnIndex < cursor.getColumnCount()) {
                            ret = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                } catch (Exception e2) {
                    EventLogger.logException(context, "Util/GetRealPathFromURI/Error", e2, false);
                }
            }
            if (ret == null) {
                EventLogger.logEvent(context, "Utils", "GetRealPathFromURI", uri.toString());
            }
        }
        return ret;
    }

    // Returns true when /proc/cpuinfo has no "Features" line or cannot be read.
    public static boolean hasCpuFeature(String featureName) {
        // Starts true and becomes false only once a Features line with at least two tokens is
        // found. From then on, the answer is whether featureName appears among the tokens from
        // index 2 onward, compared without regard to case. "Features : neon vfp" splits into
        // "Features", ":", "neon", "vfp", so "NEON" matches. Only the first such line counts.
        boolean hasFeature = true;
        FileReader is = null;
        BufferedReader br = null;
        try {
            is = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(is, 8192);
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                if (line.trim().startsWith("Features")) {
                    String[] features = line.trim().split("\\s+");
                    if (features.length < 2) {
                        // A Features line with fewer than two tokens is skipped, and scanning goes
                        // on to later lines.
                        continue;
                    }
                    hasFeature = false;
                    for (int i = 2; i < features.length; i++) {
                        if (features[i] != null && features[i].trim().equalsIgnoreCase(featureName)) {
                            hasFeature = true;
                            break;
                        }
                    }
                    break;
                }
            }
        } catch (Throwable t) {
            Logger.e("Utils", "checkCpuFeature:" + getStackTrace(t));
        } finally {
            // Closing br also closes the FileReader underneath it, so the second close in this
            // block has nothing left to release.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return hasFeature;
    }

    /**
     * Math.round rounds half up; an odd result then moves one step away from zero. 5.4 → 5 → 6,
     * 6.5 → 7 → 8, and -3.2 → -3 → -4, because -3 % 2 is -1 in Java. Even results pass through
     * unchanged.
     */
    public static int roundToEven(double val) {
        int i = (int) Math.round(val);
        return i + (i % 2);
    }

    /**
     * Rounds up to a multiple of 16 through integer division: 720 stays 720, while 721 gives 736
     * ((15 + 721) / 16 = 46, × 16). The cast truncates after adding 15, so 720.5 gives 735 → 720,
     * meaning a fractional excess does not force a round-up.
     */
    public static int alignTo16(double evenVal) {
        return ((int) (15.0d + evenVal)) / 16 * 16;
    }

    /**
     * Looks for the newest row at uri, by date_modified descending, whose path does not contain
     * "InShot_", does not match the Instagram folder pattern, and still exists on disk. Its path
     * and time are stored in mediaItem. Returns true only when both were stored; rows failing a
     * check are skipped with moveToNext. A null path, a missing column or a failed query lands in
     * the catch and returns false, and mediaItem may already hold a path by then.
     */
    public static boolean queryLatestMedia(Context context, Uri uri, RecentMedia mediaItem) {
        boolean z = false;
        String[] projection = new String[]{"_data", "date_modified"};
        try {
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, "date_modified desc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        int columnIndex = cursor.getColumnIndexOrThrow("_data");
                        if (columnIndex >= 0 && columnIndex < cursor.getColumnCount()) {
                            String path = cursor.getString(columnIndex);
                            // The pattern matches paths with an "/Instagram/" folder and a file
                            // name starting with VID or IMG and ending in mkv, jpg or mp4.
                            if (!path.contains("InShot_") && !path.matches("(.*)/Instagram/(VID|IMG)(.*).(mkv|jpg|mp4)")) {
                                if (FileUtils.exists(path)) {
                                    mediaItem.setPath(cursor.getString(columnIndex));
                                    columnIndex = cursor.getColumnIndexOrThrow("date_modified");
                                    if (columnIndex >= 0 && columnIndex < cursor.getColumnCount()) {
                                        long time = cursor.getLong(columnIndex);
                                        // Values far beyond the current time in seconds are treated as milliseconds.
                                        mediaItem.setDateModified(time / (System.currentTimeMillis() / 1000) > 100 ? time / 1000 : time);
                                        z = true;
                                    }
                                    // The loop stops at the first file that passes every check,
                                    // even when date_modified cannot be read; in that case the
                                    // path is set but false is returned.
                                    break;
                                }
                                cursor.moveToNext();
                            } else {
                                cursor.moveToNext();
                            }
                        } else {
                            cursor.moveToNext();
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Reads the _data column of the first row, or returns null. The result of moveToFirst is not
     * checked, so an empty result makes getString throw; that and any query failure are caught and
     * printed, leaving null. The cursor is closed afterwards whenever one was opened.
     * getAudioPathFromUri uses this copy.
     */
    private static String queryDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        String ret = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                ret = cursor.getString(cursor.getColumnIndex("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Same steps and results as queryDataColumn; getRealPathFromUri uses this copy.
     */
    private static String queryDataColumnAlt(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        String ret = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                ret = cursor.getString(cursor.getColumnIndex("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Resolves an audio URI to a path, or returns null, along the same routes as
     * getRealPathFromUri but without the Google Photos unwrap, and using the audio table for media
     * documents. The two com.google.android.apps.docs authorities return null at once; every other
     * authority is logged first. Unlike the video and image versions, a /storage that cannot be
     * listed, or an exception from an unknown authority, returns null immediately. A URI whose
     * string is empty also returns null.
     */
    public static String getAudioPathFromUri(Activity activity, Uri uri) {
        String musicPath = null;
        if (!TextUtils.isEmpty(uri.toString())) {
            if (uri.getAuthority() != null) {
                EventLogger.logEvent(activity, "Util", "AudioUriToPath", "Authority/" + uri.getAuthority());
                if ("com.google.android.apps.docs.storage".equals(uri.getAuthority())) {
                    EventLogger.logEvent(activity, "Util", "AudioUriToPath", "Source/GoogleDriver");
                    return null;
                } else if ("com.google.android.apps.docs.files".equals(uri.getAuthority())) {
                    EventLogger.logEvent(activity, "Util", "AudioUriToPath", "Source/GoogleDriverExposed");
                    return null;
                }
            }
            // File and absolute paths are decoded and returned without checking that the file
            // exists.
            if (isFileOrAbsolutePath(uri.toString())) {
                musicPath = Uri.decode(uri.getEncodedPath());
            } else if (Build.VERSION.SDK_INT >= 19 && DocumentUtils.isDocumentUri(activity, uri)) {
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    EventLogger.logEvent(activity, "Util", "AudioUriToPath", "Source/Media");
                    musicPath = queryDataColumn(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]});
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    EventLogger.logEvent(activity, "Util", "AudioUriToPath", "Source/Download");
                    try {
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue());
                        musicPath = queryDataColumn(activity, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];
                    String actualPath = split[1];
                    if ("primary".equalsIgnoreCase(type)) {
                        EventLogger.logEvent(activity, "Util", "AudioUriToPath", "Source/Externalstorage/Primary");
                        musicPath = Environment.getExternalStorageDirectory() + "/" + actualPath;
                    } else {
                        EventLogger.logEvent(activity, "Util", "AudioUriToPath", "Source/Externalstorage/Secondary");
                        File rootFolder = new File("/storage");
                        File[] files = rootFolder.listFiles();
                        if (files == null) {
                            return null;
                        }
                        int i = 0;
                        while (true) {
                            if (i >= files.length) {
                                break;
                            }
                            File file = new File(files[i].getAbsolutePath(), actualPath);
                            if (file.exists()) {
                                musicPath = files[i].getAbsolutePath() + "/" + actualPath;
                                break;
                            }
                            i++;
                        }
                    }
                } else {
                    EventLogger.logEvent(activity, "Util", "AudioUriToPath", "UnknownAuthority/" + uri.getAuthority());
                    try {
                        musicPath = DocumentsContract.getDocumentId(uri);
                    } catch (Exception e) {
                        EventLogger.logEvent(activity, "Util", "AudioUriToPath", "UnknownAuthority/Exception/" + uri.getAuthority());
                        return null;
                    }
                }
            } else {
                // Non-document content URIs go through queryDataColumn, so an empty cursor also
                // ends as null here.
                musicPath = queryDataColumn(activity, uri, null, null);
            }
            if (musicPath == null || musicPath.substring(musicPath.lastIndexOf("/") + 1) == null) {
                musicPath = null;
            }
        }
        return musicPath;
    }

    /**
     * Each directory helper returns a hidden subfolder of the save path from Preferences and calls
     * FileUtils.ensureDir on every call, before the path is returned. This one uses ".crash"; the
     * next three use ".log", ".sound" and ".cache".
     */
    public static String getCrashDir(Context context) {
        String dirPath = Preferences.getSavePath(context) + "/.crash";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * sendLogEmail looks for its attachments in this folder.
     */
    public static String getLogDir(Context context) {
        String dirPath = Preferences.getSavePath(context) + "/.log";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    public static String getSoundDir(Context context) {
        String dirPath = Preferences.getSavePath(context) + "/.sound";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    public static String getCacheDir(Context context) {
        String dirPath = Preferences.getSavePath(context) + "/.cache";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * getValues fills nine values in Matrix order, so v[0] is the x scale and v[3] the y skew; the
     * result is the length of the transformed x unit vector. For a uniform scale s with any
     * rotation these are s·cosθ and s·sinθ, giving s. E.g. scale 2 rotated 90° gives v[0] = 0 and
     * v[3] = 2, so the result is 2. The "+ 0" terms leave the sum unchanged.
     */
    public static float getMatrixScale(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.sqrt((double) ((((float) Math.pow((double) v[0], 2.0d)) + 0) + (((float) Math.pow((double) v[3], 2.0d)) + 0)));
    }

    /**
     * Posts one notification whose text is the string resId; tapping it opens clazz with the extra
     * fromNotification set to true. cancelAll runs first, so only this notification from the app
     * remains, and resId also serves as the notification id. Any exception is printed and
     * swallowed.
     */
    public static void showNotification(Context context, int resId, Class clazz) {
        try {
            Intent notificationIntent = new Intent(context, clazz);
            notificationIntent.setFlags(4194304);
            notificationIntent.putExtra("fromNotification", true);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 134217728);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.icon_notification);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setContentText(context.getString(resId));
            builder.setDefaults(1);
            builder.setOngoing(false);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            notificationManager.cancelAll();
            notificationManager.notify(resId, notification);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * True when any entry is a prefix of Build.MODEL or Build.DEVICE; e.g. the entry "ABC-1"
     * matches the model "ABC-100". An empty list gives false.
     */
    public static boolean matchesAnyDeviceList(List<String> deviceList) {
        for (String deviceName : deviceList) {
            if (matchesModelOrDevice(deviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set version of matchesAnyDeviceList, using the same prefix rule and stopping at the first
     * match.
     */
    public static boolean matchesAnyDeviceSet(Set<String> deviceSet) {
        for (String deviceName : deviceSet) {
            if (matchesModelOrDevice(deviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Array version of the same prefix test; a null array makes the for-each throw
     * NullPointerException.
     */
    public static boolean matchesAnyDeviceArray(String[] deviceArray) {
        boolean matched = false;
        for (String deviceName : deviceArray) {
            if (matchesModelOrDevice(deviceName)) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    /**
     * Unlike the prefix helpers, this requires Build.MODEL to equal an entry of
     * MaskResources.deviceModels exactly, and it ignores Build.DEVICE.
     */
    public static boolean isDeviceInList() {
        boolean inDeviceList = false;
        for (String modelName : MaskResources.deviceModels) {
            if (Build.MODEL.equals(modelName)) {
                inDeviceList = true;
                break;
            }
        }
        return inDeviceList;
    }

    private static boolean matchesModelOrDevice(String deviceName) {
        return Build.MODEL.startsWith(deviceName) || Build.DEVICE.startsWith(deviceName);
    }

    /**
     * Converts with applyDimension unit code 1 and the resource display metrics. The int cast
     * truncates toward zero, so 26.25 becomes 26.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Same conversion as dpToPx but with unit code 2 and an int input, also truncated by the cast.
     */
    public static int spToPx(Context context, int sp) {
        return (int) TypedValue.applyDimension(2, (float) sp, context.getResources().getDisplayMetrics());
    }

    public static String extractLocalPath(String originPath) {
        if (originPath.startsWith("content://com.google.android.apps.photos.contentprovider")) {
            String decodedPath = Uri.decode(originPath);
            int ret = decodedPath.lastIndexOf("content://media");
            if (ret < 0 || ret > decodedPath.length()) {
                ret = decodedPath.lastIndexOf("file:///");
            }
            if (ret >= 0 && ret < decodedPath.length()) {
                String localPath = decodedPath.substring(ret);
                // The path is only replaced when one of these suffixes can be cut off.
                String[] suffixes = {"/ACTUAL", "/NO_TRANSFORM", "/ORIGINAL"};
                int end = -1;
                for (String suffix : suffixes) {
                    int index = localPath.lastIndexOf(suffix);
                    // index > 0 skips a suffix at the very start of localPath. The first suffix in
                    // the array that occurs wins, even if another one occurs earlier in the
                    // string.
                    if (index > 0 && index < localPath.length()) {
                        end = index;
                        break;
                    }
                }
                if (end != -1) {
                    originPath = localPath.substring(0, end);
                }
                return originPath;
            }
        }
        return originPath;
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        String uriStr = uri.toString();
        return uriStr.startsWith("content://com.google.android.apps.photos.contentprovider") && Uri.decode(uriStr).lastIndexOf("/content://media") < 0;
    }

    /**
     * Upper-cases the view's current text using the locale from the resources configuration, so it
     * must run after the text has been set.
     */
    public static void setUpperCaseText(TextView view, Context context) {
        view.setText(view.getText().toString().toUpperCase(context.getResources().getConfiguration().locale));
    }

    /**
     * Walks the view tree depth-first, and only leaf TextViews and ImageViews change. Selected
     * leaves get text_font_selected_color, as text color or as color filter. Unselected TextViews
     * get the color -1, and unselected ImageViews lose their filter. Leaves of other types are
     * left alone.
     */
    private static void applySelectedColor(View view, boolean isSelected) {
        if (view instanceof ViewGroup) {
            int i = 0;
            while (i < ((ViewGroup) view).getChildCount()) {
                applySelectedColor(((ViewGroup) view).getChildAt(i), isSelected);
                i++;
            }
        } else {
            boolean doTint = isSelected;
            int selectColor = view.getResources().getColor(R.color.text_font_selected_color);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(doTint ? selectColor : -1);
            } else if (view instanceof ImageView) {
                if (doTint) {
                    ((ImageView) view).setColorFilter(selectColor);
                } else {
                    ((ImageView) view).clearColorFilter();
                }
            }
        }
    }

    /**
     * Compares by reference, so only the exact instance equal to selectedView is tinted and every
     * other view in the list is reset. A null selectedView resets them all, and a selected
     * ViewGroup tints all its leaves.
     */
    public static void selectView(List<View> views, View selectedView) {
        for (View v : views) {
            applySelectedColor(v, v == selectedView);
        }
    }

    /**
     * Captures what printStackTrace writes, causes included, as one string.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter result = new StringWriter();
        throwable.printStackTrace(new PrintWriter(result));
        return result.getBuffer().toString();
    }

    /**
     * For the three supported layout-param types, sets the left margin, keeps top and bottom, and
     * sets the right margin to 0. Params of other types are passed on unchanged. Either way they
     * are applied to parentView, which requests a new layout.
     */
    public static void setLeftMargin(View parentView, ViewGroup.LayoutParams layoutParams, int left) {
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).setMargins(left, ((FrameLayout.LayoutParams) layoutParams).topMargin, 0, ((FrameLayout.LayoutParams) layoutParams).bottomMargin);
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).setMargins(left, ((LinearLayout.LayoutParams) layoutParams).topMargin, 0, ((LinearLayout.LayoutParams) layoutParams).bottomMargin);
        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).setMargins(left, ((RelativeLayout.LayoutParams) layoutParams).topMargin, 0, ((RelativeLayout.LayoutParams) layoutParams).bottomMargin);
        }
        parentView.setLayoutParams(layoutParams);
    }

    /**
     * Metrics of the default display from WindowManager, as opposed to the resource metrics used
     * by dpToPx and spToPx.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics;
    }

    /**
     * Requires both the cloud setting and the stored "hasFacebook" flag; the flag reads false
     * until something writes it.
     */
    public static boolean isFacebookEnabled(Context context) {
        return CloudSettings.isFbAdEnabled(context) && Preferences.getPreferences(context).getBoolean("hasFacebook", false);
    }

    /**
     * Parses a comma-separated float list and strips brackets from each token: "[1.0, 0.0, 5.5]"
     * gives {1.0, 0.0, 5.5}, because Float.valueOf ignores the surrounding spaces. The array
     * length equals the token count, so it is not forced to nine. Any failure, including null
     * input or a token that cannot be parsed, returns the nine values of a 3×3 identity matrix.
     */
    public static float[] parseMatrixValues(String matrixVal) {
        try {
            String[] vals = matrixVal.split(",");
            float[] value = new float[vals.length];
            for (int i = 0; i < vals.length; i++) {
                value[i] = Float.valueOf(vals[i].replace("[", "").replace("]", "")).floatValue();
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return new float[]{1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
        }
    }

    /**
     * Unlike getAppVersionName, this also maps a null or empty versionName, and any exception, to
     * "".
     */
    public static String getSafeVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (!(versionName == null || versionName.length() <= 0 || versionName.equals(""))) {
                return versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same lookup as getAppVersionCode, but any exception gives 0 instead of propagating.
     */
    public static int getSafeVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Tries three launches in order until one returns normally. First the store's main activity is
     * opened explicitly with the market URI, then the store package with the market URI, then the
     * web URL in any handler. The first step catches only ActivityNotFoundException and the last
     * catches nothing, so other exceptions, and a failure of the final launch, reach the caller.
     */
    public static void openPlayStore(Context context, String pkgName) {
        boolean success = false;
        String uriMarketStr = "market://details?id=" + pkgName;
        String uriWebStr = "https://play.google.com/store/apps/details?id=" + pkgName;
        Intent intentStart = new Intent(Intent.ACTION_VIEW);
        intentStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentStart.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
        intentStart.setData(Uri.parse(uriMarketStr));
        try {
            context.startActivity(intentStart);
            success = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        if (!success) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.android.vending");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(uriMarketStr));
                context.startActivity(intent);
                success = true;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (!success) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriWebStr)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, dropping partial seconds, and prints
     * mm:ss below one hour and hh:mm:ss from one hour up. A duration that truncates to zero shows
     * one second. E.g. 65,400 gives "01:05", 3,725,000 gives "01:02:05" and 400 gives "00:01".
     * Hours never wrap, so 90 hours prints "90:00:00".
     */
    public static String formatDuration(long duration) {
        int totalSecond = (int) (duration / 1000);
        int hour = (totalSecond / 60) / 60;
        int minute = (totalSecond / 60) % 60;
        int second = totalSecond % 60;
        if (hour == 0 && minute == 0 && second == 0) {
            second = 1;
        }
        // The format is chosen from the raw duration, so 3,599,999 ms still prints as "59:59".
        if (duration < 3600000) {
            return String.format("%02d:%02d", new Object[]{Integer.valueOf(minute), Integer.valueOf(second)});
        }
        return String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second)});
    }

    /**
     * Returns the metadata value for key 9 as an int and releases the retriever on every path. A
     * missing or non-numeric value makes Integer.valueOf throw NumberFormatException, a subclass
     * of IllegalArgumentException, so it returns 0 just like a bad data source. Other throwables
     * are rethrown after release.
     */
    public static int getVideoDuration(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            int duration = Integer.valueOf(mmr.extractMetadata(9)).intValue();
            try {
                mmr.release();
                return duration;
            } catch (Throwable th) {
                return duration;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            try {
                mmr.release();
                return 0;
            } catch (Throwable th2) {
                return 0;
            }
        } catch (Throwable th3) {
            try {
                mmr.release();
            } catch (Throwable th4) {
            }
            throw th3;
        }
    }

    /**
     * Streams the URI's content into destPath in 4096-byte chunks, replacing any existing file,
     * and returns true after the flush. Each failure is logged with the device model and the URI,
     * sets ActivityState.errorCode and returns false. The target file may already exist by the
     * time a failure occurs. A null stream from the resolver fails on the first read and takes the
     * Throwable branch.
     */
    public static Boolean copyCloudUri(Context context, Uri uri, String destPath) {
        File destFile = new File(destPath);
        BufferedInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            InputStream cloudStream = context.getContentResolver().openInputStream(uri);
            inputStream = new BufferedInputStream(cloudStream);
            fileOutputStream = new FileOutputStream(destFile);
            outputStream = new BufferedOutputStream(fileOutputStream);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            // The flush pushes the buffered tail to the file before success is reported, so a true
            // result means every byte read has been written.
            outputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            EventLogger.logError(context, "CopyCloudUri", Build.MODEL, e.getMessage() + "_" + uri.toString());
            // The three failure kinds are told apart through errorCode, for not found, I/O and
            // any other throwable.
            ActivityState.errorCode.set(774);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            EventLogger.logError(context, "CopyCloudUri", Build.MODEL, e.getMessage() + "_" + uri.toString());
            ActivityState.errorCode.set(775);
            e.printStackTrace();
            return false;
        } catch (Throwable t) {
            EventLogger.logError(context, "CopyCloudUri", Build.MODEL, t.getMessage() + "_" + uri.toString());
            ActivityState.errorCode.set(776);
            t.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing the buffered output stream also closes fileOutputStream, so the next close
            // has nothing left to release.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a local path when getImagePath finds one. Otherwise it copies the content into the
     * cache folder as "InShot_", a timestamp with one-second resolution and ".cloud", and returns
     * that path, or null when the copy fails.
     */
    public static String getOrCopyImagePath(Context context, Uri uri) {
        String filePath = getImagePath(context, uri);
        if (filePath != null) {
            return filePath;
        }
        filePath = getCacheDir(context) + "/InShot_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".cloud";
        if (!copyCloudUri(context, uri, filePath).booleanValue()) {
            filePath = null;
        }
        return filePath;
    }

    /**
     * Same steps and results as queryDataColumn; getImagePath uses this copy.
     */
    private static String queryDataColumnCopy(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        String ret = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                ret = cursor.getString(cursor.getColumnIndex("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Image-path counterpart of getRealPathFromUri, using the images table, but in a different
     * order. The URI is unwrapped first. File and absolute paths return with no existence check,
     * and a Google Photos URI that cannot be unwrapped returns null without logging. Every other
     * result must pass FileUtils.exists, or it is logged and replaced with null, which lets
     * getOrCopyImagePath fall back to copying.
     */
    private static String getImagePath(Context context, Uri uri) {
        String imagePath = null;
        uri = Uri.parse(extractLocalPath(uri.toString()));
        if (isFileOrAbsolutePath(uri.toString())) {
            imagePath = Uri.decode(uri.getEncodedPath());
        } else if (isGooglePhotosUri(uri)) {
            imagePath = null;
        } else {
            if (Build.VERSION.SDK_INT >= 19 && DocumentUtils.isDocumentUri(context, uri)) {
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    EventLogger.logEvent(context, "Util", "imageUriToPath", "Source/Media");
                    imagePath = queryDataColumnCopy(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]});
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    EventLogger.logEvent(context, "Util", "imageUriToPath", "Source/Download");
                    try {
                        imagePath = queryDataColumnCopy(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue()), null, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];
                    String actualPath = split[1];
                    if ("primary".equalsIgnoreCase(type)) {
                        EventLogger.logEvent(context, "Util", "imageUriToPath", "Source/Externalstorage/Primary");
                        imagePath = Environment.getExternalStorageDirectory() + "/" + actualPath;
                    } else {
                        EventLogger.logEvent(context, "Util", "imageUriToPath", "Source/Externalstorage/Secondary");
                        File[] files = new File("/storage").listFiles();
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                if (new File(files[i].getAbsolutePath(), actualPath).exists()) {
                                    imagePath = files[i].getAbsolutePath() + "/" + actualPath;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    EventLogger.logEvent(context, "Util", "imageUriToPath", "UnknownAuthority/" + uri.getAuthority());
                    try {
                        imagePath = DocumentsContract.getDocumentId(uri);
                    } catch (Exception e) {
                        EventLogger.logEvent(context, "Util", "imageUriToPath", "UnknownAuthority/Exception/" + uri.getAuthority());
                    }
                }
            } else {
                try {
                    Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                    if (cursor != null) {
                        int columnIndex = -1;
                        if (cursor.moveToFirst()) {
                            columnIndex = cursor.getColumnIndex("_data");
                            if (columnIndex >= 0 && columnIndex < cursor.getColumnCount()) {
                                imagePath = cursor.getString(columnIndex);
                            }
                        }
                        cursor.close();
                    }
                } catch (Exception e2) {
                    EventLogger.logException(context, "Util/imageUriToPath/Error", e2, false);
                }
            }

            if (imagePath == null) {
                EventLogger.logEvent(context, "Utils", "imageUriToPath", uri.getPath());
            }
            // This existence check covers all the document and query branches, including the raw
            // document id used for unknown authorities.
            if (!FileUtils.exists(imagePath)) {
                EventLogger.logError(context, "FailedToConvertImageUriToPath", uri.toString(), imagePath);
                imagePath = null;
            }
        }
        return imagePath;
    }

    public static Uri fileToUri(String filePath) {
        return Uri.fromFile(new File(filePath));
    }

    /**
     * Looks up the drawable in the fixed package "com.jalralin.instashot" rather than in context's
     * own package; getIdentifier returns 0 when the name is not found.
     */
    public static int getDrawableId(Context context, String maskName) {
        return context.getResources().getIdentifier(maskName, "drawable", "com.jalralin.instashot");
    }

    /**
     * Returns the full "package:type/entry" name, or null plus a logged event when resId is
     * unknown.
     */
    public static String getResourceName(Context context, int resId) {
        String name = null;
        try {
            name = context.getResources().getResourceName(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            EventLogger.logEvent(context, "Utils", "getResourceFile", e.getMessage());
        }
        return name;
    }

    public static Uri getResourceUri(Context context, int resId) {
        Resources resource = context.getResources();
        Uri uri = null;
        try {
            uri = Uri.parse("android.resource://" + resource.getResourcePackageName(resId) + "/" + resource.getResourceTypeName(resId) + "/" + resource.getResourceEntryName(resId));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return uri;
    }

    public static String getEntryNameByIndex(Context context, int mask) {
        String entryName = "";
        // Only indexes 1 up to length − 1 are read; index 0, negative values and larger values
        // return "", as does an id the resources cannot name.
        if (mask > 0 && mask < MaskResources.maskShapeResIds.length) {
            try {
                entryName = context.getResources().getResourceEntryName(MaskResources.maskShapeResIds[mask]);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return entryName;
    }

    /**
     * Builds one comma-separated line of key:value pairs: app version, OS release, model, short
     * time-zone name, available space at the save path, stored UUID and the current milliseconds.
     */
    public static String getDebugInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("AppVer:" + getAppVersionName(context)).append(",");
        builder.append("OS:" + Build.VERSION.RELEASE).append(",");
        builder.append("Model:" + Build.MODEL).append(",");
        builder.append("TimeZone:" + TimeZone.getDefault().getDisplayName(false, 0)).append(",");
        builder.append("Space:" + StorageUtils.getAvailableSpace(Preferences.getSavePath(context))).append(",");
        builder.append("ID:" + Preferences.getUuid(context)).append(",");
        builder.append("time:" + System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * Opens a chooser to send diagnostic text plus up to four log files. The body is the optional
     * message, five line breaks, then version and device details; the subject gets the version
     * name appended. Failed version lookups leave "unknown" and 0. When the mail package is
     * enabled, the intent is pinned to it and flagged NEW_TASK, but it is still wrapped in a
     * chooser.
     */
    public static void sendLogEmail(Activity activity, String message, String subject) {
        String versionName = "unknown";
        int versionCode = 0;
        try {
            versionName = "v" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        // A null or empty message adds nothing, so the body then starts directly with the version
        // line.
        if (!(message == null || message.equals(""))) {
            sb.append(message);
            sb.append("\n\n\n\n\n");
        }
        sb.append("inShot ");
        sb.append(versionName);
        sb.append("_" + versionCode + "\n\n");
        sb.append("Model:");
        sb.append(Build.MODEL);
        sb.append(",OS:v");
        sb.append(Build.VERSION.RELEASE);
        sb.append(",CPU:");
        sb.append(Build.CPU_ABI);
        sb.append(",ScreenSize:");
        sb.append(activity.getResources().getDisplayMetrics().widthPixels);
        sb.append("x");
        sb.append(activity.getResources().getDisplayMetrics().heightPixels);
        sb.append(",Screen density:");
        sb.append(activity.getResources().getDisplayMetrics().densityDpi);
        sb.append(",Total Internal Space:");
        sb.append(StorageUtils.getTotalInternalSpace() + "M");
        sb.append(",Total External Space:");
        sb.append(StorageUtils.getTotalExternalSpace() + "M");
        sb.append(",Free Internal Space:");
        sb.append(StorageUtils.getFreeInternalSpace() + "M");
        sb.append(",Free External Space:");
        sb.append(StorageUtils.getFreeExternalSpace() + "M");
        sb.append(",Free Space For Saving:");
        // This value is divided by 1024 twice before "M" is appended, while the StorageUtils
        // totals above are appended as returned.
        sb.append((((float) StorageUtils.getAvailableSpace(Preferences.getSavePath(activity))) / 1024.0f) / 1024.0f + "M");
        sb.append(",Total Memory:");
        sb.append(MemoryUtils.getTotalMemory());
        sb.append(",Free Memory:");
        sb.append(MemoryUtils.getFreeMemory());
        sb.append("M,");
        sb.append(TimeZone.getDefault().getDisplayName(false, 0));

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/octet-stream");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@feedback.example"});
        String fullSubject = subject + " " + versionName;
        intent.putExtra("android.intent.extra.SUBJECT", fullSubject);
        intent.putExtra("android.intent.extra.TEXT", sb.toString());
        Logger.e(activity.getClass().getSimpleName(), "BasicInfo=" + sb.toString());
        Logger.flush();
        ArrayList<Uri> logUris = new ArrayList<>();
        String logDir = getLogDir(activity);
        File logFile = new File(logDir + "/instashot0.log");
        // Each of the four fixed log names in getLogDir is attached only if that file exists; when
        // none exist, no STREAM extra is added.
        if (logFile.exists()) {
            logUris.add(Uri.fromFile(logFile));
        }
        logFile = new File(logDir + "/instashot1.log");
        if (logFile.exists()) {
            logUris.add(Uri.fromFile(logFile));
        }
        logFile = new File(logDir + "/instashotservice0.log");
        if (logFile.exists()) {
            logUris.add(Uri.fromFile(logFile));
        }
        logFile = new File(logDir + "/instashotservice1.log");
        if (logFile.exists()) {
            logUris.add(Uri.fromFile(logFile));
        }
        if (!logUris.isEmpty()) {
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", logUris);
        }
        if (isPackageEnabled(activity, "com.google.android.gm")) {
            intent.setPackage("com.google.android.gm");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(Intent.createChooser(intent, fullSubject));
    }

    /**
     * Tests clipboard access by replacing the primary clip with a test text and then putting the
     * previous clip back. The old clip is read first so it can be restored. Any throwable gives
     * false.
     */
    public static boolean canUseClipboard(Context context) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService("clipboard");
            ClipData clipData = cm.getPrimaryClip();
            ClipData newClip = ClipData.newPlainText(null, "Unkown-Test");
            if (newClip == null) {
                return false;
            }
            cm.setPrimaryClip(newClip);
            cm.setPrimaryClip(clipData);
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    private static boolean isFileOrAbsolutePath(String urlPath) {
        return urlPath != null && (urlPath.startsWith("file://") || urlPath.startsWith("/"));
    }

    /**
     * Wraps msg in a new Exception, so its stack trace points to this method, and passes it to
     * LogUploader.sendErrorLogAsync with the application context.
     */
    public static void reportException(String msg) {
        LogUploader.sendErrorLogAsync(InstashotApplication.getAppContext(), new Exception(msg), false, false);
    }

}
