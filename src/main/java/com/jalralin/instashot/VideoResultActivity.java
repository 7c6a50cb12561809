/*
 * Shows the progress and outcome of a video save that VideoProcessService performs. The activity
 * starts and binds the service, sends it Message codes through serviceMessenger, and receives
 * progress, result, analytics and log messages in ResultHandler. saveResult holds -100 until an
 * outcome is known from a message or from stored preferences. handleSaveResult then does the
 * bookkeeping (reports, cleanup, save-time statistics) and ends the service session, while
 * showSaveResult switches the page between progress, success and failure. Back presses and the
 * back button bring up a cancel dialog while the save is still running.
 */
package com.jalralin.instashot;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalralin.ads.InterstitialAdControl;
import com.jalralin.dialog.DialogFactory;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.FileUtils;
import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.LogUploader;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.instashot.data.EditSettings;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.tracker.ActivityTracker;
import com.jalralin.instashot.ga.CodecErrorReporter;
import com.jalralin.instashot.ga.GAMessage;
import com.jalralin.instashot.ga.VideoSaveReporter;
import com.jalralin.instashot.service.VideoProcessService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import videoeditor.video.star.videostars.R;

public class VideoResultActivity extends ResultPageActivity {

	/**
	 * Shown at 6 dp while indeterminate and at 3 dp while showing a percentage.
	 */
	ProgressBar saveProgressBar;

	ResultHandler handler;

	/**
	 * Set by cancelSaving; the handler then ignores progress stages 0 and 1 but still shows stage
	 * 2.
	 */
	boolean isCancelling = false;

	/**
	 * Created on first use by showCancelDialog and reused after that; dismissed once the save
	 * succeeds.
	 */
	Dialog cancelSaveDialog;

	private Dialog saveFailedDialog;

	private Bundle savedState;

	/**
	 * Used by sendToService, which drops messages while this is null; unbindFromService resets it
	 * to null.
	 */
	Messenger serviceMessenger;

	/**
	 * Set as replyTo on the messages sent from onResume and unbindFromService.
	 */
	Messenger replyMessenger;

	private ServiceConnection serviceConnection = new VideoProcessServiceConnection(this);

	/**
	 * Save result reported by the service; -100 while no result is known.
	 */
	private int saveResult = -100;

	/**
	 * It is used to compute the interval of saving to report save time cost.
	 */
	long saveStartTime = 0;

	private NotificationManager notificationManager;

	/**
	 * Set as soon as binding is requested, before any connection exists; reset by
	 * unbindFromService.
	 */
	boolean isServiceBound = false;

	/**
	 * True only when there is no saved state and no fromNotification extra; it blocks the failure
	 * branch for service state -1 in the handler.
	 */
	boolean isFirstLaunch = false;

