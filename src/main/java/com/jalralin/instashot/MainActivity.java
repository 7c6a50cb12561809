/*
 * Hosts the home screen. It wires the buttons and the More panel to listeners, handles launches
 * from a widget or a share intent, and starts background work: a startup task, a log service, a
 * one-off GPU test and an update check. Picking or capturing media goes through
 * startActivityForResult. onActivityResult resolves the returned Uri, fixes the photo/video choice
 * with AppUtils.getMediaType, and openEditor starts the image or video editor and finishes this
 * activity. The field mediaUri is shared across these steps and kept through instance state.
 * ActivityState.pendingPick and orgFileSource let onResume replay the last pick.
 */
package com.jalralin.instashot;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appuntils.untils.Start;
import com.jalralin.billing.PurchaseManager;
import com.jalralin.dialog.BannerAdLoader;
import com.jalralin.dialog.CloudSettings;
import com.jalralin.dialog.DismissDialogClickListener;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.dialog.IntentUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.dialog.StorageUtils;
import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.VideoUtils;
import com.jalralin.instashot.common.CircleView;
import com.jalralin.instashot.common.PressDimTouchListener;
import com.jalralin.instashot.data.ActivityState;
import com.jalralin.instashot.data.EditSettings;
import com.jalralin.instashot.data.RecentMedia;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.dialog.AdDialog;
import com.jalralin.instashot.dialog.ShotAppAdFragment;
import com.jalralin.instashot.tracker.ActivityTracker;
import com.jalralin.instashot.filter.FilterRenderer;
import com.jalralin.instashot.filter.GpuTestView;
import com.jalralin.instashot.floatingview.FloatingActionContentView;
import com.jalralin.instashot.floatingview.WSMoreContentView;
import com.jalralin.instashot.floatingview.WSMoreFrameLayout;
import com.jalralin.instashot.ga.MainSelectReporter;
import com.jalralin.instashot.ga.StepReporter;
import com.jalralin.instashot.update.UpdateChecker;
import com.jalralin.instashot.service.LogService;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import videoeditor.video.star.videostars.R;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements View.OnClickListener, FloatingActionContentView.ActionListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. They
     * are final ints with constant initializers, so they count as constant expressions and can
     * serve as the switch case labels there.
     */
    private final int takePhotoRequest = 1;
    private final int selectPhotoRequest = 2;
    private final int takeVideoRequest = 3;
    private final int selectVideoRequest = 4;
    /**
     * Uri of the media being handled. createMediaFile sets it before a camera launch, and a
     * gallery result or share intent overwrites it. It is saved in onSaveInstanceState, so a
     * capture result can still find its file after the activity is recreated.
     */
    private Uri mediaUri;

    ImageView selectMoreIcon;
    WSMoreFrameLayout moreFrameLayout;
    WSMoreContentView moreContentView;
    private CircleView circleView;
    RecentMedia recentMedia;

    /**
     * Time of the last Back press that only showed the exit tip. A second press within 3000 ms of
     * it exits, and 0 means no pending press.
     */
    private long lastExitTapTime = 0;
    Handler messageHandler;
    /**
     * Timestamp and counter for the hidden pic_index tap sequence that toggles debug mode in
     * onClick.
     */
    private long lastPicTapTime = 0;
    private int picTapCount = 0;
    /**
     * Last value from VideoUtils.getHwCodecStatus. The gallery video flow continues only on 1, and
     * showVideoNotSupportedDialog chooses its texts from -1 or from -2/-3.
     */
    private int videoSupportResult = -1;

    /**
     * Set by onKeyDown from checkPromoterAd and kept across recreation under "mHasPromoterAd".
     * When true, Back exits at once instead of using the two-press tip.
     */
    private boolean hasPromoterAd = false;

    /**
     * Handler that holds the activity only through a WeakReference, so queued messages do not keep
     * a destroyed activity alive. onCreate creates it and passes it to GpuTestView.startTest, and
     * the test reports back through it.
     */
    private static final class ActivityHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public ActivityHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            Logger.e("MainActivity", "HandleMessage Activity=" + activity);
            // The activity may already have been collected by the time the message arrives, so the
            // message is dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // GPU test view finished
                case 4369:
                    // The message object must be the GpuTestView that finished. Without it there
                    // is nothing to read or remove.
                    if (msg.obj == null) {
                        return;
                    }
                    final GpuTestView gpuTestView = (GpuTestView) msg.obj;
                    String gpuModel = gpuTestView.getGpuModel();
                    Logger.e("MainActivity", "HandleMessage gpuModel=" + gpuModel);
                    // The model is stored only when it is non-empty. onCreate starts the test only
                    // while Preferences.getGpuModel returns "", so if no model is reported the
                    // test runs again on a later launch.
                    if (gpuModel != null && !gpuModel.equals("")) {
                        Preferences.getPreferences(activity).edit().putString("gpuModel", gpuModel).commit();
                        Logger.e("MainActivity", "HandleMessage set gpuModel");
                    }

                    // Removes the 1x1 test view that onCreate added to btn_layout. A failure here
                    // is only logged, because the model has already been saved.
                    LinearLayout btnLayout = (LinearLayout) activity.findViewById(R.id.btn_layout);
                    Logger.e("MainActivity", "HandleMessage btnLayout=" + btnLayout);
                    if (btnLayout != null) {
                        try {
                            btnLayout.removeView(gpuTestView);
                        } catch (Exception e) {
                            Logger.e("MainActivity", "HandleMessage removeView failed");
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Creates the empty file a camera app will write into. createTempFile places random digits
     * between the timestamped prefix and the suffix, and the suffix is ".org" followed by type, so
     * ".jpg" gives a name ending in ".org.jpg". It throws IOException if the file cannot be
     * created, and callers then skip the launch.
     */
    private File createMediaFile(String type) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "InShot_" + timeStamp + "_";
        String path = Preferences.getSavePath(this);
        // Makes sure the save folder exists before the File for it is used as the temp file's
        // parent directory.
        AppUtils.ensureSaveFolder(this);
        File file = new File(path);
        File imageFile = File.createTempFile(imageFileName, ".org" + type, file);

        // Side effect the camera flow relies on. onActivityResult reads mediaUri, not the result
        // Intent, for capture requests.
        mediaUri = Uri.fromFile(imageFile);
        Logger.e("", "createNewFile:" + mediaUri.toString());

        return imageFile;
    }

    /**
     * Tries up to three ways to open a picker, in order: the variant enabled by the
     * isUsingSumsungGalaxy preference, a plain pick intent from IntentUtils, and
     * ACTION_GET_CONTENT. returnCode becomes 1 once one of them starts, and that skips the rest.
     * Each attempt and failure is logged with "image" or "video" as the hint.
     */
    private void selectFromGallery(int requestCode) {
        ReportLogger.appendLog("Main:selectFromGallery");
        String type;
        String hint;
        int returnCode = 0;

        if (requestCode == selectPhotoRequest) {
            type = "image/*";
            hint = "image";
        } else {
            type = "video/*";
            hint = "video";
        }
        boolean usingSumsungGalaxy = Preferences.isUsingSumsungGalaxy(this);
        Logger.e("MainActivity", "usingSumsungGalaxy=" + usingSumsungGalaxy);
        // This first variant is tried only while the preference is set. If it throws, the plain
        // pick intent is tried next.
        if (usingSumsungGalaxy) {
            try {
                EventLogger.logEvent(this, "SelectFromGallery", hint, "StartSumsungGalaxy");
                Intent intent = IntentUtils.createGalleryPickIntent(this, type, usingSumsungGalaxy);
                startActivityForResult(intent, requestCode);
                returnCode = 1;
            } catch (Exception e) {
                e.printStackTrace();
                EventLogger.logEvent(this, "SelectFromGallery", hint, "StartSumsungGalaxyFailed");
            }
        }
        if (returnCode == 0) {
            try {
                EventLogger.logEvent(this, "SelectFromGallery", hint, "StartActionPick");
                Intent intent = IntentUtils.createGalleryPickIntent(this, type, false);
                startActivityForResult(intent, requestCode);
                returnCode = 1;
            } catch (Exception e) {
                e.printStackTrace();
                EventLogger.logEvent(this, "SelectFromGallery", hint, "StartActionPickFailed");
            }
        }
        if (returnCode == 0) {
            try {
                EventLogger.logEvent(this, "SelectFromGallery", hint, "StartActionGetContent");
                ReportLogger.appendLog("Main:selectFromGallery");
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(type);

                // Starts the picker only if some app can handle it. Otherwise the file source is
                // reset to None, so onResume will not try to replay this pick.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, requestCode);
                } else {
                    ActivityState.orgFileSource = ActivityState.FileSource.None;
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventLogger.logEvent(this, "SelectFromGallery", hint, "StartActionGetContentFailed");
            }
        }

        // Clears the "UseSumsungGalaxyFlag" preference after every call, whichever path was taken.
        Preferences.getPreferences(this).edit().putBoolean("UseSumsungGalaxyFlag", false).commit();
    }

    /**
     * Launches the camera for a photo. It does nothing if no app handles ACTION_IMAGE_CAPTURE or
     * if the target file cannot be created. EXTRA_OUTPUT points the camera at the file made by
     * createMediaFile, whose Uri is already in mediaUri.
     */
    private void takePhoto() {
        ReportLogger.appendLog("Main:takePhoto");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createMediaFile(".jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, takePhotoRequest);
                StepReporter.reportEvent("Camera/Photo");
            }
        }
    }

    /**
     * Video counterpart of takePhoto. It uses ACTION_VIDEO_CAPTURE, a ".mp4" target file and
     * takeVideoRequest, and also does nothing when no app or no file is available.
     */
    private void takeVideo() {
        ReportLogger.appendLog("Main:takeVideo");
        Logger.e("MainActivity", "takeVideo");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the video should go
            File videoFile = null;
            try {
                videoFile = createMediaFile(".mp4");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (videoFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // EXTRA_VIDEO_QUALITY 1 asks the capture app for high quality.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, takeVideoRequest);
                StepReporter.reportEvent("Camera/Video");
            }
        }
    }

    /**
     * Works in three stages. First it rejects a gallery result with no data. Then it cleans up
     * after a failed or cancelled result. Finally it sets the source, guesses photo or video from
     * the request code, checks that guess against the real media type, and opens the editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ReportLogger.appendLog("Main:onActivityResult:" + requestCode + ",resultCode=" + resultCode);
        // A gallery pick that reports success but returns no Intent has no Uri to open. The user
        // gets the matching open-failed toast and the device model is logged.
        if ((requestCode == selectPhotoRequest || requestCode == selectVideoRequest) && resultCode == RESULT_OK && data == null) {
            String msg = "";
            boolean isSelectPhoto = false;
            if (requestCode == selectPhotoRequest) {
                msg = "Photo: Failure delivering result";
                isSelectPhoto = true;
            } else if (requestCode == selectVideoRequest) {
                msg = "Video: Failure delivering result";
                isSelectPhoto = false;
            }
            int resId = isSelectPhoto ? R.string.open_image_failed_hint : R.string.open_video_failed_hint;
            Toast.makeText(getApplicationContext(), getResources().getString(resId), Toast.LENGTH_SHORT).show();
            EventLogger.logEvent(this, msg, "Intent data = null", Build.MODEL);
            return;
        } else if (resultCode != RESULT_OK) {
            // A cancelled capture leaves behind the empty file that createMediaFile made, so it is
            // deleted. Only camera codes do this, because a gallery Uri does not point at a file
            // this activity created.
            if (mediaUri != null && (takePhotoRequest == requestCode || takeVideoRequest == requestCode)) {
                try {
                    // delete the invalid file
                    String path = ImageUtils.getPathFromUri(this, mediaUri);
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        String source;
        boolean isPhoto;

        // Each case sets the label used for logging, an initial photo/video guess, and
        // ActivityState.orgFileSource, which onResume reads to replay a pick. Camera cases keep
        // the mediaUri set before launch, while gallery cases replace it with the returned Uri.
        switch (requestCode) {
            case takePhotoRequest: // Camera
                isPhoto = true;
                source = "TakePhoto";
                ActivityState.orgFileSource = ActivityState.FileSource.PhotoFromCamera;
                break;
            case selectPhotoRequest: // Gallery
                mediaUri = data.getData();
                isPhoto = true;
                source = "SelectPhoto";
                ActivityState.orgFileSource = ActivityState.FileSource.PhotoFromGallery;
                if (mediaUri != null) {
                    try {
                        // Grants read access on the picked Uri to the app's own package. If that
                        // throws for a photo, the Uri is passed through resolvePhotosUri, which
                        // may return null and then leads to the failure toast below.
                        grantUriPermission("com.jalralin.instashot", mediaUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                        EventLogger.logEvent(this, "MainActivity", "Photo grantUriPermission Exception", mediaUri.toString());
                        mediaUri = resolvePhotosUri(mediaUri);
                    }
                }

                break;
            case takeVideoRequest: // Camera Video
                isPhoto = false;
                source = "TakeVideo";
                ActivityState.orgFileSource = ActivityState.FileSource.VideoFromCamera;
                break;
            case selectVideoRequest: // Gallery Video
                mediaUri = data.getData();
                isPhoto = false;
                source = "SelectVideo";
                ActivityState.orgFileSource = ActivityState.FileSource.VideoFromGallery;
                if (mediaUri != null) {
                    try {
                        grantUriPermission("com.jalralin.instashot", mediaUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // For video, a failed grant is only logged and the Uri is kept unchanged.
                        EventLogger.logEvent(this, "MainActivity", "Video grantUriPermission Exception", mediaUri.toString());
                    }
                }
                break;
            default:
                isPhoto = false;
                source = "Unknown";
                break;
        }

        // The actual media type overrides the guess: 0 means photo and 1 means video, and any
        // other value keeps the guess. For example, a video returned from the photo picker gives
        // 1, so reportSelectPhotoForVideo is logged and the video editor opens.
        int type = AppUtils.getMediaType(this, mediaUri);
        if (type == 0) {
            if (!isPhoto) {
                MainSelectReporter.reportSelectVideoForPhoto(); //Main//You choose video file, but the file is photo actually
            }
            isPhoto = true;
        } else if (type == 1) {
            if (isPhoto) {
                MainSelectReporter.reportSelectPhotoForVideo(); //Main//You select photo in the photo moudle, but the file is video actually
            }
            isPhoto = false;
        }

        Logger.e("MainActivity", "onActivityResult source=" + source);
        if (mediaUri != null) {
            // Camera results get a toast showing the save path, and a media-scanner broadcast so
            // the new file appears in other apps. Gallery results skip this because the file
            // already exists there.
            if (takePhotoRequest == requestCode || takeVideoRequest == requestCode) {
                int id = isPhoto ? R.string.save_success_hint : R.string.save_success_hint;
                AppUtils.showToast(this, getString(id) + Preferences.getSavePath(this));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri));
            }
            // openEditor finishes this activity, and the super call still runs afterwards.
            openEditor(mediaUri, source, isPhoto);
            Logger.e("", "GlobalData.orgFileSource=" + ActivityState.orgFileSource);
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // Reached when the Uri is null, for example when a gallery result carried no Uri or
            // resolvePhotosUri returned null.
            int resId = isPhoto ? R.string.open_image_failed_hint : R.string.open_video_failed_hint;
            Toast.makeText(getApplicationContext(), getResources().getString(resId), Toast.LENGTH_SHORT).show();
            EventLogger.logEvent(this, source, "UriIsNull", Build.MODEL);
        }
    }

    /**
     * Rewrites only Uris that start with the given content-provider prefix, and returns every
     * other Uri unchanged. For a matching Uri it returns null when AppUtils.isGooglePhotosUri
     * accepts it, and otherwise a Uri parsed from AppUtils.extractLocalPath. Callers must handle
     * the null.
     */
    private static Uri resolvePhotosUri(final Uri uri) {
        Uri localUri = uri;
        if (uri.toString().startsWith("content://com.google.android.apps.photos.contentprovider"))
        {
            if (!AppUtils.isGooglePhotosUri(uri))
                localUri = Uri.parse(AppUtils.extractLocalPath(uri.toString()));
            else
                localUri = null;
        }
        return localUri;
    }

    /**
     * Initialization
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("MainActivity", "onCreate");

        // Becomes true only when inflating the layout throws. In that case a banner ad is loaded
        // and all of the setup below is skipped.
        boolean showFullbanner = false;

        try {
            setContentView(R.layout.activity_main);
        } catch (Exception e) {
            e.printStackTrace();
            ReportLogger.reportException(this, "fillInBannerAd", e, false);
            new BannerAdLoader(this).load();
            showFullbanner = true;
        }
        if (!showFullbanner) {
            // Created on the main thread before the GPU test below is handed this handler.
            messageHandler = new ActivityHandler(this);

            //initial variable
            View btnSelectVideo = findViewById(R.id.btn_select_video);
            View btnSelectPhoto = findViewById(R.id.btn_select_photo);
            View btnSelectMore = findViewById(R.id.btn_select_more);
            View btnMenu = findViewById(R.id.btn_menu);
            View shot_ad_btn = findViewById(R.id.shot_ad_btn);
            selectMoreIcon = (ImageView) findViewById(R.id.circle_btn_icon_select_more);
            moreFrameLayout = (WSMoreFrameLayout) findViewById(R.id.ws_more_frame_layout);
            moreContentView = (WSMoreContentView) moreFrameLayout.getContentView();
            moreContentView.setActionListener(this);
            circleView = moreContentView.getCircleView();

            // Registers MoreLayoutListener to be called on each global layout of the More panel.
            moreFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new MoreLayoutListener(this));

            recentMedia = new RecentMedia();

            // set click listener for menu
            View menuTouchBtn = findViewById(R.id.btn_menu);
            View removeadsBtn = findViewById(R.id.removeads_btn);
            PurchaseManager.getInstance(this);
            removeadsBtn.setOnClickListener(new RemoveAdsClickListener(this));
            // One PressDimTouchListener instance is shared by the menu button, the More items and
            // the select buttons below.
            PressDimTouchListener tl = new PressDimTouchListener();
            shot_ad_btn.setOnClickListener(this);
            btnSelectVideo.setOnClickListener(this);
            btnSelectPhoto.setOnClickListener(this);
            btnSelectMore.setOnClickListener(this);
            btnMenu.setOnClickListener(this);
            menuTouchBtn.setOnClickListener(this);
            menuTouchBtn.setOnTouchListener(new PressDimTouchListener());

            ImageView iv = (ImageView) findViewById(R.id.pic_index);
            iv.setOnClickListener(this);

            //Set touch listener
            menuTouchBtn.setOnTouchListener(tl);
            moreContentView.setItemTouchListener(tl);
            btnSelectMore.setOnTouchListener(tl);
            btnSelectVideo.setOnTouchListener(tl);
            btnSelectPhoto.setOnTouchListener(tl);

            // The log service is allowed only on a fresh start, not on recreation. Widget and
            // share launches clear it again below, and onResume sets it again.
            logServiceEnabled = (savedInstanceState == null);
            Logger.e("", "fromShare=" + getIntent().getBooleanExtra("FromShare", false));

            String fromWidget = null;
            // Widget requests are handled only on a fresh creation, so recreating the activity,
            // for example on rotation, does not open the camera a second time.
            if (getIntent() != null && savedInstanceState == null) {
                fromWidget = getIntent().getStringExtra("WidgetProvider");
                if (fromWidget != null) {
                    logServiceEnabled = false;
                    if (fromWidget.equalsIgnoreCase("photo")) {
                        if (!StorageUtils.isExternalStorageMounted()) {
                            AppUtils.showToast(this,
                                    getString(R.string.sd_card_not_mounted_hint));
                            // Returning here ends onCreate, so the share handling, background
                            // tasks and update check below do not run for this launch.
                            return;
                        }
                        EventLogger.logEvent(this, "Main", "Widget", "TakePhoto");
                        takePhoto();
                    } else if (fromWidget.equalsIgnoreCase("video")) {
                        if (!StorageUtils.isExternalStorageMounted()) {
                            AppUtils.showToast(this,
                                    getString(R.string.sd_card_not_mounted_hint));
                            return;
                        }
                        EventLogger.logEvent(this, "Main", "Widget", "TakeVideo");
                        takeVideo();
                    }
                    checkUnfinishedSaveTask(true);
                }
            }

            killVideoProcessService();

            // A launch from a share intent carries a "filePath" extra and an "isUriSupported"
            // flag.
            boolean isFromShare = (getIntent() != null && getIntent().getBooleanExtra("FromShare",
                    false));
            if (isFromShare) {
                boolean isUriSupported = getIntent().getBooleanExtra("isUriSupported", false);
                String reportMsg = getIntent().getStringExtra("reportMsg");
                String subjectMsg = getIntent().getStringExtra("subjectMsg");
                // When the shared Uri is unsupported, a log email is offered only if a report
                // message exists. onCreate then returns without the remaining setup.
                if (!isUriSupported) {
                    if (reportMsg != null && reportMsg.length() > 0) {
                        AppUtils.sendLogEmail(this, reportMsg, subjectMsg);
                    }
                    return;
                }
                logServiceEnabled = false;
                String filePath = getIntent().getStringExtra("filePath");
                mediaUri = Uri.parse(filePath);
                // The media type decides which editor opens: 0 is treated as an image, and any
                // other value as a video.
                boolean isImage = AppUtils.getMediaType(this, mediaUri) == 0;
                String source;
                try {
                    grantUriPermission("com.jalralin.instashot", mediaUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                    EventLogger.logEvent(this, "MainActivity", "grantUriPermission Exception", mediaUri.toString());

                    // Only images get the resolvePhotosUri fallback after a failed grant, and a
                    // null result aborts onCreate. Videos keep their Uri.
                    if (isImage) {
                        mediaUri = resolvePhotosUri(mediaUri);
                        if (mediaUri == null)
                            return;
                    }
                }
                Logger.e("MainActivity", "share path=" + filePath);
                source = isImage ? "SharePhoto" : "ShareVideo";
                EventLogger.logEvent(this, "MainActivity", "MainToEdit", source);
                // openEditor finishes this activity, but the rest of onCreate still runs.
                openEditor(mediaUri, source, isImage);
            }

            // Check unfinished task
            checkUnfinishedSaveTask(isFromShare || fromWidget != null);

            // Runs StartupTaskRunnable on a new background thread, so it does not block the UI.
            new Thread(new StartupTaskRunnable(this)).start();

            //Start LogService
            String fileName = Preferences.getPreferences(this).getString("Crash_Log_File", null);
            if (fileName != null) {
                Intent intent = new Intent(MainActivity.this, LogService.class);
                intent.putExtra("logFilePath", fileName);
                startService(intent);
                Preferences.getPreferences(this).edit().putString("Crash_Log_File", null).commit();
            }

            if (!ActivityState.pendingPick && logServiceEnabled) {
                startLogService();
            }

            //GPU Test
            String gpuModel = Preferences.getGpuModel(this);
            // The GPU test runs only when no model has been stored yet, FilterRenderer allows the
            // test, and neither cloud setting disables it. Its 1x1 view is added to btn_layout,
            // and ActivityHandler removes it when the result arrives.
            if (gpuModel.equals("") && FilterRenderer.canRunGpuTest(this)
                    && !CloudSettings.isGpuTestDisabled(this)
                    && !CloudSettings.isGpuFilterDisabled(this)
                    ) {
                Logger.e("MainActivity", "Start GPU Test");
                GpuTestView gpuTestView = new GpuTestView(this);
                LinearLayout btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
                LinearLayout.LayoutParams gpuLayoutParams = new LinearLayout.LayoutParams(1, 1);
                gpuTestView.setLayoutParams(gpuLayoutParams);
                gpuTestView.setVisibility(View.VISIBLE);
                btnLayout.addView(gpuTestView);

                Logger.e("MainActivity", "Start GPU Test2");
                gpuTestView.startTest(messageHandler);
            }

            // remove notification
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels every notification this app has posted.
            notificationManager.cancelAll();

            // Skipped for share launches and pending picks. The "ULC" counter is raised only while
            // it is between 1 and 5: 0 stays 0, 3 becomes 4, 5 becomes 6, and 6 stays 6.
            if (!isFromShare && !ActivityState.pendingPick) {
                Logger.e("MMMM", "debug:checkUpdate");
                UpdateChecker update = new UpdateChecker();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                Integer later_count = prefs.getInt("ULC", 0);
                Logger.e("MMMM", "debug:updateLaterCountlater_count-" + later_count);
                if (later_count > 0 && later_count < 6) {
                    later_count++;
                    Logger.e("MMMM", "debug:updateLaterCountlater_count-" + later_count);
                    prefs.edit().putInt("ULC", later_count).commit();
                }
                update.checkUpdate(this);
            }
            // Clears the pending task only on paths that reach the end of onCreate, not after an
            // early return.
            Preferences.setPendingTask(this, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu. The hardware Menu key is handled in onKeyDown
        // instead.
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // mediaUri is restored only if it is still null, so a value already set this session wins.
        // A path that cannot be parsed is ignored.
        hasPromoterAd = savedInstanceState.getBoolean("mHasPromoterAd", false);
        if (mediaUri == null) {
            String path = savedInstanceState.getString("IMAGE_PATH");
            if (path != null) {
                try {
                    mediaUri = Uri.parse(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under "IMAGE_PATH" for videos too. This lets a camera result arriving after the
        // process was recreated still find its target file.
        if (mediaUri != null)
            outState.putString("IMAGE_PATH", mediaUri.toString());
        outState.putBoolean("mHasPromoterAd", hasPromoterAd);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.e("MainActivity", "keyCode=" + keyCode);
        boolean ret = false;
        // Back is always consumed. If anything in the normal handling throws, the fallback
        // finishes every activity in the task, notifies ActivityTracker and kills the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                boolean moreVisible = moreFrameLayout.isExpanded();
                if (moreVisible) {
                    if (moreVisible)
                        moreFrameLayout.collapse();
                } else {
                    // Back behaviour: it first collapses the More panel if open. When no promoter
                    // ad is present, it asks checkPromoterAd (always false here) and then uses the
                    // two-press exit. When a promoter ad is present, it exits at once.
                    if (!moreVisible && !hasPromoterAd) {
                        hasPromoterAd = checkPromoterAd();
                    } else if (hasPromoterAd) {
                        showExitDialog(true);
                        return true;
                    }
                    if (!hasPromoterAd)
                        showExitDialog(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    ActivityCompat.finishAffinity(MainActivity.this);
                    Logger.e("MainActivity", "onKeyDown killProcess=" + Process.myPid());
                    ActivityTracker.onExit(this);
                    Process.killProcess(Process.myPid());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Opens settings, which also finishes this activity.
            openSettings();
            return true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private boolean checkPromoterAd() {
        Preferences.isDebugMode(this);
        return false;
    }

    /**
     * Exits when onlyExit is set, or when this call comes within 3000 ms of the last press that
     * showed the tip. Exiting finishes the task's activities, notifies ActivityTracker and kills
     * the process. For example, presses at t and t+2000 exit, but a press at t+3500 shows the tip
     * again and restarts the window.
     */
    public final void showExitDialog(boolean onlyExit) {
        if ((System.currentTimeMillis() - lastExitTapTime < 3000) || onlyExit) {
            try {
                Logger.e("MainActivity", "showExitDialog killProcess=" + Process.myPid());
                ActivityCompat.finishAffinity(MainActivity.this);
                ActivityTracker.onExit(this);
                Process.killProcess(Process.myPid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            lastExitTapTime = System.currentTimeMillis();
            Toast.makeText(getApplicationContext(), R.string.exit_tip, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_index:
                // Taps more than 1500 ms apart restart the count at 1. From the tenth chained tap
                // on, debug mode toggles, but only when the version name is longer than one
                // character and its last character is not a digit. With "1.2.3" nothing happens
                // and the count keeps growing.
                if (System.currentTimeMillis() - lastPicTapTime > 1500) {
                    picTapCount = 1;
                    lastPicTapTime = System.currentTimeMillis();
                } else {
                    picTapCount++;
                    lastPicTapTime = System.currentTimeMillis();
                    if (picTapCount >= 10) {
                        String versionName = AppUtils.getSafeVersionName(this);
                        if (versionName == null || versionName.length() <= 1)
                            break;
                        char c = versionName.charAt(versionName.length() - 1);
                        if (c < '0' || c > '9') {
                            picTapCount = 0;
                            lastPicTapTime = 0;
                            // debug holds the new state, the opposite of the current one. It is
                            // written back under "debugMode" after the toasts.
                            boolean debug = !Preferences.isDebugMode(this);
                            if (debug) {
                                // Turning debug on also records the current version code as the
                                // new-feature version and shows the feature dialog. Either of its
                                // views dismisses it.
                                Preferences.setNewFeatureVersion(this, AppUtils.getAppVersionCode(this));
                                try {
                                    final Dialog featureDialog = new Dialog(this, R.style.DialogStyle);
                                    featureDialog.setContentView(R.layout.new_feature_hint_dialog);
                                    featureDialog.show();
                                    final Button new_feature_btn = (Button) featureDialog.findViewById(R.id.new_feature_btn);
                                    new_feature_btn.setOnClickListener(new DismissDialogClickListener(featureDialog));

                                    View view = featureDialog.findViewById(R.id.new_feature_image_view);
                                    view.setOnClickListener(new DismissDialogClickListener(featureDialog));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Toast.makeText(this, "Turn on debug mode", Toast.LENGTH_SHORT).show();
                                Logger.setDebugEnabled(true);
                            } else {
                                Toast.makeText(this, "Turn off debug mode", Toast.LENGTH_SHORT).show();
                                Logger.setDebugEnabled(false);
                            }
                            Preferences.getPreferences(this).edit().putBoolean("debugMode", debug).commit();
                        }
                    }
                }
                break;
            case R.id.shot_ad_btn: {
                // The dialog receives messageHandler, so any messages it sends reach
                // ActivityHandler.
                Handler handler = messageHandler;
                AdDialog adDialog = null;
                if (TextUtils.equals("ShotAppAdFragment", "ShotAppAdFragment")) {
                    adDialog = new ShotAppAdFragment();
                }
                if (adDialog != null) {
                    adDialog.setHandler(handler);
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                try {
                    adDialog.show(fragmentManager, adDialog.getFragmentName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventLogger.logEvent(this, "MainActivity", "showShotAppAdDialog", "");
                break;
            }
            case R.id.btn_select_video:
                // Video picking first needs mounted external storage and a usable save folder. It
                // then needs a codec status of 1, otherwise a dialog explains why it cannot
                // continue.
                if (!StorageUtils.isExternalStorageMounted()) {
                    AppUtils.showToast(this, getString(R.string.sd_card_not_mounted_hint));
                    return;
                } else if (!AppUtils.ensureSaveFolder(this)) {
                    return;
                }

                videoSupportResult = VideoUtils.getHwCodecStatus(this);
                Logger.e("MainActivity", "isVideoSupportedTest=" + videoSupportResult);
                if (videoSupportResult != 1) {
                    showVideoNotSupportedDialog();
                    return;
                }

                EventLogger.logEvent(this, "Main", "SelectVideo", "");
                selectFromGallery(selectVideoRequest);
                break;
            case R.id.btn_select_photo:
                // Photo picking needs the same storage and folder checks as video, but no codec
                // check.
                if (!StorageUtils.isExternalStorageMounted()) {
                    AppUtils.showToast(this, getString(R.string.sd_card_not_mounted_hint));
                    return;
                } else if (!AppUtils.ensureSaveFolder(this)) {
                    return;
                }

                EventLogger.logEvent(this, "Main", "SelectPhoto", "");
                selectFromGallery(selectPhotoRequest);
                break;
            case R.id.btn_select_more:
                EventLogger.logEvent(this, "Main", "More", "");
                ReportLogger.appendLog("Main:BtnMore");
                // Expanding the panel reveals the take-video, take-photo and recent actions that
                // onActionSelected handles.
                moreFrameLayout.expand();
                break;
            case R.id.btn_menu:
                EventLogger.logEvent(this, "Main", "Menu", "");
                openSettings();
                break;
            default:
                break;
        }
    }

    @SuppressLint("StringFormatMatches")
    private void showVideoNotSupportedDialog() {
        EventLogger.logEvent(this, "VideoNotSupported", "" + videoSupportResult, Build.MODEL);
        Dialog noticeDialog = new Dialog(this);
        noticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noticeDialog.setContentView(R.layout.video_not_support_dialog);
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        noticeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        noticeDialog.show();
        TextView title = (TextView) noticeDialog.findViewById(R.id.video_not_support_title);
        String detailsFormat = getResources().getString(R.string.video_not_support_detail);
        String details = detailsFormat;
        if (videoSupportResult == -1) {
            title.setText(R.string.video_not_support_title_one);
            details = String.format(detailsFormat,
                    getResources().getString(R.string.video_not_support_reasons_one));
        } else if (videoSupportResult == -2
                || videoSupportResult == -3) {
            title.setText(R.string.video_not_support_title_two);
            details = String.format(detailsFormat,
                    getResources().getString(R.string.video_not_support_reasons_two));
        }
        TextView content = (TextView) noticeDialog.findViewById(R.id.video_not_support_tv);
        content.setText(details);

        View okBtn = noticeDialog.findViewById(R.id.video_not_support_btn_ok);
        okBtn.setOnClickListener(new DismissDialogClickListener(noticeDialog));
    }

    /**
     * Starts SettingActivity and finishes this activity even when the start fails. In that case
     * the failure is logged.
     */
    private void openSettings() {
        final Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException("MainActivity", "SettingActivity not found Exception", e);
            EventLogger.logEvent(this, getClass().getSimpleName(), "Activity not found Exception",
                    "SettingActivity");
        }
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        Start.run(this,"videostar_v4");
        // Reports this screen to StepReporter each time the activity starts.
        StepReporter.reportEvent("MainActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e("MainActivity", "onResume");

        // Either the preference or a missing or None file source cancels any replay.
        if (Preferences.isUsingSumsungGalaxy(this))
            ActivityState.pendingPick = false;
        if (ActivityState.orgFileSource == null
                || ActivityState.orgFileSource == ActivityState.FileSource.None)
            ActivityState.pendingPick = false;
        // Replays the last pick after a return, using orgFileSource. For example, PhotoFromGallery
        // reopens the photo picker. A replay also blocks the log service.
        if (ActivityState.pendingPick) {
            switch (ActivityState.orgFileSource) {
                case VideoFromCamera:
                    takeVideo();
                    break;
                case VideoFromGallery:
                    selectFromGallery(selectVideoRequest);
                    break;
                case PhotoFromCamera:
                    takePhoto();
                    break;
                case PhotoFromGallery:
                    selectFromGallery(selectPhotoRequest);
                    break;
                default:
                    break;
            }
            logServiceEnabled = false;
        } else {
            logServiceEnabled = true;
            try {
                // When there is no replay, the recent-media thumbnail in circleView is refreshed
                // on a background thread.
                new Thread(new RecentMediaUpdater(this, circleView)).start();
            } catch (Throwable e) {
                ReportLogger.appendLog("updateRecentMediaFile error");
            }
        }
        // Always cleared, so each pending pick is replayed at most once.
        ActivityState.pendingPick = false;
    }

    @Override
    public void onPause() {
        Logger.e("MainActivity", "onPause");
        super.onPause();

        // Tells ActivityTracker that this activity is no longer in the foreground.
        ActivityTracker.setActivityState(this, getClass().getSimpleName(), false);
    }

    /**
     * Handles the More panel actions: 0 takes a video, 1 takes a photo, 2 opens the most recent
     * media. Each runs only when the view's id matches the one moreContentView reports. The panel
     * collapses after any action.
     */
    @Override
    public final void onActionSelected(int actionID, View createdView) {
        if (null == moreFrameLayout || null == moreContentView) {
            return;
        }
        if (createdView.getId() == moreContentView.getActionViewId(createdView)) {
            if (actionID == 0) {
                // take video
                if (!StorageUtils.isExternalStorageMounted()) {
                    AppUtils.showToast(this, getString(R.string.sd_card_not_mounted_hint));
                } else if (AppUtils.ensureSaveFolder(this)) {
                    // Shows the not-supported dialog when the codec status is not 1. The capture
                    // is still started afterwards.
                    videoSupportResult = VideoUtils.getHwCodecStatus(this);
                    if (videoSupportResult != 1) {
                        showVideoNotSupportedDialog();
                    }
                    EventLogger.logEvent(this, "Main", "TakeVideo", "");
                    takeVideo();
                }
            } else if (actionID == 1) {
                // take photo
                if (!StorageUtils.isExternalStorageMounted()) {
                    AppUtils.showToast(this, getString(R.string.sd_card_not_mounted_hint));
                } else if (AppUtils.ensureSaveFolder(this)) {
                    EventLogger.logEvent(this, "Main", "TakePhoto", "");
                    takePhoto();
                }
            } else if (actionID == 2) {
                // open recent media
                EventLogger.logEvent(this, "Main", "Recent", "");
                if (AppUtils.ensureSaveFolder(this)) {
                    Intent intent = new Intent();
                    // getMediaType 0 opens the image editor; any other value opens the video
                    // editor. The file source is set to None so onResume will not replay a pick.
                    if (recentMedia.getPath() == null) {
                        EventLogger.logEvent(this, "Main", "Recent", "FilePath/Null");
                    } else {
                        ActivityState.orgFileSource = ActivityState.FileSource.None;
                        // The recent file's path becomes the mediaUri passed as "filePath". This
                        // activity finishes only if the editor starts.
                        mediaUri = Uri.fromFile(new File(recentMedia.getPath()));
                        intent.putExtra("filePath", mediaUri.toString());
                        intent.setClass(this, recentMedia.getMediaType() == 0 ? ImageEditActivity.class : VideoEditActivity.class);
                        String type = recentMedia.getMediaType() == 0 ? "Photo" : "Video";
                        try {
                            EventLogger.logEvent(this, "MainActivity", "MainToEdit", "Recent" + type);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            EventLogger.logEvent(this, "Recent" + "/" + type, Build.MODEL, e.getMessage());
                            Logger.e("MainActivity", "Recent" + "/" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Collapses the panel after every action, including when no branch above ran.
        if (moreFrameLayout.isExpanded()) {
            moreFrameLayout.collapse();
        }
    }

    /**
     * Passes the Uri string as "filePath", marks a new edit in EditSettings, and starts the image
     * or video editor depending on isPhoto. It then finishes this activity, and the logging after
     * finish() still runs.
     */
    private void openEditor(Uri mediaUri, String source, boolean isPhoto) {
        Intent intent = new Intent();
        intent.putExtra("filePath", mediaUri.toString());
        EditSettings.setNewEdit(this, true);
        intent.setClass(this, isPhoto ? ImageEditActivity.class : VideoEditActivity.class);
        startActivity(intent);
        finish();
        EventLogger.logEvent(this, "MainActivity", "MainToEdit", source);
        if (isPhoto)
            StepReporter.reportScreen("MainToImageEdit");
        else
            StepReporter.reportScreen("MainToVideoEdit");
    }

    /**
     * Moves `targetView` so that the point lying `offsetX`/`offsetY` inside its
     * bottom-right corner ends up on the center of `anchorView`.
     *
     * @param offsetX    horizontal offset from the target's right edge
     * @param offsetY    vertical offset from the target's bottom edge
     */
    protected static void alignToViewCenter(View anchorView, View targetView, float offsetX,
                                            float offsetY) {
        // Works in global screen coordinates. The anchor center uses integer division, so left 101
        // and right 300 give 200. For an anchor at (100,200)-(300,400), a target whose right and
        // bottom are 500 and 600, and offsets 50 and 50: the center is (200,300) and the corner is
        // (450,550), so both margins become -250.
        Rect anchorBounds = new Rect();
        Rect targetBounds = new Rect();

        anchorView.getGlobalVisibleRect(anchorBounds);
        targetView.getGlobalVisibleRect(targetBounds);

        PointF anchorCenter = new PointF((anchorBounds.left + anchorBounds.right) / 2,
                (anchorBounds.top + anchorBounds.bottom) / 2);
        PointF targetCorner = new PointF(targetBounds.right - offsetX, targetBounds.bottom - offsetY);

        // The target's layout params must be FrameLayout.LayoutParams, otherwise this cast throws.
        // The margins are replaced with the computed values, not added to the old ones.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) targetView.getLayoutParams();
        params.topMargin = (int) (anchorCenter.y - targetCorner.y);
        params.leftMargin = (int) (anchorCenter.x - targetCorner.x);
        targetView.setLayoutParams(params);
    }
}
