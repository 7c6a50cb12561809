/*
 * Shows the result page after a photo or video has been saved: it fills a preview, sizes and wires
 * a row of share buttons, and sends the saved file to other apps or back to the editor or main
 * screen. The intent extras and the stored transcode info supply the file path, MIME type,
 * duration and editor state that the click handlers and navigation later use. VideoResultActivity
 * is the only subclass the code checks for, and `instanceof` tests switch the timing, ad and
 * navigation rules between the photo and video pages. Flags such as isVideoSaved and saveFailed
 * decide which taps are accepted. hasInteracted, lastInteractionTime and the rate-dialog flag
 * decide whether an interstitial ad may appear on resume. The ad and save flags are written to the
 * instance-state bundle so that a recreated page does not repeat them.
 */
package com.jalralin.instashot;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalralin.ads.AdManager;
import com.jalralin.ads.InterstitialAdControl;
import com.jalralin.ads.RewardVideoAdManager;
import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.BannerAdLoader;
import com.jalralin.dialog.CloudSettings;
import com.jalralin.dialog.DialogFactory;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.instashot.common.PressDimTouchListener;
import com.jalralin.instashot.data.ActivityState;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.data.VideoClipProperty;
import com.jalralin.instashot.ga.CodecErrorReporter;
import com.jalralin.instashot.ga.ShareReporter;
import com.jalralin.instashot.ga.StepReporter;
import com.jalralin.instashot.tracker.ActivityTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import videoeditor.video.star.videostars.R;