	boolean shouldFinishOnResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Opened from the notification while another task already holds the app: marks setup as
		// skipped so onStop does not unbind, then finishes below.
		if (getIntent().getBooleanExtra("fromNotification", false) && !isTaskRoot()) {
			// Set before super.onCreate so the flag is already in place when the activity finishes
			// below.
			setupSkipped = true;
		}
		if (isTaskRoot()) {
			Logger.e(VideoResultActivity.class.getSimpleName(), "task root");
		}
		Logger.e(VideoResultActivity.class.getSimpleName(),
				"VideoResultActivity::onCreate " + this + ", " + savedInstanceState);
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("fromNotification", false) && !isTaskRoot()) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();
			finish();
			Logger.e(VideoResultActivity.class.getSimpleName(), "Finish task");
			return;
		}

		savedState = savedInstanceState;

		// A recreated page or one opened from the notification may already have an outcome stored,
		// so it is loaded now.
		if (savedInstanceState != null || getIntent().getBooleanExtra("fromNotification", false)) {
			loadSaveResult();
		} else {
			isFirstLaunch = true;
		}

		saveProgressBar = (ProgressBar) findViewById(R.id.save_progressbar);

		// The Vine share button is shown only when that package is enabled on the device.
		if (AppUtils.isPackageEnabled(this, "co.vine.android")) {
			shareWithVine.setVisibility(View.VISIBLE);
		}
		shareWithYoutube.setVisibility(View.VISIBLE);
		backButton.setImageResource(R.drawable.icon_cancel);

		previewLayout.setVisibility(View.GONE);
		saveProgressBar.setVisibility(View.VISIBLE);

		saveCompleteText.setText(this.getString(R.string.video_sharing_progress_title1));

		setViewsEnabled(shareViews, false);  // Disable views while saving

		// Matches the indeterminate look of the first progress stage.
		setProgressHeight(6);

		handler = new ResultHandler(this);

		// A page opened for an already saved file shows success (1) and never binds to the service.
		if (isSaved) {
			// Because saveResult is no longer -100, onResume neither rebinds nor asks the service
			// for its state.
			saveResult = 1;
		}

		// Only a fresh launch of an unsaved file asks to finish on resume.
		shouldFinishOnResume = isFirstLaunch && !isSaved;
		if (!isSaved) {
			startAndBindService();
		}
	}

	/**
	 * Holds the activity weakly so a queued message does not keep a destroyed activity alive;
	 * messages that arrive after it is collected are dropped.
	 */
	public static final class ResultHandler extends Handler {
		public WeakReference<VideoResultActivity> activityRef;

		public ResultHandler(VideoResultActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			VideoResultActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			Logger.e(VideoResultActivity.class.getSimpleName(), "VideoResult handleMessage:" + msg.what + ", " + msg.arg1 + ", " + msg.arg2);
			switch (msg.what) {
			case 12290:
				// Update progress.
				if (activity.saveProgressBar != null) {
					// arg1 chooses the stage. Stage 1 shows arg2 as a percentage: arg2 = 42 shows
					// the title2 string followed by " 42%".
					switch (msg.arg1) {
					case 0:
						if (!activity.isCancelling) {
							activity.saveProgressBar.setIndeterminate(true);
							activity.saveCompleteText.setText(activity.getString(R.string.video_sharing_progress_title1));
							activity.setProgressHeight(6);
						}
						break;
					case 1:
						if (!activity.isCancelling) {
							activity.saveProgressBar.setIndeterminate(false);
							activity.saveProgressBar.setProgress(msg.arg2);
							activity.setProgressHeight(3);
							activity
								.saveCompleteText
								.setText(activity.getString(R.string.video_sharing_progress_title2) + " " + activity.saveProgressBar.getProgress() + "%");
						}
						break;
					case 2:
						activity.saveProgressBar.setIndeterminate(true);
						activity.setProgressHeight(6);
						activity.saveCompleteText.setText(activity.getString(R.string.video_sharing_progress_title3));
						break;
					}
				}
				break;
			case 12291:
				// Save finished.
				activity.saveResult = msg.arg1;
				activity.handleSaveResult(msg.arg1);
				activity.showSaveResult(msg.arg1);
				activity.uploadCrashLogIfPresent();
				break;
			case 12289:   // Video process service state.
				Logger.e(VideoResultActivity.class.getSimpleName(),"MSG_VIDEO_PROCESS_SERVICE_STATE isSavingResumable=" + EditSettings.isHwEncoderUsed(activity));
				// With a hardware encoder, arg1 = -1 falls through to the switch below, matches no
				// case and changes nothing.
				if (msg.arg1 == -1 && !EditSettings.isHwEncoderUsed(activity)) {
					// Only a page that was not freshly launched and has no known result treats
					// this state as a failure; it shows -1 and sets saveResult to -1.
					if (activity.saveResult == -100 && !activity.isFirstLaunch) {
						activity.saveResult = -1;
						activity.showSaveResult(msg.arg1);
						activity.checkUnfinishedSaveTask(false);
					}
				} else if (activity.saveProgressBar != null) {
					switch (msg.arg1) {
						case 0:
							if (!activity.isCancelling) {
								activity.saveProgressBar.setIndeterminate(true);
								activity.saveCompleteText.setText(activity.getString(R.string.video_sharing_progress_title1));
								activity.setProgressHeight(6);
							}
							break;
						case 1:
							if (!activity.isCancelling) {
								activity.saveProgressBar.setIndeterminate(false);
								activity.saveProgressBar.setProgress(msg.arg2);
								activity.setProgressHeight(3);
								activity
									.saveCompleteText
									.setText(activity.getString(R.string.video_sharing_progress_title2) + " " + activity.saveProgressBar.getProgress() + "%");
							}
							break;
						case 2:
							activity.saveProgressBar.setIndeterminate(true);
							activity.setProgressHeight(6);
							activity.saveCompleteText.setText(activity.getString(R.string.video_sharing_progress_title3));
							break;
					}
				}
				break;
			case 12294:
				// The bundle's class loader is set so the GAMessage Parcelable can be unmarshalled
				// from the service's bundle.
				msg.getData().setClassLoader(GAMessage.class.getClassLoader());
				GAMessage message = msg.getData().getParcelable("KEY_GA_MESSAGE");
				if (message != null) {
					message.send(activity);
				}
				break;
			case 12295:
				try {
					String text = msg.getData().getString("KEY_LOG_MESSAGE");
					if (text != null) {
						// The text is wrapped in an Exception only so it can be uploaded as an
						// error log.
						LogUploader.sendErrorLogAsync(activity, new Exception(text), false, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 12296:
				if (Preferences.isDebugMode(activity)) {
					AppUtils.showToast(activity, "Switch to software encode");
				}
				break;
			}
		}
	}

	final void cancelSaving() {
		ReportLogger.appendLog("VideoResultActivity:cancelSaving");
		// Reported before the cancel flag is set and before the service is told.
		onSaveVideoFinished(102);
		isCancelling = true;
		// From here on, progress stages 0 and 1 no longer overwrite the text.
		Message msg = Message.obtain();
		msg.what = 8194;
		sendToService(msg);
	}

	@Override
	public void onResume() {
		super.onResume();

		Logger.e(VideoResultActivity.class.getSimpleName(), "onResume pid=" + android.os.Process.myPid());

		// Load a save result that may already be stored.
		loadSaveResult();

		// If the output path is set, show the save result.
		if (resultPath != null) {
			showSaveResult(saveResult);
		}

		if (saveResult == -100) {
			// No outcome yet, so the page rebinds and sends 8195 with replyTo. If the connection
			// is not up yet, sendToService drops this message.
			startAndBindService();
			Message message = Message.obtain(null, 8195);
			message.replyTo = replyMessenger;
			sendToService(message);
		}

		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		try {
			// Clears the save notifications once the page is visible; any exception is only
			// printed.
			notificationManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		uploadCrashLogIfPresent();
	}

	/**
	 * Reads three sources in order: the in-memory value, a pending result in EditSettings, then
	 * the "saveVideoResult" preference that handleSaveResult caches. A pending result is handled
	 * and then cleared, so handleSaveResult runs once for it. For example, a pending 1 sets
	 * isVideoSaved, is handled and cleared, and later calls return 1 from memory. The cached
	 * preference is returned without being handled again.
	 */
	final int loadSaveResult() {
		if (saveResult != -100) {
			return saveResult;
		}
		saveResult = EditSettings.getSaveResult(this);
		if (saveResult != -100) {
			isVideoSaved = (saveResult > 0);
			handleSaveResult(saveResult);
			EditSettings.clearPendingSaveResult(this);
		} else {
			saveResult = Preferences.getPreferences(this).getInt("saveVideoResult", -100);
		}
		return saveResult;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onRestoreInstanceState so a recreated page keeps the enabled share state.
		outState.putBoolean("mIsVideoSaveCompleted", isVideoSaved);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isVideoSaved = savedInstanceState.getBoolean("mIsVideoSaveCompleted", false);
	}

	@Override
	protected void onStop() {
		if (!setupSkipped) {
			ReportLogger.appendLog("VideoResultActivity:onStop");
			// Unbinding does not stop the service, because startAndBindService also started it.
			unbindFromService();
		}
		super.onStop();
	}

	/**
	 * Marks a save as started or ended; checkUnfinishedSaveTask reads the mark on a later start.
	 */
	final void setSaveInProgress(boolean inProgress) {
		if (inProgress) {
			// commit writes at once, so a later start sees the mark even if the process ends right
			// after.
			Preferences.getPreferences(this).edit().putBoolean("VideoSaveTaskStarted", true).commit();
		} else {
			Preferences.getPreferences(this).edit().remove("VideoSaveTaskStarted").commit();
		}
	}

	private void setProgressHeight(int height) {

		// The bar's parent must give it LinearLayout.LayoutParams, or this cast throws.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) saveProgressBar.getLayoutParams();
		params.height = AppUtils.dpToPx(this, height);
		saveProgressBar.setLayoutParams(params);
	}

	/**
	 * Used for both a service result and a pending stored one. A positive result counts as success
	 * and a negative one as failure. 0 takes neither branch but still touches the source file and
	 * ends the service session.
	 */
	private void handleSaveResult(int result) {
		if (tempMusicPath != null) {
			FileUtils.deleteFile(tempMusicPath);
			tempMusicPath = null;
		}

		setSaveInProgress(false);
		// Cache the result so it can be read later.
		Preferences.getPreferences(this).edit().putInt("saveVideoResult", result).apply();

		if (result > 0) {  // Save successful

			// A success reported less than 500 ms after saveStartTime is logged as a suspiciously
			// short save.
			if (System.currentTimeMillis() - saveStartTime < 500) {
				EventLogger.logEvent(
						this,
						getScreenName(),
						"SaveTimeTooShort",
						"VideoDuration=" + (transcodeInfo == null ? "null" : transcodeInfo.duration));
			}

			// Save save count
			if (!Preferences.hasCountedSave(this)) {
				Preferences.setSaveCount(this, Preferences.getSaveCount(this) + 1);
			}

			if (Preferences.isDebugMode(this)) {
				setSaveInProgress(false);
				if (transcodeInfo != null) {
					AppUtils.showToast(this, "SavingTime: " + (System.currentTimeMillis() - saveStartTime) / 1000f
							+ "S, fileSize=" + FileUtils.getFileSize(transcodeInfo.dstVideoFile) / 1024f / 1024f + "M");
				}
			}

			try {
				float originSize = FileUtils.getFileSize(resultPath);
				// Expected size in bytes is bitrate times duration over 8. For example 8,000,000
				// bps for 10 s gives 10,000,000; a file off by more than 20 % is reported. Any
				// throw here, such as a null transcodeInfo, is swallowed.
				float currentSize = (transcodeInfo.bitRate + transcodeInfo.audioBitRate) * transcodeInfo.duration / 8L;
				if (Math.abs(originSize - currentSize) / currentSize > 0.2) {
					String ratio = String.format("%.1f", (currentSize - originSize) / currentSize);
					CodecErrorReporter.reportInvalidVideoSize(ratio, (long)currentSize, (long)originSize);
					LogUploader.sendErrorLogAsync(InstashotApplication.getAppContext(), new Exception("InvalidVideoSize/" + ratio), false, false);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			AppUtils.scanMediaFile(this, resultPath);

			// Builds the detail string attached to the save-time report; it stays empty without
			// transcodeInfo.
			StringBuffer sBuffer = new StringBuffer();

			long duration = -1;
			setSaveInProgress(false);

			if (getIntent() != null && transcodeInfo != null) {
				duration = transcodeInfo.duration;
				sBuffer.append("/Duraton(millisec): " + transcodeInfo.duration);
				sBuffer.append("/Codec: " + transcodeInfo.videoCodec);
				sBuffer.append("/Uri:" + transcodeInfo.orgVideoFile);
				sBuffer.append("/BitRate:" + transcodeInfo.bitRate);
				sBuffer.append("/FileSize:" + FileUtils.getFileSize(transcodeInfo.orgVideoFile) / 1024f / 1024f + "M");
				sBuffer.append(
						"/PixelsOriginal:"
								+ String.format("wh:%d*%d", transcodeInfo.scaledWidth, transcodeInfo.scaledHeight));
				sBuffer.append(
						"/Pixels:"
								+ String.format("wh:%d*%d", transcodeInfo.videoWidth, transcodeInfo.videoHeight));
				sBuffer.append("/PhoneModel:" + Build.MODEL + ":ver-sdk:"
						+ Build.VERSION.SDK_INT);
			}

			// Save time cost.
			long endTime = System.currentTimeMillis();

			// Opened with MODE_MULTI_PROCESS, so the end time is re-read from disk.
			SharedPreferences saveTimePreferences = this.getSharedPreferences("videoservice",
					Context.MODE_MULTI_PROCESS);
			long videoEndTime = saveTimePreferences.getLong("convertendtime", -1);
			// The stored end time is used only when it is later than this save's start; it is then
			// removed so a later save cannot reuse it.
			if (videoEndTime != -1 && videoEndTime > Preferences.getSaveStartTime(this)) {
				saveTimePreferences.edit().remove("convertendtime").commit();
				endTime = videoEndTime;
			}
			if (duration > 0) {
				String msg = sBuffer.toString();
				// Elapsed time divided by duration. For example, 60000 elapsed for a 20000
				// duration gives 3.0, reported as "3".
				float restime = (endTime - Preferences.getSaveStartTime(this)) * 1.0f / (1.0f * duration);
				float fsavetime = (endTime - Preferences.getSaveStartTime(this)) * 1.0f / 1000.0f / 60.0f;
				msg += "/Savetime(min):" + fsavetime;
				// Saves of 30 minutes or more go to the error log instead of the time report.
				if (fsavetime >= 30) {
					LogUploader.sendErrorLogAsync(InstashotApplication.getAppContext(),
							new Exception("SaveVideoTimeTooLong"), false, true);
				} else {
					VideoSaveReporter.reportSaveTime(EditSettings.isHwEncoderUsed(this), "" + Math.round(restime), msg);
				}
			}
			// End of save time cost.

			ReportLogger.appendLog("VideoEdit/SaveResult/Success");
			onSaveVideoFinished(100);

			if (transcodeInfo != null) {
				FileUtils.deleteFile(transcodeInfo.intermediateAudioFile);
				FileUtils.deleteFile(transcodeInfo.intermediateVideoFile);
			}
		} else if (result < 0) {
			ReportLogger.appendLog("VideoEdit/SaveResult/Failed");

			// -1 maps to the fixed reason 4864; any other code is reported as positive, so -3 is
			// reported as 3.
			if (result != -1) {
				VideoSaveReporter.reportSaveError(-result);
			} else {
				VideoSaveReporter.reportSaveFailedReason(4864);
			}
			onSaveVideoFinished(101);
			if (transcodeInfo != null) {
				FileUtils.deleteFile(transcodeInfo.intermediateAudioFile);
				FileUtils.deleteFile(transcodeInfo.intermediateVideoFile);
			}
		}

		if (transcodeInfo != null) {
			// Update the source video's modification time.
			String orgPath = transcodeInfo.orgVideoFile;
			try {
				File file = new File(orgPath);
				// A null orgVideoFile makes new File throw, and that exception is caught here.
				file.setLastModified(System.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs for every result, so the service is told, unbound and stopped once an outcome has
		// been handled.
		endServiceSession();
	}

	protected final void showSaveResult(int result) {
		// No outcome yet: the page stays in its progress state.
		if (result == -100) {
			return;
		}

		backButton.setImageResource(R.drawable.icon_back);
		if (result > 0) {  // Save successful
			saveProgressBar.setVisibility(View.GONE);
			clearNativeAdViews();
			previewLayout.setVisibility(View.VISIBLE);
			saveCompleteText.setText(getString(R.string.results_page_save_complete));
			isVideoSaved = true;
			setViewsEnabled(shareViews, true);

			if (cancelSaveDialog != null) {
				cancelSaveDialog.dismiss();
			}

			// The rating dialog's return value decides how removeNativeAd runs, and only when
			// config 1 has video enabled.
			boolean hasVideo = maybeShowRatingDialog();
			boolean enabled = InterstitialAdControl.loadConfig(this, 1).isVideoEnabled();
			if (enabled) {
				removeNativeAd(hasVideo);
			}
		} else if (result < 0) {
			saveProgressBar.setVisibility(View.GONE);
			saveCompleteText.setText(getString(R.string.video_conversion_failure));
			isVideoSaved = false;
			// saveFailed makes the back button and back key leave at once instead of asking to
			// cancel.
			saveFailed = true;
			EditSettings.setSaveFailed(this, false);
			setViewsEnabled(shareViews, false);

			// No dialog is shown on a finishing activity. The failure dialog is created once and
			// shown again only if it is hidden.
			if (!isFinishing()) {
				ReportLogger.appendLog("showSaveVideoFailedDlg");
				if (saveFailedDialog != null) {
					if (!saveFailedDialog.isShowing()) {
						saveFailedDialog.show();
					}
				} else {
					saveFailedDialog = DialogFactory.showSaveVideoFailedDialog(this, result,
							new VideoResultClickListener(this));
				}
			}
		}
	}

	@Override
	public final void uploadCrashLogIfPresent() {
		String crashLog = EditSettings.getCrashInfo(this);
		if (crashLog != null && !crashLog.equals("")) {
			// Cleared before uploading so the same log is not uploaded again on the next onResume
			// or result.
			EditSettings.clearCrashInfo(this);
			uploadCrashLog(crashLog);
			Logger.e(VideoResultActivity.class.getSimpleName(), "uploadCrashLog");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the back button is handled here, and only before a successful save; super.onClick
		// handles everything else.
		if (!isVideoSaved
				&& (v.getId() == R.id.results_page_btn_back))
			{
			EventLogger
					.logEvent(this, "VideoResultPage", "Return", "BtnBack");
			ReportLogger.appendLog("VideoResultPage:Back");
			if (saveFailed)
				navigateBack(false);
			else {
				showCancelDialog();
			}
		}
	}

	private void showCancelDialog() {
		if (cancelSaveDialog != null) {
			if (!cancelSaveDialog.isShowing()) {
				cancelSaveDialog.show();
			}
		} else {
			// Built on first use with no title and a transparent window, so the layout supplies
			// the dialog's whole look.
			cancelSaveDialog = new Dialog(VideoResultActivity.this);
			cancelSaveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			cancelSaveDialog.setContentView(R.layout.cancel_save_video_dialog);
			cancelSaveDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			cancelSaveDialog.show();

			// Both buttons get listeners that hold this activity, and their labels are set to
			// upper case.
			Button no = (Button) cancelSaveDialog.findViewById(R.id.btn_no);
			AppUtils.setUpperCaseText(no, VideoResultActivity.this);
			no.setOnClickListener(new KeepSavingClickListener(this));
			Button yes = (Button) cancelSaveDialog.findViewById(R.id.btn_yes);
			AppUtils.setUpperCaseText(yes, VideoResultActivity.this);
			yes.setOnClickListener(new CancelSavingClickListener(this));
		}
	}

	// Sends the message to the service if it is connected.
	final void sendToService(Message msg) {
		// With no messenger the message is dropped without notice; a RemoteException is printed
		// and logged.
		if (serviceMessenger != null) {
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
				Logger.e(VideoResultActivity.class.getSimpleName(), "Send msg " + msg.what + " failed");
			}
		}
	}

	/**
	 * Starts and binds the processing service. Starting it first keeps it running after
	 * unbinding. It is skipped when already bound with a messenger.
	 */
	final void startAndBindService() {
		if (!isServiceBound || serviceMessenger == null) {
			startService(new Intent(this, VideoProcessService.class));
			bindService(new Intent(this, VideoProcessService.class),
					serviceConnection, BIND_AUTO_CREATE);
			Logger.e(VideoResultActivity.class.getSimpleName(), "bindService");
			isServiceBound = true;
		}
	}

	private void unbindFromService() {
		if (isServiceBound) {
			if (serviceMessenger != null) {
				try {
					// Sends 8196 with replyTo while the messenger is still valid, then unbinds;
					// errors from either step are only printed.
					Message msg = Message.obtain(null, 8196);
					msg.replyTo = replyMessenger;
					serviceMessenger.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			try {
				unbindService(serviceConnection);
			} catch (Exception ie) {
				ie.printStackTrace();
				Logger.e(VideoResultActivity.class.getSimpleName(), "unBindService Exception:" + ie.getMessage());
			}
			Logger.e(VideoResultActivity.class.getSimpleName(), "unbindService");
			isServiceBound = false;
			serviceMessenger = null;
		}
	}

	final void endServiceSession() {
		// 8199 must go out before unbinding, because unbinding sets serviceMessenger to null and
		// sendToService would then drop it.
		Message msg = Message.obtain();
		msg.what = 8199;
		sendToService(msg);

		unbindFromService();

		killVideoProcessService();
		stopService(new Intent(this, VideoProcessService.class));
	}

	/**
	 * Null entries in the list are skipped.
	 */
	private void setViewsEnabled(List<View> viewList, boolean enabled) {
		for (View view : viewList) {
			if (view != null) {
				setViewEnabled(view, enabled);
			}
		}
	}

	/**
	 * Works recursively. ViewGroups get touchListener when enabled and none when disabled;
	 * TextViews and ImageViews are drawn at alpha 255 or 51 while keeping their RGB. For example,
	 * the color 0xFF336699 becomes 0x33336699 when disabled.
	 */
	private void setViewEnabled(View view, boolean enabled) {
		if (view instanceof ViewGroup) {
			if (enabled) {
				view.setOnTouchListener(touchListener);
			} else {
				view.setOnTouchListener(null);
			}

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				setViewEnabled(child, enabled);
			}
		}

		if (enabled) {
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				int color = textView.getCurrentTextColor();
				textView.setTextColor(
						Color.argb(255, android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color)));
			} else if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				imageView.setAlpha(255);
			}
		} else {
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				int color = textView.getCurrentTextColor();
				textView.setTextColor(
						Color.argb(51, android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color)));
			} else if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				imageView.setAlpha(51);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// While a save is running, back only shows the cancel dialog and the event is consumed.
		// After success or failure, the session ends and the page navigates back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isVideoSaved || saveFailed) {
				endServiceSession();
				navigateBack(false);
			} else {
				showCancelDialog();
				return true;
			}
		}
		// Back after a save or failure is still passed to super, so the default back action also runs.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The new-user flag is cleared only after an outcome is known.
		if (saveResult != -100) {
			clearNewUserFlag();
		}

		// Marks this screen as inactive; onDestroy sets the same state.
		ActivityTracker.setActivityState(this, getClass().getSimpleName(), false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActivityTracker.setActivityState(this, getClass().getSimpleName(), false);
	}

	@Override
	public final String getScreenName() {
		return VideoResultActivity.class.getSimpleName();
	}
}