public class ResultPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every share button in the order they were found. It is used only to give them a common width
     * in layoutShareViews.
     */
    protected ArrayList<View> shareViews;
    protected RelativeLayout shareWithYoutube;
    protected ImageButton homeButton;
    protected ImageView thumbnail;
    protected RelativeLayout shareWithVine;
    protected TextView saveCompleteText;

    /**
     * Optional prompt that asks the user to follow the app. It is set up only when the layout
     * contains it and the "isShowFollowME" preference is true.
     */
    protected View followMeLayout;
    protected View textShareWithOther;
    ProgressBar saveProgressBar;

    protected ImageButton backButton;
    
    /**
     * Cached result of loadTranscodeInfo. It is null until that method runs, and stays null if the
     * stored string cannot be parsed.
     */
    protected VideoClipProperty transcodeInfo;

    /**
     * Editor state taken from the intent's "savedInstanceState" extra. navigateBack changes it and
     * passes it on to the editor.
     */
    private Bundle savedState;

    protected PressDimTouchListener touchListener;

    protected ImageView previewImage;

    protected View previewLayout;

    /**
     * Set by every share or preview tap. showInterstitialAd shows nothing until this is true.
     */
    protected boolean hasInteracted = false;

    protected String resultPath;


    protected String mimeType;

    protected int duration = 0;

    /**
     * Kept at -1 here. No method in this class reads or writes it.
     */
    int pendingIndex = -1;

    protected String tempMusicPath;

    protected boolean isFullAdShown = false;

    private RelativeLayout shareWithOther;
    private RelativeLayout shotSavedBtn;
    private RelativeLayout shareWithInstagram;
    private RelativeLayout shareWithFacebook;
    private RelativeLayout shareWithMessenger;
    private RelativeLayout shareWithTwitter;
    private RelativeLayout shareWithEmail;
    private RelativeLayout shareWithWhatsapp;

    /**
     * isVideoSaved and saveFailed gate onClick on the video page. isSaved comes from the intent
     * and keeps runShowFullAd's video branch from running for a file that was already saved.
     */
    protected boolean isVideoSaved = false;
    protected boolean saveFailed = false;
    protected boolean isSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If inflating the layout throws, setupSkipped is set and onCreate returns right
            // after, so none of the views below are looked up and every view field stays null.
            int layoutId = R.layout.results_page_layout;
            // Inflation is wrapped so that a failing layout leaves the activity alive with only a
            // banner ad, instead of crashing in onCreate.
            setContentView(layoutId);
        } catch (Exception e) {
            e.printStackTrace();
            setupSkipped = true;
            new BannerAdLoader(this).load();
        }

        if (setupSkipped) {
            return;
        }

        backButton = (ImageButton)findViewById(R.id.results_page_btn_back);
        homeButton = (ImageButton)findViewById(R.id.results_page_btn_home);
        previewLayout = findViewById(R.id.results_page_preview_layout);
        thumbnail = (ImageView)findViewById(R.id.results_page_thumbnail);
        previewImage = (ImageView)findViewById(R.id.results_page_preview);
        saveCompleteText = (TextView)findViewById(R.id.results_page_save_complete);
        shareWithOther = (RelativeLayout)findViewById(R.id.share_with_other);
        shotSavedBtn = (RelativeLayout)findViewById(R.id.shot_saved_btn);
        shareWithInstagram = (RelativeLayout)findViewById(R.id.share_with_instagram);
        shareWithVine = (RelativeLayout)findViewById(R.id.share_with_vine);
        shareWithWhatsapp= (RelativeLayout)findViewById(R.id.share_with_whatsapp);
        shareWithFacebook= (RelativeLayout)findViewById(R.id.share_with_facebook);
        shareWithMessenger= (RelativeLayout)findViewById(R.id.share_with_messenger);
        shareWithYoutube= (RelativeLayout)findViewById(R.id.share_with_youtube);
        shareWithTwitter= (RelativeLayout)findViewById(R.id.share_witdh_twitter);
        shareWithEmail= (RelativeLayout)findViewById(R.id.share_with_email);


        textShareWithOther = findViewById(R.id.text_share_with_other);

        followMeLayout = findViewById(R.id.followme_layout);
        TextView txtShotSaved = (TextView)findViewById(R.id.text_shot_saved_btn);
        String str = txtShotSaved.getText().toString();
        // Capitalises only the first letter of the label and lowercases the rest. For example,
        // "SAVED" becomes "Saved". The label needs at least one character or substring throws.
        str = str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
        txtShotSaved.setText(str);

        // Only the photo page shows a progress bar and a one-second timer task in place of the
        // "save complete" text.
        if(!(this instanceof VideoResultActivity)) {
            saveCompleteText.setVisibility(View.GONE);
            saveProgressBar = (ProgressBar)findViewById(R.id.results_page_save_progressbar);
            saveProgressBar.setVisibility(View.VISIBLE);
            Timer saveTipsTimer = new Timer();
            saveTipsTimer.schedule(new ProgressTimerTask(this), 1000);
        }
        // One shared listener handles the pressed-state feedback for all ten share buttons.
        touchListener = new PressDimTouchListener();
        shareWithOther.setOnTouchListener(touchListener);
        shotSavedBtn.setOnTouchListener(touchListener);
        shareWithInstagram.setOnTouchListener(touchListener);
        shareWithVine.setOnTouchListener(touchListener);
        shareWithWhatsapp.setOnTouchListener(touchListener);
        shareWithFacebook.setOnTouchListener(touchListener);
        shareWithMessenger.setOnTouchListener(touchListener);
        shareWithYoutube.setOnTouchListener(touchListener);
        shareWithTwitter.setOnTouchListener(touchListener);
        shareWithEmail.setOnTouchListener(touchListener);
        shareViews = new ArrayList<View>();
        shareViews.addAll(Arrays.asList(shareWithOther, shotSavedBtn, shareWithInstagram, shareWithVine, shareWithWhatsapp, shareWithFacebook, shareWithMessenger, shareWithYoutube, shareWithTwitter, shareWithEmail));
        layoutShareViews(shareViews);

        Intent data = getIntent();

        // The intent is the main source of the file to share. When the path is missing, the video
        // page fills it from the stored transcode info below.
        tempMusicPath = data.getStringExtra("media temp music file path");
        resultPath = data.getStringExtra("media file path result");
        mimeType = data.getStringExtra("media file mime type");

        duration = data.getIntExtra("media file duration time", 0);
        
        // Runs only on first creation of the video page. forceReload makes sure a transcode info
        // left over from a past session is not used from the cache. The path, type and duration
        // are copied only when the intent gave no path.
        if(savedInstanceState == null && this instanceof VideoResultActivity) {
        	loadTranscodeInfo(true);
            if(transcodeInfo != null && TextUtils.isEmpty(resultPath)) {
            	resultPath = transcodeInfo.dstVideoFile;
            	mimeType = "video/mp4";
            	duration = (int)transcodeInfo.duration;
            }
        }

        isSaved = data.getBooleanExtra("media file is saved", false);

        savedState = data.getBundleExtra("savedInstanceState");

        // Every clickable view goes to onClick, which tells them apart by view id.
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        shareWithOther.setOnClickListener(this);
        shotSavedBtn.setOnClickListener(this);
        shareWithInstagram.setOnClickListener(this);
        shareWithVine.setOnClickListener(this);
        shareWithFacebook.setOnClickListener(this);
        shareWithMessenger.setOnClickListener(this);
        shareWithYoutube.setOnClickListener(this);
        shareWithTwitter.setOnClickListener(this);
        shareWithEmail.setOnClickListener(this);
        shareWithWhatsapp.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        
        // A thumbnail is loaded on a background thread only for JPEG results. Any other MIME type
        // leaves the thumbnail untouched here.
        if(TextUtils.equals(this.mimeType, "image/jpeg")) {
            loadImageThumbnail();
        }

        initAdViews();


        if (followMeLayout != null && Preferences.getPreferences(this).getBoolean("isShowFollowME", true)) {
            final View instagram = findViewById(R.id.follome_instagram_btn);
            final ImageButton instagram_logo = (ImageButton) findViewById(R.id.instagram_logo);
            final View googleplus = findViewById(R.id.follome_googleplus_btn);
            final ImageButton googleplus_logo = (ImageButton) findViewById(R.id.googleplus_logo);
            googleplus_logo.setColorFilter(Color.argb(255, 255, 255, 255));
            instagram_logo.setColorFilter(Color.argb(255, 255, 255, 255));

            final TextView instagram_text = (TextView)findViewById(R.id.instagram_text);
            final TextView googleplus_text = (TextView)findViewById(R.id.googleplus_text);
            AppUtils.setUpperCaseText(googleplus_text, getApplicationContext());
            AppUtils.setUpperCaseText(instagram_text, getApplicationContext());

            // Each follow listener gets the activity so that it can act on this page when tapped.
            findViewById(R.id.btn_cancel).setOnClickListener(new FollowMeCancelListener(this));
            instagram.setOnClickListener(new FollowInstagramListener(this));
            googleplus.setOnClickListener(new FollowGooglePlusListener(this));
            // The offset stays at one full view width horizontally and moves from 20% of the
            // view's height above its place to one full height below it, over 600 ms.
            TranslateAnimation slideDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    1f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, -0.2f,
                    Animation.RELATIVE_TO_SELF, 1f);
            slideDownAnimation.setDuration(600);
            followMeLayout.setAnimation(slideDownAnimation);
            followMeLayout.setVisibility(View.VISIBLE);
        }
        // The rate dialog flag is decided only on fresh creation, after at least 3 saves on the
        // photo page or 2 on the video page, and only if rating is not already done. After a
        // restore, onRestoreInstanceState supplies the flag instead.
        if (savedInstanceState == null) {
            if (!(this instanceof VideoResultActivity)) {
                shouldShowRateDialog = (Preferences.getRateCount(this) >= 3 && !Preferences.isRateDone(this));
            } else {
                shouldShowRateDialog = (Preferences.getRateCount(this) >= 2 && !Preferences.isRateDone(this));
            }
        }
    }

    /**
     * The ThumbnailLoader gets a reference to the activity, so the result is delivered from the
     * worker thread through that reference.
     */
    protected final void loadImageThumbnail() {
        new Thread(new ThumbnailLoader(this)).start();
    }

    /**
     * Set in onCreate or restored from the bundle. While it is true, showInterstitialAd shows
     * nothing, so the rate dialog and an interstitial do not compete.
     */
    protected boolean shouldShowRateDialog = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 8192 carries the tag the user picked from history. It is shown in the tags
        // dialog and logged as a copy-tags share for the current MIME type.
        if (resultCode == RESULT_OK && data != null && requestCode == 8192) {
            String tags = data.getStringExtra("MSG_INTENT_SELECTED_HISTORY_TAG");
            showTags(tags);
            EventLogger.logEvent(this, getScreenName(), "Share", "Instagram/copytags/" + mimeType + "/fromHistoryTags");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // On the video page nothing can be shared until isVideoSaved is set. Back is ignored
        // outright until then. Every other tap shows the "wait for transcoding" toast, unless
        // a failed save blocks all input.
        boolean isImagePage = !(this instanceof VideoResultActivity); 
        // This outer test lets everything through on the photo page or after the video is saved.
        // The inner else-if then drops every tap while saveFailed is true.
        if (isImagePage || isVideoSaved || v.getId() != R.id.results_page_btn_back) {
            if (!isImagePage && !isVideoSaved && !saveFailed) {
                String error = getString(R.string.results_page_wait_video_transcoding);
                // The toast is placed just above the "share with other" label. Half of a 25 dp
                // padding is taken from the label's on-screen Y. For example, at 3x density 25 dp
                // is 75 px, so a label at Y 1200 gives a toast at 1163.
                int[] shareWithLocation = new int[2];
                textShareWithOther.getLocationOnScreen(shareWithLocation);
                int paddingBottom = AppUtils.dpToPx(this, 25);
                AppUtils.showTopToast(this, error, shareWithLocation[1] - paddingBottom / 2);
                // If a save is still running, message 8200 is handed to the subclass's message
                // handler. The cast holds because isImagePage is false only for VideoResultActivity.
                if(Preferences.isSavingVideo(this)) {
                    Message save = Message.obtain();
                    save.what = 8200;
                    VideoResultActivity vra = (VideoResultActivity)this;
                    vra.handler.handleMessage(save);
                }
            } else if (!saveFailed) {
                switch(v.getId()) {
                    case R.id.results_page_btn_back:
                        if(!isImagePage && !isVideoSaved) {
                            return;
                        }
                        // false means a normal return, so navigateBack does not add the "isRetry"
                        // extra on the video path.
                        navigateBack(false);
                        EventLogger.logEvent(this, getScreenName(), "Return", "BtnBack");
                        ReportLogger.appendLog("ResultPage:Back");
                        break;
                    case R.id.results_page_btn_home:
                        if(!isImagePage && !isVideoSaved) {
                            return;
                        }
                        EventLogger.logEvent(this, "ImageResultPageActivity", "Home", "BtnHome");
                        ReportLogger.appendLog("ResultPage:Home");
                        returnToMainActivity(false);
                        break;
                    case R.id.results_page_preview_layout:
                        EventLogger.logEvent(this, getScreenName(),
                                "Thumbnail", "Review");
                        ReportLogger.appendLog("ResultPage:Review");
                        hasInteracted = true;
                        // Storing the time of this tap makes onResume skip the tracker update, and
                        // makes showInterstitialAd wait, when the user comes back within one
                        // second of leaving for the viewer.
                        lastInteractionTime = System.currentTimeMillis();
                        Intent intent = new Intent("android.intent.action.VIEW");
                        File file = new File(resultPath);
                        if(TextUtils.equals(mimeType, "image/jpeg")) {
                            intent.setDataAndType(Uri.fromFile(file), "image/*");
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "video/*");
                        }
                        try {
                            startActivity(Intent.createChooser(intent, null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.share_with_other:
                        EventLogger.logEvent(this, getScreenName(), "Share",
                                "Other");
                        ReportLogger.appendLog("ResultPage:Share Other");
                        hasInteracted = true;
                        lastInteractionTime = System.currentTimeMillis();
                        if (homeButton != null) homeButton.setVisibility(View.VISIBLE);
                        AppUtils.shareFile(ResultPageActivity.this, resultPath, mimeType);
                        break;
                    case R.id.shot_saved_btn:
                        EventLogger.logEvent(this, getScreenName(), "Share",
                                "SaveToDevice");
                        ReportLogger.appendLog("ResultPage:Save");
                        // This button saves nothing itself. The file is already on disk, and the
                        // toast names the save folder from preferences.
                        int[] shareWithLocation = new int[2];
                        textShareWithOther.getLocationOnScreen(shareWithLocation);
                        int paddingBottom = AppUtils.dpToPx(this, 25);
                        String toastTips = getString(R.string.save_success_hint) + " "
                                + Preferences.getSaveFolderName(ResultPageActivity.this);
                        AppUtils.showTopToast(ResultPageActivity.this, toastTips,
                                shareWithLocation[1] - paddingBottom / 2);
                        if (homeButton != null) homeButton.setVisibility(View.VISIBLE);
                        break;

                    case R.id.share_with_instagram:
                    {
                        EventLogger.logEvent(this, getScreenName(), "Share",
                                "Instagram");
                        ReportLogger.appendLog("ResultPage:Share Instagram");
                        hasInteracted = true;
                        lastInteractionTime = System.currentTimeMillis();
                        // With tag copying on and the target app installed, the tags dialog opens
                        // first and the share is left to its listener. Otherwise the file is
                        // handed to the share helper at once.
                        boolean copyTagsEnabled = Preferences.isAddTagsEnabled(this);
                        if (homeButton != null) homeButton.setVisibility(View.VISIBLE);
                        boolean hasInstagram = AppUtils.isPackageEnabled(this, "com.instagram.android");
                        
                        if (!hasInstagram) {
                            ShareReporter.reportShareInstagram(hasInstagram);
                        }
                        
                        if(copyTagsEnabled && hasInstagram) {
                            showTags(null);
                            break;
                        }
                        if (TextUtils.equals(mimeType, "video/mp4") && isVideoSaved) {
                            AppUtils.shareToInstagram(ResultPageActivity.this, resultPath, mimeType);
                        } else {
                            AppUtils.shareToInstagram(ResultPageActivity.this, resultPath, mimeType);
                        }
                        break;
                    }
                    case R.id.share_with_vine:
                        EventLogger.logEvent(this, getScreenName(), "Share",
                                "Vine");
                        ReportLogger.appendLog("ResultPage:Share Vine");
                        hasInteracted = true;
                        lastInteractionTime = System.currentTimeMillis();
                        if (homeButton != null) homeButton.setVisibility(View.VISIBLE);
                        // The target app is started only if its package is installed and enabled.
                        // If the intent cannot be resolved, an error event is logged and the page
                        // stays as it is.
                        if (AppUtils.isPackageEnabled(this, "co.vine.android")) {
                            Intent vineIntent = new Intent();
                            vineIntent.setPackage("co.vine.android");
                            try {
                                startActivity(vineIntent);
                            } catch (android.content.ActivityNotFoundException ex) {
                                EventLogger.logError(this, "ShareToVine",
                                        "Failed", "ActivityNotFoundException");
                            }
                        }
                        break;
                    case R.id.share_with_facebook:
                        EventLogger.logEvent(this, getScreenName(), "Share",
                                "Facebook");
                        ReportLogger.appendLog("ResultPage:Share Facebook");
                        hasInteracted = true;
                        lastInteractionTime = System.currentTimeMillis();
                        if (homeButton != null) homeButton.setVisibility(View.VISIBLE);
                        AppUtils.shareFileToPackage(ResultPageActivity.this, "com.facebook.katana",
                                resultPath, mimeType);
                        break;
                    case R.id.share_with_messenger:
                        EventLogger.logEvent(this, getScreenName(), "Share",
                                "Messenger");
                        ReportLogger.appendLog("ResultPage:Share Messenger");
                        hasInteracted = true;
                        lastInteractionTime = System.currentTimeMillis();
                        if (homeButton != null) homeButton.setVisibility(View.VISIBLE);
                        AppUtils.shareFileToPackage(ResultPageActivity.this, "com.facebook.orca",
                                resultPath, mimeType);
                        break;
                    case R.id.share_witdh_twitter:
                        EventLogger.logEvent(this, getScreenName(), "Share", "Twitter");
                        ReportLogger.appendLog("ResultPage:Share Twitter");
                        hasInteracted = true;
                        lastInteractionTime = System.currentTimeMillis();
                        if (homeButton != null) homeButton.setVisibility(View.VISIBLE);
                        AppUtils.shareFileToPackage(ResultPageActivity.this, "com.twitter.android", resultPath, mimeType);
                        break;
                    case R.id.share_with_youtube:
                    {
                        EventLogger.logEvent(this, getScreenName(), "Share", "YouTube");
                        ReportLogger.appendLog("ResultPage:Share YouTube");
                        // Only the video page reports extra detail. positionMode 7 is reported as
                        // "Original" and any other mode as "Square", along with the size, for
                        // example "1080X1080". Errors while reading the info are printed and do
                        // not stop the share.
                        boolean isVideoResult = this instanceof VideoResultActivity;
                        if(getIntent() != null && isVideoResult) {
                            try {
                                loadTranscodeInfo(false);
                                if (transcodeInfo != null) {
                                    ShareReporter.reportShareYouTube(transcodeInfo.positionMode
                                                    == 7 ? 
                                                    "Original" : "Square", 
                                            transcodeInfo.videoWidth + "X" + transcodeInfo.videoHeight);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        hasInteracted = true;
                        lastInteractionTime = System.currentTimeMillis();
                        if (homeButton != null) homeButton.setVisibility(View.VISIBLE);
                        AppUtils.shareFileToPackage(ResultPageActivity.this, "com.google.android.youtube", resultPath, mimeType);
                        break;
                    }
                    case R.id.share_with_email:
                    {
                        EventLogger.logEvent(this, getScreenName(), "Share", "Email");
                        ReportLogger.appendLog("ResultPage:Share Email");
            
                        hasInteracted = true;
                        lastInteractionTime = System.currentTimeMillis();
                        if (homeButton != null) {
                            homeButton.setVisibility(View.VISIBLE);
                        }
            
                        File shareFile = null;
                        String path = resultPath;
                        shareFile = new File(path);
            
                        // Unlike the other targets, this builds an ACTION_SEND intent directly.
                        // The file URI is the stream. ActivityState.isSharing is set only if an
                        // activity was started, and onResume clears it again.
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                        intent.setType("text/html");
                        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        try {
                            startActivity(intent);
                            ActivityState.isSharing = true;
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case R.id.share_with_whatsapp:
                    {
                        EventLogger.logEvent(this, getScreenName(), "Share", "Whatsapp");
                        ReportLogger.appendLog("ResultPage:Share Whatsapp");
                        hasInteracted = true;
                        lastInteractionTime = System.currentTimeMillis();
                        if (homeButton != null) {
                            homeButton.setVisibility(View.VISIBLE);
                        }
                        AppUtils.shareFileToPackage(ResultPageActivity.this, "com.whatsapp", resultPath, mimeType);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A null tags value opens the dialog without a preselected tag. onActivityResult passes the
     * tag picked from history.
     */
    private void showTags(String tags) {
        DialogFactory.showTagsDialog(this, new TagsDialogListener(this), tags);
    }

    /**
     * Time of the last share or preview tap. It starts at 0, so the first resume is always more
     * than one second later.
     */
    protected long lastInteractionTime = 0;

    @Override
    public void onResume() {
        // A resume that comes within one second of a share tap is treated as a return from the
        // share target and is not reported to the tracker.
        if(System.currentTimeMillis() - lastInteractionTime > 1000) {
            ActivityTracker.setActivityState(this, getClass().getSimpleName(), true);
        }
        super.onResume();
        Logger.log(getScreenName(), "onResume pid=" + android.os.Process.myPid());
        // Clears the share markers set when leaving for another app, before any ad logic runs.
        ActivityState.shareActivity = null;
        ActivityState.isSharing = false;
        onReservedHook();
        // Config 2 is read for the photo page and config 1 for the video page. When that page type
        // is disabled in its config, the rate-gated interstitial path is used. Otherwise the photo
        // page tries the rate dialog and then the full-screen ad.
        InterstitialAdControl configImage = InterstitialAdControl.loadConfig(this, 2);
        InterstitialAdControl configVideo = InterstitialAdControl.loadConfig(this, 1);
        if(this instanceof VideoResultActivity && !configVideo.isVideoEnabled()) {
            showInterstitialAd();
        }
        if(!(this instanceof VideoResultActivity)) {
            if(!configImage.isPhotoEnabled()) {
                showInterstitialAd();
            } else {
                boolean isRateDialogShown = maybeShowRatingDialog();
                runShowFullAd(isRateDialogShown);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        StepReporter.reportEvent(getScreenName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the photo page clears the new-user flag and marks itself inactive on pause. The
        // video page is left to its subclass.
        if(!(this instanceof VideoResultActivity)) {
            clearNewUserFlag();
        }

        if (!(this instanceof VideoResultActivity)) ActivityTracker.setActivityState(this, getClass().getSimpleName(), false);
    }

    @Override
    protected void onDestroy() {
        if (!(this instanceof VideoResultActivity)) ActivityTracker.setActivityState(this, getClass().getSimpleName(), false);
        super.onDestroy();
    }

    private void layoutShareViews(List<View> shareViews) {
        int minSpace = getResources().getDimensionPixelSize(R.dimen.results_page_share_view_magrin);
        // The usable width is the screen width less one margin. For example, with 1080 px, a 40 px
        // margin and a 120 px item, 1040/120 is 8, plus 0.5 gives 8.5, so all ten items get a
        // width of (int)(1040/8.5) = 122 px.
        int screenWidth = getResources().getDisplayMetrics().widthPixels - minSpace;
        int size = shareViews.size();
        // Number of items that fit in one row (integer division, rounded up by half an item)
        float itemCount = screenWidth / getResources().getDimensionPixelSize(R.dimen.reuslts_page_share_with_item_width)
                + 0.5f;
        // When fewer items than itemCount exist, the widths from the layout are kept unchanged.
        if (!(size < itemCount)) {
            int width = (int)(screenWidth / itemCount);
            for(View item : shareViews) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)item.getLayoutParams();
                params.width = width;
                item.setLayoutParams(params);
            }
        }
    }

    @Override
    public final void onAdStateChanged(boolean isAdMobOpen) {
 
        // videoAdLayoutShown stays true once the ad view has been added, so the view is kept after the
        // reward video stops being ready. It is saved across restores as "mIsVideoAdLayoutShown".
        boolean isVideoReady = RewardVideoAdManager.isReady(); 

        if (isVideoReady || videoAdLayoutShown) {
            // The ad view is inflated only once per activity. The layout depends on isAdMobOpen,
            // and inflation uses adContainer only for its layout params, without attaching.
            if (videoAdView == null) {
                int layoutId;
                if(isAdMobOpen) {
                    layoutId = R.layout.video_ad_admob_layout;
                } else {
                    layoutId = R.layout.video_ad_native_layout;
                }
                videoAdView = LayoutInflater.from(this).inflate(layoutId,
                        adContainer, false);
                if(videoAdView != null) {
                    View playBtn = videoAdView.findViewById(R.id.video_ad_play_btn);
                    View progressBar = videoAdView.findViewById(R.id.video_ad_progress_bar);
                    playBtn.setOnClickListener(new VideoAdPlayClickListener(this, playBtn, progressBar));
                }
            }
            if (videoAdView != null) {
                // With no wait timer pending, the play button is shown and the spinner hidden.
                // While a timer is pending, handleVideoAdPlayClick's spinner is left in place.
                if (timer == null) {
                    View playBtn = videoAdView.findViewById(R.id.video_ad_play_btn);
                    View progressBar = videoAdView.findViewById(R.id.video_ad_progress_bar);
                    if(playBtn != null && progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        playBtn.setVisibility(View.VISIBLE);
                    }
                }
                if(!(this instanceof VideoResultActivity)) {
                    View tipView = videoAdView.findViewById(R.id.video_ads_tip);
                    tipView.setVisibility(View.GONE);
                }
                // In one mode the view becomes a page of the ad pager and the adapter is notified.
                // In the other it is detached from any old parent and placed straight into
                // adContainer. In both modes a cloud setting decides whether it goes first or
                // last, and the contains or id check stops it being added twice.
                if(isAdMobOpen) {
                    if(!adViews.contains(videoAdView)) {
                        videoAdLayoutShown = true;
                        if (CloudSettings.isVideoAdAtStart(this)) {
                            adViews.add(0, videoAdView);
                        } else {
                            adViews.add(videoAdView);
                        }
                        adPagerAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (videoAdView.getParent() != null) {
                        ViewParent parent = videoAdView.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(videoAdView);
                        }
                        Logger.log("Test", "mVideoAdDisplayView.getParent()-" + parent);
                    }

                    if(adContainer.findViewById(R.id.video_ad_layout) == null) {
                        videoAdLayoutShown = true;
                        if (CloudSettings.isVideoAdAtStart(this)) {
                            adContainer.addView(videoAdView, 0);
                        } else {
                            adContainer.addView(videoAdView);
                        }
                    }
                }
            }
        }
    }

    private void showInterstitialAd() {
        // All of these must hold: no rate dialog is due this time, at least 3 saves, a share or
        // preview tap happened, more than one second has passed since that tap, and more than
        // 86400000 ms (24 hours) have passed since the last stored display. Math.abs also lets a
        // stored time in the future pass once it is more than a day away.
        boolean shouldShow = !shouldShowRateDialog && Preferences.getRateCount(this) >= 3 && hasInteracted
                && System.currentTimeMillis() - lastInteractionTime > 1000
                && Math.abs(
                        System.currentTimeMillis()
                                - Preferences
                                        .getPreferences(this)
                                        .getLong("LastInterstitialAdDisplayTime",
                                                0)) > 86400000L;
        // The display time is stored only when an ad was shown. Otherwise the next resume checks
        // again.
        if (shouldShow && AdManager.getInstance(this).showAd()) {
            long now = System.currentTimeMillis();
            Preferences.getPreferences(this).edit()
                    .putLong("LastInterstitialAdDisplayTime", now).commit();
        }
    }

    protected final void runShowFullAd(boolean isRateDialogShown) {
        
        // isFullAdShown limits this to one run per page instance, and onSaveInstanceState carries
        // it across recreation. On the video page it runs only for a result that was not already
        // saved.
        if (!isFullAdShown) {
            isFullAdShown = true;
            if (this instanceof VideoResultActivity && !isSaved) {
                // When the ad is shown, the save counter is reset to 0. When it is not, the
                // counter goes up by one, so shouldShowVideoAd and shouldShowPhotoAd can read how
                // many saves have passed without an ad.
                if (InterstitialAdControl.shouldShowVideoAd(this) && !isRateDialogShown && AdManager.getInstance(this).isAdLoaded()) {
                    Preferences.setVideoInterstitialShown(this, true);
                    Preferences.setVideoSaveCount(this, 0);
                    AdManager.getInstance(this).showAd();
                } else {
                    int adCount = Preferences.getVideoSaveCount(this);
                    Preferences.setVideoSaveCount(this, adCount+1);
                }
            } else if(!(this instanceof VideoResultActivity)) {
                if (InterstitialAdControl.shouldShowPhotoAd(this) && !isRateDialogShown && AdManager.getInstance(this).isAdLoaded()) {
                    Preferences.setPhotoInterstitialShown(this, true);
                    Preferences.setPhotoSaveCount(this, 0);
                    AdManager.getInstance(this).showAd();
                } else {
                    int adCount = Preferences.getPhotoSaveCount(this);
                    Preferences.setPhotoSaveCount(this, adCount+1);
                }
            }
        }
    
    }

    @Override
    public final void updateAdPadding() {
        // Left padding is 16 dp. Right padding is whatever is left after the ad width and that 16
        // dp, so the content area is exactly the ad width. For example, a 1080 px screen, a 600 px
        // ad and 48 px for 16 dp give a right padding of 432.
        int width = getScreenWidth();
        int width2 = getResources().getDimensionPixelSize(R.dimen.video_saving_show_ad_width);
        width -= width2;
        width -= AppUtils.dpToPx(this, 16);
        adContainer.setPadding(AppUtils.dpToPx(this, 16), 0, width, 0);
    }

    /**
     * isCanceld adds the "isRetry" extra only on the video path. On either path,
     * FLAG_ACTIVITY_CLEAR_TOP is set and this page finishes after starting the editor.
     */
    protected final void navigateBack(boolean isCanceld) {
        final Intent data = new Intent();
        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(this instanceof VideoResultActivity)) {
            data.setClass(this, ImageEditActivity.class);
            data.putExtra("savedInstanceState", savedState);
            data.putExtra("isFromResultPage", true);
            startActivity(data);
            finish();
        } else {
            // Going back to the video editor needs both the editor state and the transcode info.
            // If either is missing, it is reported with which one was null, and the user goes to
            // the main screen instead.
            loadTranscodeInfo(false);
            if (savedState != null && transcodeInfo != null) {
                data.setClass(this, VideoEditActivity.class);
                // The bundle from the intent is changed in place, so these keys are also set on
                // savedState if navigateBack runs again. Only a completed save sends the last size
                // and media parameters back to the editor.
                savedState.putBoolean("isNeed2Save", false);
                if(isVideoSaved) {
                    savedState.putInt("lastSavedVideoWidth", transcodeInfo.videoWidth);
                    savedState.putInt("lastSavedVideoHeight", transcodeInfo.videoHeight);
                    savedState.putBundle("mMediaParamInfo", transcodeInfo.toBundle());
                }
                if(isCanceld) {
                    data.putExtra("isRetry", true);
                }
                data.putExtra("savedInstanceState", savedState);
                data.putExtra("isFromResultPage", true);
                startActivity(data);
                finish();
            } else {
                CodecErrorReporter.reportLostVideoEditState(savedState == null, transcodeInfo == null);
                returnToMainActivity(false);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the photo page, the back key opens the editor before the key event is still passed to
        // super. The video page leaves the back key to super.
        if(keyCode == KeyEvent.KEYCODE_BACK && !(this instanceof VideoResultActivity)) {
            navigateBack(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four flags are restored in onRestoreInstanceState with false as the default. A
        // restored page therefore keeps its rate decision, its ad view, its save status and its
        // one-time full-screen ad.
        outState.putBoolean("mIsRateDialogShownThisTime", shouldShowRateDialog);
        outState.putBoolean("mIsVideoAdLayoutShown", videoAdLayoutShown);
        outState.putBoolean("mIsVideoSaveCompleted", isVideoSaved);
        outState.putBoolean("mIsRunShowFullAd", isFullAdShown);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        shouldShowRateDialog = savedInstanceState.getBoolean("mIsRateDialogShownThisTime", false);
        videoAdLayoutShown = savedInstanceState.getBoolean("mIsVideoAdLayoutShown", false);
        isVideoSaved = savedInstanceState.getBoolean("mIsVideoSaveCompleted", false);
        isFullAdShown = savedInstanceState.getBoolean("mIsRunShowFullAd", false);
    }
    
    /**
     * Used as the screen name for analytics events and step reports. Subclasses may return another
     * name, though the Home tap always logs this one.
     */
    public String getScreenName() {
        return "ImageResultPageActivity";
    }
    
    /**
     * Reads "VideoTransCodeInfo" from preferences only when nothing is cached or a reload is
     * forced. Otherwise the earlier result is reused.
     */
    protected final void loadTranscodeInfo(boolean forceReload) {
        if(transcodeInfo == null || forceReload) {
            transcodeInfo = VideoClipProperty.fromString(Preferences.getPreferences(this).getString("VideoTransCodeInfo", null));
        }
    }

    // Plays the reward video if it is ready, otherwise shows the progress bar and waits up to 15 seconds.
    static void handleVideoAdPlayClick(ResultPageActivity activity, View playBtn, View progressBar) {
        if (playBtn != null || progressBar != null) {
            if (RewardVideoAdManager.isReady()) {
                RewardVideoAdManager.showVideoAd();
            } else {
                Logger.log("Test", "mVideoAdTimer" + activity.timer);
                if (activity.timer == null) {
                    progressBar.setVisibility(View.VISIBLE);
                    playBtn.setVisibility(View.GONE);
                    activity.timer = new Timer();
                    activity.timer.schedule(new VideoAdTimeoutTask(activity, progressBar, playBtn), 15000L);
                }
            }
        }
    }
}
