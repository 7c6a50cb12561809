/*
 * Runs the single-photo editor: it builds an ItemEditView over the items held by the shared
 * ItemHolder and lets the user open one edit mode at a time. The open mode is kept in the integer
 * editState, where -1 means none. Each entry point calls saveEditState first, so cancelEdit can
 * roll the image item and the flip and degree fields back, while applyEdit keeps the change.
 * Loading, filtering and saving run on worker threads, and ActivityHandler finishes them on the
 * main thread when load-done, filter-done and save-done messages arrive. State travels between
 * this screen, the crop screen and the result page in a Bundle written by saveStateToBundle and
 * read by restoreStateFromBundle.
 */
package com.jalralin.instashot;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.BannerAdLoader;
import com.jalralin.dialog.BitmapCache;
import com.jalralin.dialog.CrashReporter;
import com.jalralin.dialog.DialogFactory;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.FileUtils;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.dialog.StorageUtils;
import com.jalralin.instashot.common.BaseItem;
import com.jalralin.instashot.common.ColorSelectorBar;
import com.jalralin.instashot.common.ImageItem;
import com.jalralin.instashot.common.ImageLoader;
import com.jalralin.instashot.common.ItemEditView;
import com.jalralin.instashot.common.TextItem;
import com.jalralin.instashot.data.ActivityState;
import com.jalralin.instashot.data.ItemHolder;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.edit.EditActionListener;
import com.jalralin.instashot.fragment.KeyEventHandler;
import com.jalralin.instashot.tracker.ActivityTracker;
import com.jalralin.instashot.filter.FilterProvider;
import com.jalralin.instashot.filter.ISCropFilter;
import com.jalralin.instashot.ga.StepReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import videoeditor.video.star.videostars.R;

/**
 * The activity is the listener for every child fragment and for the color bar, so those panels
 * change imageItem directly through the callback methods below, and the open mode decides which of
 * them take effect.
 */
@SuppressWarnings("deprecation")
public class ImageEditActivity extends AbstractEditActivity implements View.OnClickListener,
		BaseChildFragment.ChildFragmentListener, BlurBackgroundFragment.OnBlurModeListener,
		BlurBackgroundFragment.CustomBlurListener, FrameFragment.OnFrameChangedListener, EditorFragment.EditorListener,
		ColorSelectorBar.OnColorSelectedListener, PositionFragment.FitModeListener,
		PositionFragment.PhotoRotateZoomListener, EditActionListener, AbstractEditActivity.OnScrollChangedListener {
	/**
	 * Static nested handler holding only a WeakReference, so queued messages do not keep a
	 * finished activity reachable.
	 */
	private static final class ActivityHandler extends Handler {
		private final WeakReference<ImageEditActivity> activityRef;

		public ActivityHandler(ImageEditActivity activity) {
			this.activityRef = new WeakReference<ImageEditActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			// A message that arrives after the activity has been collected is dropped without any
			// work.
			ImageEditActivity mActivity = this.activityRef.get();
			if (mActivity == null) {
				return;
			}
			switch (msg.what) {
				case BITMAP_READY_MSG: {
					// arg1 carries the load result as 0 or non-zero, and arg2 carries an error
					// code that is only used on failure.
					boolean loadResult = msg.arg1 != 0;
					ImageEditActivity.onImageLoadFinished(mActivity, loadResult, msg.arg2);
					break;
				}
				case FILTER_PROCESSING_DONE_MSG: {
					// arg1 is the error code from the filter thread, where 0 means success. The UI
					// is rebuilt whatever the result.
					int errorCode = msg.arg1;
					EventLogger.logEvent(mActivity, "ImageEdit", "Filter", "ApplyDone/" + (int) mActivity.imageItem.getGpuFilter().getType());
					ReportLogger.appendLog("ImageEdit:Filter:ApplyDone:" + (int) mActivity.imageItem.getGpuFilter().getType());
					if (errorCode != 0) {
						DialogFactory.showOnUiThread(mActivity, true,
								mActivity.getString(R.string.apply_filter_failed_tip), errorCode);
					}
					mActivity.hideProgress();

					// Clearing this lets initItemView and the re-add below run again now that the
					// filter has finished.
					mActivity.dontLoadImage = false;
					// 0xFFFF is the id given to itemView in initItemView; the check stops it
					// from being added twice.
					if (mActivity.itemView != null && mActivity.previewLayout.findViewById(0xFFFF) == null) {
						mActivity.previewLayout.addView(mActivity.itemView);
					}
					// The toolbar and bottom fragments were removed in applyEdit's filter branch,
					// so fresh instances are shown here.
					mActivity.showFragment(new ToolbarFragment(), "ToolbarFragment", R.id.top_layout, false);
					mActivity.showFragment(new ButtonFragment(), "ButtonFragment", R.id.bottom_layout, false);
					mActivity.setEditButtonsShown(true);
					// The filter mode stays open (editState 4) until this point. applyEdit leaves
					// it open on purpose so that this branch can close it.
					mActivity.editState = -1;
					mActivity.setBottomBarEnabled(true);
					mActivity.imageItem.setChanged(true);
					// The preview filter belonged to the GPUImageView that applyEdit already
					// removed, so the reference is dropped.
					mActivity.gpuFilter = null;
					StepReporter.reportScreenOut("Filter");
					break;
				}
				case BUTTON_CANCEL_PRESSED_MSG:
					// cancelEdit acts only when the text mode (6) is open, because it returns
					// early when a specific mode is given that is not the current one.
					mActivity.cancelEdit(6);
					break;
				case BUTTON_DONE_PRESSED_MSG:
					mActivity.handleTextButton();
					break;
				case SAVING_DONE_MSG:
					// arg1 is the code from saveImage. isFromTap is true, so a failed save
					// rebuilds the editing UI that was torn down before the save thread started.
					mActivity.handleSaveResult(msg.arg1, true);
					break;
			}
		}
	}

	private static final String ACTIVITY_NAME = "ImageEditActivity";

	/**
	 * The background photo item. initItemView takes it from ItemHolder's head item or creates it
	 * and adds it there, so it is drawn and saved together with the text and emoji items.
	 */
	protected ImageItem imageItem;
	/**
	 * Source image of the edit, parsed from the filePath extra or from orgFilePath in a
	 * result-page bundle. The crop button may replace it with the intent's orgFilePath.
	 */
	Uri imageUri;
	/**
	 * Sized in onCreate from the memory class. It is cleared whenever the geometry or the filter
	 * changes and on every apply or cancel.
	 */
	BitmapCache bitmapCache;
	/**
	 * Output path chosen on each real save. It is also stored in the state bundle, so a reopened
	 * screen keeps the last path.
	 */
	private String savedImagePath;
	private String filteredImagePath;
	/**
	 * Small copy of the filter preview. showFilterPreview replaces it and onDestroy recycles it.
	 */
	Bitmap thumbnailBitmap;
	/**
	 * The flip flags are kept in the image's own axes. applyFlipAndRotation swaps them when degree
	 * is an odd quarter turn.
	 */
	private boolean isHFlip;
	private boolean isVFlip;
	/**
	 * Quarter-turn rotation, always one of 0, 90, 180 or 270, because the rotate button adds 90
	 * and reduces modulo 360.
	 */
	private int degree = 0;
	GPUImageView gpuImageView;
	private GPUImageFilter gpuFilter;
	/**
	 * Size of the filter preview view, worked out in showFilterPreview and passed to
	 * FilterProvider, so each filter is built for the view's real pixel size.
	 */
	int gpuViewWidth = 0;
	int gpuViewHeight = 0;
	/**
	 * Changed flag captured when the position or filter mode opens. cancelEdit writes it back to
	 * the image item after any cancel.
	 */
	private boolean wasChangedBeforeEdit = true;
	/**
	 * True while the item view is detached for a save or a filter. initItemView returns at once
	 * while it is set.
	 */
	boolean dontLoadImage = false;
	private boolean fromBackgroundFragment = false;
	private boolean zoomedIn = false;
	private boolean changedPosition = false;
	private boolean isFirstLoad = false;
	/**
	 * Set when the filter button starts loading. A second filter tap is refused while it is set or
	 * while mode 4 is open.
	 */
	boolean filterApplying = false;
	private boolean isSidewaysRotated = false;
	/**
	 * Boolean wrapper that is true when the screen was launched from the crop screen. initItemView
	 * clears it after using it once.
	 */
	private Boolean isFromCropPage = false;
	private boolean isFromCustomBlurBg = false;
	/**
	 * Used as a monitor: initItemView sets it and calls notifyAll inside a synchronized block,
	 * waking any thread that waits on it for the item view to be ready.
	 */
	AtomicBoolean imageLoaded = new AtomicBoolean(false);
	/**
	 * Bundle that onCreate picked to restore from: the intent's bundle when coming from the result
	 * page or the crop page, otherwise the system's saved state.
	 */
	Bundle savedInstanceBundle;
	/**
	 * URI string of a custom blur background, remembered when a blur is applied and set on the
	 * item again in initItemView if its file still exists.
	 */
	private String customBlurBgPath = "";
	/**
	 * Snapshot of the flip flags and degree taken by saveEditState. cancelEdit reads it, using the
	 * current values as defaults.
	 */
	private Bundle editStateBundle = new Bundle();

	@Override
	protected void onStart() {
		super.onStart();
		StepReporter.reportEvent(ACTIVITY_NAME);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (itemView != null) {
			// Drops the custom blur background URI once its file no longer exists, so the redraw
			// below does not use a missing file.
			if (imageItem == null || imageItem.getBlurBgUri() == null
					|| !FileUtils.exists(this.imageItem.getBlurBgUri().getPath())) {
				imageItem.setBlurBgUri(null);
			}
			itemView.invalidate();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.setActivityState(this, this.getClass().getSimpleName(), false);
	}

	@Override
	protected void onDestroy() {
		// Frees the bitmap cache, the thumbnail and the image item's resources. The position mode
		// is stored under imagePositionMode in preferences before the item is dropped.
		if (this.bitmapCache != null) {
			this.bitmapCache.clear();
		}
		bitmapCache = null;
		ImageUtils.recycleBitmap(thumbnailBitmap);
		if (this.imageItem != null) {
			imageItem.release();

			int positionMode = this.imageItem.getPositionMode();
			Preferences.getPreferences(this).edit().putInt("imagePositionMode", positionMode).commit();

			itemView = null;
		}
		// If the screen dies while text mode is open and the current text is empty or still the
		// default, the placeholder item is removed from the shared ItemHolder. ItemHolder is
		// reached through getInstance, so it is not released with this activity.
		TextItem curItem = ItemHolder.getInstance().getCurrentTextItem();
		if (curItem != null && editState == 6 &&
				(curItem.getText().equals("") || isDefaultText)) {
			ItemHolder.getInstance().removeItem(curItem);
		}

		System.gc();

		super.onDestroy();
		ActivityTracker.setActivityState(this, this.getClass().getSimpleName(), false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If inflation fails, initFailed is set, a banner ad loader is started and the rest of
			// setup is skipped.
			setContentView(R.layout.activity_edit);
		}
		catch (Exception e) {
			e.printStackTrace();
			initFailed = true;
			new BannerAdLoader(this).load();
		}
		if (initFailed) {
			return;
		}
		// The handler is created here on the main thread, so its messages are handled on the UI
		// thread.
		handler = new ActivityHandler(this);

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// One cache slot per 24 MB of the app's memory class, with a minimum of one. For example,
		// 192 gives 8, and 16 gives 0, which becomes 1.
		int cacheSize = manager.getMemoryClass() / 24;
		if (cacheSize <= 0) {
			cacheSize = 1;
		}
		bitmapCache = new BitmapCache(cacheSize);
		previewLayout = (FrameLayout)findViewById(R.id.preview_layout);
		setBannerVisibility(false);
		// Any item selection left over from an earlier screen is cleared before the views are
		// built.
		ItemHolder.getInstance().clearSelection();

		initViews();
		showFragment(new ToolbarFragment(), "ToolbarFragment", R.id.top_layout, false);
		showFragment(new ButtonFragment(), "ButtonFragment", R.id.bottom_layout, false);

		// Coming back from the result page, the intent carries the editor's own saved bundle,
		// including orgFilePath, which takes the place of the filePath extra.
		Boolean fromResult = getIntent().getBooleanExtra("isFromResultPage", false);

		if (savedInstanceState == null) {
			isFromCropPage = getIntent().getBooleanExtra("isFromCropPage", false);
			customBlurBgPath = "";
		}

		String filePath = getIntent().getStringExtra("filePath");

		if (fromResult) {
			savedInstanceBundle = getIntent().getBundleExtra("savedInstanceState");
			if (savedInstanceBundle != null) {
				filePath = savedInstanceBundle.getString("orgFilePath");
				restoreStateFromBundle(savedInstanceBundle);
			}
		}
		else {
			savedInstanceBundle = savedInstanceState;
		}

		// isFirstLoad is decided from whichever bundle the result-page check picked, before the
		// crop-page check below replaces savedInstanceBundle. It only affects which load events
		// are logged.
		isFirstLoad = savedInstanceBundle == null;
		if (isFromCropPage) {
			savedInstanceBundle = getIntent().getBundleExtra("savedInstanceState");
			if (savedInstanceBundle != null) {
				restoreStateFromBundle(savedInstanceBundle);
			}
		}
		else {
			savedInstanceBundle = savedInstanceState;
		}

		// Without a path there is nothing to edit, so the user is told and sent back to the main
		// screen.
		if (filePath == null) {
			Toast.makeText(this.getApplicationContext(), getString(R.string.open_image_failed_hint), Toast.LENGTH_SHORT).show();
			returnToMainActivity(true);
		}
		else {
			showTextEditLayout();
			imageUri = Uri.parse(filePath);
			Logger.log(ACTIVITY_NAME, "orgFileUri="+imageUri+","+filePath);
			middleLayout = (FrameLayout) findViewById(R.id.middle_layout);
			alignLineVertical = (ImageView) findViewById(R.id.img_alignline_v);
			alignLineHorizontal = (ImageView) findViewById(R.id.img_alignline_h);
			initTextInput();
			initAlignLines();
			refreshViews();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreStateFromBundle(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// Adds this screen's own fields, such as flips, degree, paths and the item bundle, after
		// the framework's state.
		super.onSaveInstanceState(state);
		saveStateToBundle(state);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed (true). Other keys return whatever the superclass returns.
		boolean retValue = true;
		// Every key is first offered to the emoji fragment, which only happens while mode 8 is
		// open.
		dispatchKeyToEmoji(keyCode);
		if ( keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does nothing while the progress overlay is showing, so a running load, filter
			// or save cannot be left halfway.
			if (progressLayout == null || !progressLayout.isShown()) {
				ReportLogger.appendLog("ImageEdit:KeyDown");
				// An open mode is cancelled first. Only with no mode open does back offer to save
				// a changed image or leave.
				if (this.editState != -1) {
					this.cancelEdit(-1);
					EventLogger.logEvent(this, "ImageEdit", "Key_back", "CancelEdit");
				}
				else {
					EventLogger.logEvent(this, "ImageEdit", "Return", "KeyBack");
					if (this.imageItem == null || this.imageItem.isChanged()) {
						showSaveDialog();
					}
					else {
						returnToMainActivity(true);
					}
				}
			}
		}
		else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	/**
	 * Maps a saveImage result code to an outcome. 0 opens the result page and closes this screen.
	 * 256, 257 and 261 show the storage-missing, low-space and out-of-memory messages. Any other
	 * code shows a generic failure and marks the image as changed again.
	 */
	private void handleSaveResult(int resultCode, boolean isFromTap) {
		hideProgress();
		switch (resultCode) {
			case 0:
				// The save counter is raised only while Preferences reports that this save has not
				// been counted yet.
				if(!Preferences.hasCountedSave(this)){
					Preferences.setSaveCount(this, Preferences.getSaveCount(this) + 1);
				}
				StepReporter.reportScreen("SaveImageSuccess");
				String filePath = savedImagePath;
				Intent chooseIntent = new Intent();
				chooseIntent.putExtra("media file path result", filePath);
				chooseIntent.putExtra("media file mime type", "image/jpeg");
				// The editor's full state, plus the source URI under orgFilePath, is handed to the
				// result page, so that onCreate's isFromResultPage branch can rebuild the same
				// edit.
				Bundle state = new Bundle();
				saveStateToBundle(state);
				state.putString("orgFilePath", imageUri.toString());
				chooseIntent.putExtra("savedInstanceState", state);
				chooseIntent.setClass(this, ResultPageActivity.class);
				isOpeningResult = true;
				startActivity(chooseIntent);
				this.finish();
				if (imageItem != null) {
					imageItem.setChanged(false);
				}
				// Asks the media scanner helper to index the new file so it appears in galleries.
				AppUtils.scanMediaFile(this, this.savedImagePath);
				break;
			case 256:
				DialogFactory.showOnUiThread(this, false, getString(R.string.sd_card_not_mounted_hint), resultCode);
				EventLogger.logError(this, ACTIVITY_NAME, "SaveResult", "SDCardNotMounted");
				break;
			case 257:
				DialogFactory.showOnUiThread(this, false, getString(R.string.sd_card_space_not_enough_hint), resultCode);
				EventLogger.logError(this, ACTIVITY_NAME, "SaveResult", "NoEnoughSpace");
				break;
			case 261:
				DialogFactory.showOnUiThread(this, true, getString(R.string.oom_tip), resultCode);
				EventLogger.logError(this, ACTIVITY_NAME, "SaveResult", "OOM");
				break;
			default:
				DialogFactory.showOnUiThread(this, true, getString(R.string.save_image_failed_hint), resultCode);

				EventLogger.logError(this, ACTIVITY_NAME, "SaveResult", "FailedForOtherReason_"+resultCode);
				imageItem.setChanged(true);
				break;
		}
		// Only a failed save that came from the save button rebuilds the UI. A success leaves the
		// activity, and the unchanged-image path never tore anything down.
		if (!isFromTap || resultCode == 0) {
			return;
		}
		dontLoadImage = false;
		// Puts back the item view that the save branch of onClick removed before starting the save
		// thread.
		previewLayout.addView(itemView);
		showFragment(new ToolbarFragment(), "ToolbarFragment", R.id.top_layout, false);
		showFragment(new ButtonFragment(), "ButtonFragment", R.id.bottom_layout, false);
		setEditButtonsShown(true);
	}

	/**
	 * Output edge lengths in pixels, tried from largest to smallest until one save fits in memory.
	 */
	public static final int[] PresetSizes = new int[] {1920, 1660, 1024, 960, 720, 640, 480, 320};

	/**
	 * Returns 0 on success, 256 when storage is not mounted, 257 when hasEnoughSpace reports too
	 * little space, 258 when the file cannot be opened, 259 on another I/O error, 261 when every
	 * size failed, and 260 on an unexpected exception outside the size loop.
	 */
	final int saveImage() {
		try {
			if (!StorageUtils.isExternalStorageMounted()) {
				return 256;
			}
			else if ( !StorageUtils.hasEnoughSpace(this, 10L) ) {
				return 257;
			}

			int i;
			for (i = 0; i < PresetSizes.length; i++) {
				try {
					// A non-zero code from one size does not stop the loop, so the next smaller
					// size is tried. For example, out-of-memory at 1920 and at 1660 followed by
					// success at 1024 returns 0.
					if (saveImageWithSize(PresetSizes[i]) == 0) {
						return 0;
					}
				}
				catch(OutOfMemoryError oom) {
					continue;
				}
				catch( FileNotFoundException fce ) {
					return 258;
				}
				catch(IOException io){
					return 259;
				}
				catch (Exception e) {
					continue;
				}
			}
			if (i == PresetSizes.length) {
				return 261;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			EventLogger.logException(this, "Edit/Save", e, false);
			CrashReporter.report(this, e, "/Edit/Save");
		}
		return 260;
	}

	/**
	 * Renders all items at one output size and writes the JPEG to savedImagePath. It returns 0 or
	 * an item's error code, and it lets OutOfMemoryError and I/O exceptions reach saveImage.
	 */
	private int saveImageWithSize(int size) throws IOException {
		Logger.log(ACTIVITY_NAME, "SaveImageWithSize="+size);
		Point imageSize = null;
		if (this.imageItem != null) {
			int positionMode = imageItem.getPositionMode();
			// In position mode 7 the output keeps the image's aspect ratio, with its shorter side
			// equal to size. Every other mode gives a size by size square.
			if (positionMode == 7) {
				float imageW = this.imageItem.getImageWidth();
				float imageH = this.imageItem.getImageHeight();
				// After an odd quarter turn the width and height swap. For example, a 4000x3000
				// image at degree 90 with size 1024 gives imageW 3000 and imageH 4000, so the
				// output is 1024 by 1365, since 4000 / 3000 * 1024 is about 1365.3.
				if(degree%180!=0){
					imageW = this.imageItem.getImageHeight();
					imageH = this.imageItem.getImageWidth();
				}
				if (imageW < imageH) {
					imageSize = new Point(size, (int) (imageH / imageW * size));
				}
				else {
					imageSize = new Point((int) (imageW / imageH * size), size);
				}
			}
			else {
				imageSize = new Point(size, size);
			}
		}
		// imageSize stays null only when there is no image item, and saveImage then catches this
		// as a general exception and moves on to the next size.
		if (imageSize == null) {
			throw new InvalidParameterException("ImageSize is null");
		}
		int errorCode = 0;
		// Each item is prepared for the target size in ItemHolder order. The first non-zero code
		// stops the loop and is returned, and any Throwable is reported as 261.
		for (BaseItem item : ItemHolder.getInstance().items) {
			try {
				errorCode = item.prepareForSave(imageSize.x, imageSize.y);
			}
			catch (Throwable th) {
				return 261;
			}
			if (errorCode != 0)
				break;
		}
		if (errorCode != 0) {
			return errorCode;
		}

		// ARGB_8888 takes 4 bytes per pixel, so a 1920 by 1920 canvas needs 14,745,600 bytes. An
		// OutOfMemoryError here reaches saveImage, which retries smaller.
		Bitmap createbitmap = Bitmap.createBitmap(imageSize.x, imageSize.y, Bitmap.Config.ARGB_8888);
		if (createbitmap == null) {
			throw new OutOfMemoryError("createbitmap == null");
		}
		try {
			for (BaseItem item : ItemHolder.getInstance().items) {
				try {
					// Items draw onto the same bitmap in list order, so later items appear above
					// earlier ones. A failing item frees the canvas and gives 261.
					item.drawToBitmap(createbitmap);
				}
				catch (Throwable th) {
					ImageUtils.recycleBitmap(createbitmap);
					return 261;
				}
			}
		}
		catch (OutOfMemoryError eofm) {
			ImageUtils.recycleBitmap(createbitmap);
			throw eofm;
		}

		FileOutputStream out;
		File outputFile = new File(savedImagePath);
		try {
			out = new FileOutputStream(outputFile);
			// Written as JPEG at quality 100. Open and write errors are reported and rethrown, so
			// saveImage can turn them into 258 or 259.
			createbitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			CrashReporter.report(this, e, "/Edit/Save");
			throw e;
		}
		catch ( IOException ie ) {
			ie.printStackTrace();
			CrashReporter.report(this, ie, "/ImageEdit/SaveImage/Failed");
			throw ie;
		}
		// The pixels are on disk, so the large canvas is freed before the EXIF step.
		createbitmap.recycle();

		// EXIF is copied only when the source URI resolves to a file path. DateTime is set to the
		// save moment in EXIF's yyyy:MM:dd HH:mm:ss form, and flash, GPS, make, model and white
		// balance are copied when present.
		String sourceFilePath = ImageUtils.getPathFromUri(this, imageUri);
		if (sourceFilePath != null) {
			String targetFilePath = savedImagePath;
			try {
				ExifInterface srcExif = new ExifInterface(sourceFilePath);
				ExifInterface outExif = new ExifInterface(targetFilePath);
				outExif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date()));
				if (srcExif.getAttribute(ExifInterface.TAG_FLASH) != null) {
					outExif.setAttribute(ExifInterface.TAG_FLASH, srcExif.getAttribute(ExifInterface.TAG_FLASH));
				}
				if (srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
					outExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
				}
				if (srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
					outExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, srcExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
				}
				if (srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
					outExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
				}
				if (srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
					outExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, srcExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
				}
				if (srcExif.getAttribute(ExifInterface.TAG_MAKE) != null) {
					outExif.setAttribute(ExifInterface.TAG_MAKE, srcExif.getAttribute(ExifInterface.TAG_MAKE));
				}
				if (srcExif.getAttribute(ExifInterface.TAG_MODEL) != null) {
					outExif.setAttribute(ExifInterface.TAG_MODEL, srcExif.getAttribute(ExifInterface.TAG_MODEL));
				}
				if (srcExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
					outExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, srcExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
				}
				outExif.saveAttributes();
			}
			catch (IOException e) {
				// An EXIF failure is only printed. The image itself was already written, so the
				// method still returns 0.
				e.printStackTrace();
			}
		}
		// The content of every non-empty text item is sent as an analytics event after a
		// successful write.
		if (ItemHolder.getInstance().textItems.size() > 0) {
			for (BaseItem textItem : ItemHolder.getInstance().textItems) {
				if (textItem instanceof TextItem) {
					String text = ((TextItem) textItem).getText();
					if (text != null && text.length() > 0) {
						EventLogger.logEvent(InstashotApplication.getAppContext(), ACTIVITY_NAME, "input-text", text);
					}
				}
			}
		}
		return 0;
	}

	@Override
	public void onClick(View view) {
		// Taps are ignored until an image item exists and while the progress overlay is showing.
		if (imageItem == null || (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE)) {
			return;
		}
		// With no mode open, a fresh blur entry must not think it came from the background panel.
		if (this.editState == -1) {
			this.fromBackgroundFragment = false;
		}
		switch (view.getId()) {
			case R.id.btn_cancel: // fall through
			case R.id.leftButton:
				cancelEdit(-1);
				break;
			case R.id.btn_apply: // fall through
			case R.id.rightButton:
				applyEdit(-1);
				break;
			case R.id.btn_blur_bg: {
				saveEditState();
				enterBlurBackground();
				break;
			}
			case R.id.btn_position:
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Position");
				ReportLogger.appendLog("ImageEdit:Position");
				PositionFragment fragment = new PositionFragment();
				// The zoom slider covers 1.0 up to the scale at which the image fills the canvas.
				fragment.setScaleRange(1.0f, imageItem.getFullModeScale());
				fragment.setPositionMode(imageItem.getPositionMode());
				showFragment(fragment, "PositionFragment",
						R.id.bottom_layout, true);
				setFragmentVisible("ToolbarFragment", false);

				saveEditState();
				// Recorded so that a cancel can restore the changed flag the image had before the
				// position mode opened.
				wasChangedBeforeEdit = imageItem.isChanged();
				editState = 1;
				break;
			case R.id.btn_filter:
				// A second filter start is refused while loading is underway or the filter mode is
				// already open, and it is logged with the device model.
				if (filterApplying || editState == 4) {
					ReportLogger.appendLog("ImageEdit:FilterAgain");
					EventLogger.logError(this, ACTIVITY_NAME, "FilterAgain", Build.MODEL);
					return;
				}

				bitmapCache.clear();
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Filter");
				ReportLogger.appendLog("ImageEdit:Filter");
				Preferences.getPreferences(this).edit().putBoolean("Feature_FILTER", false).commit();
				saveEditState();
				this.wasChangedBeforeEdit = imageItem.isChanged();
				filterApplying = true;
				// The item's bitmaps are freed and the source is decoded again at the middle
				// layout's size for the preview, which lowers memory use while the filter panel is
				// open.
				imageItem.release();
				showProgress(getString(R.string.loading_progress_title), false);
				new ImageLoader(this, middleLayout.getWidth(), middleLayout.getHeight(), new FilterLoadCallback(this))
						.loadImages(new Uri[] {this.imageUri});
				break;
			case R.id.btn_crop:
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Crop");
				ReportLogger.appendLog("ImageEdit:Crop");
				StepReporter.reportScreenIn("Crop");
				// A copy of the current URI is taken before imageUri may be overwritten with the
				// intent's orgFilePath, which is the file sent to the crop screen.
				Uri curUri = Uri.parse(this.imageUri.toString());
				if (getIntent() != null && getIntent().hasExtra("orgFilePath") &&
						getIntent().getStringExtra("orgFilePath") != null) {
					imageUri = Uri.parse(getIntent().getStringExtra("orgFilePath"));
				}
				Uri orgUri = this.imageUri;
				if(null !=orgUri && null != curUri) {
					try {
						Bundle saveBundle = new Bundle();
						saveStateToBundle(saveBundle);

						Intent intent = new Intent(this, ImageCropActivity.class);
						intent.putExtra("filePath", orgUri.toString());
						intent.putExtra("savedInstanceState", saveBundle);

						// The crop filter's matrix is followed by the background matrix, and the
						// combined 3x3 values go to the crop screen as nine floats.
						Matrix matrix = new Matrix(imageItem.getCropFilter().getMatrix());
						matrix.postConcat(imageItem.getBackgroundMatrix());

						float[] values = new float[9];
						matrix.getValues(values);
						intent.putExtra("matrixValues", values);
						intent.putExtra("isImageHorizontal", imageItem.isLandscape());
						// Type 0 is the value the other checks here treat as no filter, so only a
						// real filter is passed on.
						if (imageItem.getGpuFilter().getType() != 0) {
							intent.putExtra("gpuFilter", imageItem.getGpuFilter());
						}
						// The image is released and this activity finishes, so the crop screen
						// owns the edit from here. The saved bundle lets this screen be rebuilt
						// afterwards.
						imageItem.release();
						startActivity(intent);
						finish();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.btn_emoji:
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Emoji");
				ReportLogger.appendLog("ImageEdit:Emoji");
				saveEditState();
				// Text items are hidden while emojis are placed. Both the emoji apply and the
				// emoji cancel paths show them again.
				ItemHolder.getInstance().setTextItemsVisible(false);
				showAddEmojiFragment();
				itemView.invalidate();
				break;
			case R.id.btn_text:
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Text");
				ReportLogger.appendLog("ImageEdit:Text");
				saveEditState();
				setTextInputEnabled(true);
				// A new placeholder text item sized to the item view is added and selected.
				// isNewTextItem lets a cancel remove it, and while isDefaultText stays true,
				// applyEdit removes it as well.
				TextItem textItem = new TextItem();
				textItem.setText(TextItem.getDefaultText(this));
				textItem.setVisibleOnCanvas(true);
				textItem.setContext(getApplicationContext());
				textItem.setLayoutWidth(this.itemView.getWidth());
				textItem.setLayoutHeight(this.itemView.getHeight());
				textItem.refreshLayout();
				textItem.setTextColor(getResources().getColor(R.color.text_input_default_color));

				ItemHolder.getInstance().addItem(textItem);
				ItemHolder.getInstance().selectItem(textItem);
				ItemHolder.getInstance().updateItemSelection();
				textInputView.setText(TextItem.getDefaultText(this));
				showTextEditLayout();
				isNewTextItem = true;
				isDefaultText = true;
				editState = 6;
				break;
			case R.id.btn_frame:
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Frame");
				ReportLogger.appendLog("ImageEdit:Frame");
				saveEditState();
				// The frame panel takes the whole bottom area, so both bars are hidden. The mode's
				// cancel and apply paths show the button bar again.
				setFragmentVisible("ToolbarFragment", false);
				setFragmentVisible("ButtonFragment", false);
				FrameFragment frameFragment = new FrameFragment();
				frameFragment.setSizeRatio(imageItem.getMaskScale());
				frameFragment.setFrameIndex(imageItem.getMaskShapeIndex());
				if (imageItem.getBlurLevel() == -1) {
					imageItem.setBackgroundColor(imageItem.getBackgroundColor());
				}
				showFragment(frameFragment, "FrameFragment", R.id.bottom_layout, true);
				itemView.invalidate();
				editState = 9;
				break;
			case R.id.btn_background:
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Background");
				ReportLogger.appendLog("ImageEdit:Background");
				enterBackgroundMode();
				break;
			case R.id.btn_rotate90: // fall through
			case R.id.btn_box_rotate90:
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Rotate90");
				ReportLogger.appendLog("ImageEdit:Rotate90");
				// The angle stays in 0 to 270. For example, 270 plus 90 is 360, which reduces to
				// 0.
				this.degree += 90;
				this.degree %= 360;
				this.imageItem.rotate90();
				imageItem.setDegree(degree);
				if (itemView != null) {
					itemView.invalidate();
				}
				this.imageItem.setChanged(true);
				// Cached renders were made at the old orientation, so they are dropped.
				this.bitmapCache.clear();
				break;
			case R.id.btn_rotate:
				EventLogger.logValueOnly(this, "PhotoRotateFragment/in");
				StepReporter.reportScreenIn("PhotoRotateFragment");

				final PhotoRotateFragment photoRotateFragment = (PhotoRotateFragment) createFragment("PhotoRotateFragment");
				float maxScale = this.imageItem.getFullModeScale();
				photoRotateFragment.zoomMapper.setRange(1.0f, maxScale);
				// The fragment's current and initial position modes both start from the item's
				// mode.
				photoRotateFragment.mode = photoRotateFragment.initialPositionMode = imageItem.getPositionMode();
				showFragment(photoRotateFragment, "PhotoRotateFragment",
                        R.id.bottom_layout, true);
				setFragmentVisible("ToolbarFragment", false);

                saveEditState();

				// Gestures are turned on even if mode 7 had locked them, so the user can move the
				// image while rotating.
				itemView.setGestureDisabled(false);
				imageItem.setChanged(true);
				itemView.invalidate();
				editState = 10;
				break;
			case R.id.btn_flip:
			case R.id.btn_box_flip:
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Flip");
				ReportLogger.appendLog("ImageEdit:Flip");
				// At 0 or 180 degrees, degree / 90 is even, so the horizontal flag toggles and the
				// view's transform mirrors. At 90 or 270 the vertical flag toggles, and
				// applyFlipAndRotation later swaps the two flags back into screen axes.
				if (degree / 90 % 2 == 0) {
					this.isHFlip = !this.isHFlip;
					if(itemView!=null){
						itemView.getTransform().setHorizontalFlip(this.isHFlip);
					}
				}
				else {
					this.isVFlip = !this.isVFlip;
				}
				RectF bounds = imageItem.getMappedBounds();
				// The item is mirrored about the centre of its mapped bounds, so it stays in place
				// on the canvas.
				imageItem.flipHorizontal(bounds.left + bounds.width() / 2.0f, bounds.height() / 2.0f + bounds.top);
				imageItem.setChanged(true);
				if (itemView != null) {
					itemView.invalidate();
				}
				this.bitmapCache.clear();
				break;
			case R.id.btn_back:
				EventLogger.logEvent(this, "ImageEdit", "Return", "BtnBack");
				ReportLogger.appendLog("ImageEdit:Back");
				returnToMainActivity(true);
				break;
			case R.id.btn_save:
				EventLogger.logEvent(this, "ImageEdit", "SaveImage", "Save");
				EventLogger.logSave(this, "ImageEdit", "SaveImage", "Save");
				ReportLogger.appendLog("ImageEdit:Save");

				// Save state in preferences is reset before each save attempt, whether the image
				// will be written or not.
				Preferences.resetSaveState(this);

				if (this.imageItem == null || this.itemView == null) {
					return;
				}
				boolean realSave = false;
				// Only a changed image gets a new timestamped .jpg name in the save folder and a
				// real write. An unchanged one goes straight to the result page with the existing
				// savedImagePath.
				if (this.imageItem == null || this.imageItem.isChanged()) {
					AppUtils.ensureSaveFolder(this);
					this.savedImagePath = AppUtils.makeTimestampedName(Preferences.getSavePath(this)+"/InShot_", ".jpg");
					realSave = true;
				}
				showProgress(getString(R.string.processing_progress_title), false);
				StepReporter.reportScreen("SaveImage");
				if (!realSave) {
					handleSaveResult(0, false);
					return;
				}

				// Before the save thread runs, the bars and the item view are removed and the
				// image item is released. dontLoadImage keeps initItemView from adding the view
				// again meanwhile.
				removeFragment("ButtonFragment");
				removeFragment("ToolbarFragment");
				this.dontLoadImage = true;
				previewLayout.removeView(itemView);
				this.imageItem.release();
				setEditButtonsShown(false);

				// The events below record which features the saved image used. None of them
				// changes the image.
				if (this.isHFlip || this.isVFlip) {
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "Flip");
				}
				if (this.imageItem.getDegree() != 0.0f) {
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "Rotate90");
				}
				if (this.imageItem.getAngle() % 90.0f != 0.0f) {
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "RotateAngles");
				}
				if (this.imageItem.getBackgroundColor() != -1) {
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "Background");
				}
				if (this.imageItem.getBlurLevel() != -1) {
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "BlurBg");
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "BlurBg/" + this.imageItem.getBlurLevel());
					if (this.imageItem.hasBlurBgUri()) {
						EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "BlurBgCustom/" + this.imageItem.getBlurLevel());
					}
				}
				EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "Position/" + this.imageItem.getPositionMode());

				if (this.zoomedIn) {
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "ZoomIn");
				}
				if (this.changedPosition) {
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "Position");
				}
				if (this.imageItem.getGpuFilter().getType() != 0) {
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "Filter");
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "Filter/type-" + (int) this.imageItem.getGpuFilter().getType());

				}
				if (ItemHolder.getInstance().textItems.size() != 0) {
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "Text");
				}
				if (ItemHolder.getInstance().emojiItems.size() != 0) {
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "Emoji");
				}
				if (this.imageItem.getCropFilter() != null && this.imageItem.getCropFilter().hasCrop()) {
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "Crop");
				}
				if (this.imageItem.isMaskShapeEnabled()) {
					int frameIndex = this.imageItem.getMaskShapeIndex();
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "Frame");
					EventLogger.logEvent(this, ACTIVITY_NAME, "SaveFeature", "Frame:" + AppUtils.getEntryNameByIndex(this, frameIndex));
				}

				EventLogger.logEvent(this, ACTIVITY_NAME, "Save", "RealSave");
				// The save runs off the UI thread. handleSaveResult runs in the handler's
				// SAVING_DONE_MSG branch, and that branch gets its code from the message.
				new SaveImageThread(this).start();
				break;
			default:
				break;
		}
	}


	/**
	 * On failure it hides progress and offers a report dialog whose retry listener can start the
	 * load again. On success it redraws the item view. First loads are logged separately.
	 */
	private static void onImageLoadFinished(ImageEditActivity imageEditActivity, boolean aImagesLoaded, int errorCode) {
		Logger.log(ACTIVITY_NAME, "onFinshedLoadingImage="+aImagesLoaded);
		if (!aImagesLoaded) {
			imageEditActivity.hideProgress();
			DialogFactory.showReportErrorOnUiThread(imageEditActivity, imageEditActivity.getString(R.string.open_image_failed_hint), errorCode, new RetryImageListener(imageEditActivity));
			ReportLogger.appendLog("ImageItem Init failed");
			if (imageEditActivity.isFirstLoad) {
				EventLogger.logEvent(imageEditActivity, ACTIVITY_NAME, "FirstLoadImageFailed", Build.MODEL);
			}
			EventLogger.logError(imageEditActivity, ACTIVITY_NAME, "LoadImageFailed", Build.MODEL);
		} else {
			if (imageEditActivity.isFirstLoad) {
				EventLogger.logEvent(imageEditActivity, ACTIVITY_NAME, "FirstLoadImageSuccess", Build.MODEL);
				StepReporter.reportScreen("LoadImageSuccess");
			}
			EventLogger.logError(imageEditActivity, ACTIVITY_NAME, "LoadImageSuccess", Build.MODEL);
			imageEditActivity.hideProgress();
			if (imageEditActivity.itemView != null) {
				imageEditActivity.itemView.invalidate();
			}
		}
	}

	/**
	 * Builds the filter preview: the source bitmap is transformed by the item's background matrix
	 * and scaled so that its longer side matches the longer side of the middle layout. For
	 * example, a layout of 1080x1500 and a 2000x1500 bitmap at matrix scale 0.5 gives a scaled
	 * size of 1000x750 and a fitScale of 1.5.
	 */
	static void showFilterPreview(ImageEditActivity activity, Bitmap bitmap) {
		activity.gpuImageView = new GPUImageView(activity);
		activity.gpuImageView.setBackgroundColor(activity.getResources().getColor(R.color.main_bg_color));
		int width = activity.middleLayout.getWidth();
		int height = activity.middleLayout.getHeight();
		Matrix matrix = new Matrix(activity.imageItem.getBackgroundMatrix());
		float matrixScale = AppUtils.getMatrixScale(matrix);
		float scaledWidth = bitmap.getWidth() * matrixScale;
		float scaledHeight = matrixScale * bitmap.getHeight();
		float fitScale = Math.max(width, height) / Math.max(scaledWidth, scaledHeight);
		matrix.postScale(fitScale, fitScale);
		int sampleSize = 1;
		// Shrink the preview step by step until the bitmap can be created
		while (true) {
			Bitmap previewBitmap;
			try {
				// When transformBitmap returns null, sampleSize doubles and the matrix shrinks by
				// 1/sampleSize, so the total factor becomes 1/2 and then 1/8. The inner loop stops
				// at sampleSize 4, even if the result is still null.
				while (true) {
					previewBitmap = ImageUtils.transformBitmap(bitmap, matrix);
					if (previewBitmap != null || sampleSize >= 4) {
						break;
					}
					sampleSize *= 2;
					matrix.postScale(1.0f / sampleSize, 1.0f / sampleSize);
				}
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				// After an OutOfMemoryError the outer loop starts again with the next doubling and
				// the matching extra shrink.
				sampleSize *= 2;
				matrix.postScale(1.0f / sampleSize, 1.0f / sampleSize);
				continue;
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
				previewBitmap = null;
			}
			// Once an attempt ends without running out of memory, the decoded source is no longer
			// needed, whether or not a preview was made.
			bitmap.recycle();
			if (previewBitmap != null) {
				if (ImageUtils.isBitmapValid(activity.thumbnailBitmap)) {
					activity.thumbnailBitmap.recycle();
					activity.thumbnailBitmap = null;
				}
				int thumbWidth = activity.getResources().getDimensionPixelSize(R.dimen.filter_thumbnail_width);
				int thumbHeight = activity.getResources().getDimensionPixelSize(R.dimen.filter_thumbnail_height);
				// The thumbnail keeps the preview's aspect ratio and covers the thumbnail box. For
				// a 100x100 box and a 1500x1000 preview, 100/1500 is not greater than 100/1000, so
				// the width becomes round(100*1500/1000), giving 150x100.
				if ((float) thumbWidth / previewBitmap.getWidth() > (float) thumbHeight / previewBitmap.getHeight()) {
					thumbHeight = Math.round((float) thumbWidth * previewBitmap.getHeight() / previewBitmap.getWidth());
				}
				else {
					thumbWidth = Math.round((float) thumbHeight * previewBitmap.getWidth() / previewBitmap.getHeight());
				}
				activity.thumbnailBitmap = Bitmap.createScaledBitmap(previewBitmap, thumbWidth, thumbHeight, true);
				int previewWidth = previewBitmap.getWidth();
				int previewHeight = previewBitmap.getHeight();
				// The view is sized to fit inside the layout by the smaller ratio. For a 1080x1500
				// layout and a 1500x1000 preview, min(0.72, 1.5) = 0.72, which gives 1080x720,
				// centred.
				float min = Math.min((float) width / previewWidth, (float) height / previewHeight);
				activity.gpuViewWidth = (int) (previewWidth * min);
				activity.gpuViewHeight = (int) (previewHeight * min);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.gpuViewWidth, activity.gpuViewHeight);
				params.gravity = Gravity.CENTER;
				activity.gpuImageView.setLayoutParams(params);
				activity.middleLayout.addView(activity.gpuImageView);
				activity.gpuImageView.setImage(previewBitmap);
			}
			return;
		}
	}

	/**
	 * Hands an imported custom blur image to the blur panel if it is attached. If no panel is
	 * attached, the URI is dropped.
	 */
	static void onBlurBgImageImported(ImageEditActivity activity, Uri uri) {
		BlurBackgroundFragment blurFragment = (BlurBackgroundFragment) activity.findFragment("BlurBackgroundFragment");
		if (blurFragment != null) {
			blurFragment.onCustomImageSelected(uri);
		}
	}

	private void enterBlurBackground() {
		EventLogger.logEvent(this, "ImageEdit", "Edit", "BlurBG");
		ReportLogger.appendLog("ImageEdit:Blur_BG");
		// Opened from the background panel, that mode is cancelled first and remembered, so
		// cancelling the blur returns to the background panel through cancelEdit.
		if (editState == 2) {
			fromBackgroundFragment = true;
			cancelEdit(-1);
			EventLogger.logEvent(this, "ImageEdit", "Edit", "BlurBG/FromBackground");
		} else {
			fromBackgroundFragment = false;
		}
		isFromCustomBlurBg = false;
		BlurBackgroundFragment blurFragment = (BlurBackgroundFragment) createFragment("BlurBackgroundFragment");
		blurFragment.setListener(this);
		blurFragment.setCustomBlurListener(this);
		// The starting blur level is the one from preferences if it is set, else the item's own
		// level, else 2.
		int lastBlurLevel = Preferences.getBlurLevel(this);
		if ( lastBlurLevel != -1 ) {
			blurFragment.setBlurMode(lastBlurLevel);
		}
		else if ( imageItem.getBlurLevel() != -1 ) {
			blurFragment.setBlurMode(imageItem.getBlurLevel());
		}
		else {
			blurFragment.setBlurMode(2);
		}
		blurFragment.setBlurBgUri(imageItem.getBlurBgUri());
		showFragment(blurFragment, "BlurBackgroundFragment",
				R.id.bottom_layout, true);
		setFragmentVisible("ToolbarFragment", false);

		imageItem.setChanged(true);
		editState = 5;
		// Blur needs a canvas-filling layout, so mode 7 becomes mode 1, and an image that is not
		// fitted is fitted to the canvas.
		if (7 == imageItem.getPositionMode()) {
			imageItem.setPositionMode(1);
		}
		if (!imageItem.isPositionFitted()) {
			imageItem.fitToCanvas();
			itemView.invalidate();
		}
	}

	@Override
	public final void showTextFragment() {
		// Opening text while another mode is open applies that mode first, so its changes are kept
		// rather than lost.
		if (this.editState != -1 && this.editState != 6) {
			applyEdit(-1);
		}
		saveEditState();
		// Editing an existing text item starts with input disabled and without the new or default
		// flags, so cancelling will not remove it.
		setTextInputEnabled(false);
		showTextEditLayout();
		editState = 6;
		isNewTextItem = false;
		isDefaultText = false;
	}


	/**
	 * Outside text mode it opens text editing with input enabled. Inside text mode it switches the
	 * open TextFragment to its keyboard page.
	 */
	public final void handleTextButton() {
		if (editState != 6) {
			saveEditState();
			setTextInputEnabled(true);
			showTextEditLayout();
			editState = 6;
			isNewTextItem = false;
			isDefaultText = false;
		} else {
			TextFragment textFragment = (TextFragment) findFragment("TextFragment");
			if (textFragment != null)
				textFragment.selectKeyboard();
		}
	}

	/**
	 * A solid background replaces blur: the blur level and the background color are reset to -1
	 * only when a blur was on. The image is fitted unless a mask shape is on, mode 7 becomes 1,
	 * and the view is redrawn only if something changed.
	 */
	private void enterBackgroundMode() {
		boolean viewUpdate = false;
		Fragment backgroundFragment = createFragment("BackgroundFragment");
		showFragment(backgroundFragment, "BackgroundFragment", R.id.bottom_layout, true);
		setFragmentVisible("ToolbarFragment", false);
		saveEditState();
		editState = 2;

		if (imageItem.getBlurLevel() != -1) {
			imageItem.setBlurLevel(-1);
			imageItem.setChanged(true);
			imageItem.setBackgroundColor(-1);
			viewUpdate = true;
		}
		if (!imageItem.isMaskShapeEnabled() && !imageItem.isPositionFitted()) {
			imageItem.fitToCanvas();
			viewUpdate = true;
		}
		if (7 == imageItem.getPositionMode()) {
			imageItem.setPositionMode(1);
			viewUpdate = true;
		}
		if (viewUpdate) {
			itemView.invalidate();
		}
	}

	@Override
	public final void cancelEdit(int editMode) {
		this.isHFlip = this.editStateBundle.getBoolean("mIsHFlip", this.isHFlip);
		this.isVFlip = this.editStateBundle.getBoolean("mIsVFlip", this.isHFlip);
		this.degree = this.editStateBundle.getInt("degree", this.degree);
		this.bitmapCache.clear();
		if (imageItem != null) {
			// There is nothing to roll back without an image item, and a request for a mode that
			// is not open is ignored.
			if (editMode != -1 && editMode != this.editState) {
				return;
			}
		}
		else {
			return;
		}
		// Captured before the switch because case 5 may call enterBackgroundMode, which sets
		// editState to 2; the flag decides whether editState is reset to -1 afterwards.
		boolean enterBlurBg = fromBackgroundFragment && this.editState == 5;

		switch (this.editState) {
			case 2: // Background
				removeFragment("BackgroundFragment");
				// restoreEditState returns the image item and the current text item to the
				// snapshot taken when the mode opened.
				restoreEditState();
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Background/Cancel");
				ReportLogger.appendLog("ImageEdit:Bacground:cancel");
				break;
			case 1:
				removeFragment("PositionFragment");
				restoreEditState();
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Position/Cancel");
				ReportLogger.appendLog("ImageEdit:Position:cancel");
				break;
			case 5: // BlurBg
				this.isFromCustomBlurBg = false;
				removeFragment("BlurBackgroundFragment");
				restoreEditState();
				EventLogger.logEvent(this, "ImageEdit", "Edit", "BlurBG/Cancel");
				ReportLogger.appendLog("ImageEdit:BlurBg:cancel");
				if (fromBackgroundFragment) {
					// Re-entering the background panel sets editState to 2. The enterBlurBg flag
					// below keeps that value instead of resetting it.
					enterBackgroundMode();
				}
				break;
			case 9: // Frame
				removeFragment("FrameFragment");
				setFragmentVisible("ButtonFragment", true);
				restoreEditState();
				itemView.invalidate();
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Frame/Cancel");
				ReportLogger.appendLog("ImageEdit:Frame/Cancel");
				break;
			case 4: // Filter
				// The preview view is discarded, and the image is loaded again from its restored
				// state with reload and skipSavedState both set.
				this.middleLayout.removeView(this.gpuImageView);
				this.gpuImageView = null;
				this.dontLoadImage = false;

				imageItem.restoreState();
				this.startLoadingImage(true, true);

				if ( this.itemView != null && this.previewLayout.findViewById(0xFFFF) == null) {
					this.previewLayout.addView(this.itemView);
				}
				this.showFragment(new ToolbarFragment(), "ToolbarFragment", R.id.top_layout, false);
				this.showFragment( new ButtonFragment(), "ButtonFragment", R.id.bottom_layout, false);
				this.setBottomBarEnabled(true);
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Filter/Cancel");
				ReportLogger.appendLog("ImageEdit:Filter:cancel");
				StepReporter.reportScreenOut("Filter");
				break;
			case 6: // Text
				this.isTextStyleEditing = false;
				TextItem item = ItemHolder.getInstance().getCurrentTextItem();
				// A text item created for this edit is removed, while an existing one is restored
				// by restoreEditState.
				if (this.isNewTextItem) {
					ItemHolder.getInstance().removeItem(item);
				}
				isNewTextItem = false;
				this.removeFragment("TextFragment");
				setFragmentVisible("ButtonFragment", true);
				this.itemView.setPageScrollMode(false);
				restoreEditState();
				if (item != null) {
					ItemHolder.getInstance().clearSelection();
				}
				ItemHolder.getInstance().setAllItemsHighlighted(true);
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Text/Cancel");
				ReportLogger.appendLog("ImageEdit:Text/Cancel");
				// The keyboard and the text panel are closed so the canvas is fully visible again.
				this.showSoftKeyboard(false);
				this.setTextPanelShown(false);
				break;
			case 8: // Emoji
				removeFragment("EmojiFragment");
				setFragmentVisible("ButtonFragment", true);
				// Emoji mode hid the edit buttons and the text items, so both are shown again
				// here.
				setEditButtonsShown(true);
				restoreEditState();
				imageItem.setChanged(true);
				ItemHolder.getInstance().clearSelection();
				ItemHolder.getInstance().setTextItemsVisible(true);
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Emoji/Cancel");
				ReportLogger.appendLog("ImageEdit:Emoji/Cancel");
				break;
			case 10: // Rotate
				removeFragment("PhotoRotateFragment");
				setFragmentVisible("ButtonFragment", true);
				restoreEditState();
				itemView.invalidate();
				EventLogger.logEvent(this, "ImageEdit", "Edit", "Rotate/Cancel");
				ReportLogger.appendLog("ImageEdit:Rotate/Cancel");
				EventLogger.logValueOnly(this, "PhotoRotateFragment/out");
				StepReporter.reportScreenOut("PhotoRotateFragment");
				break;
		}
		// The changed flag goes back to the value captured when the mode opened, whichever mode
		// was cancelled.
		imageItem.setChanged(wasChangedBeforeEdit);
		if (!enterBlurBg) {
			// editState is set to -1 just before this test, so the test always passes and the
			// toolbar is always shown here, even after a filter cancel.
			this.editState = -1;
			// Kept in step with applyEdit, where the filter mode keeps editState at 4 until
			// ApplyFilterThread reports back.
			if (this.editState != 4) {
				setFragmentVisible("ToolbarFragment", true);
				itemView.invalidate();
			}
		} else {
			// Returning to the background panel: editState stays as set by enterBackgroundMode, and
			// the toolbar stays hidden.
			this.fromBackgroundFragment = false;
			itemView.invalidate();
		}
	}

	@Override
	public final void applyEdit(int editMode) {
		this.bitmapCache.clear();
		if (editMode == -1 || editMode == this.editState) {
			switch (this.editState) {
				case 2: // Background
					removeFragment("BackgroundFragment");
					EventLogger.logEvent(this, "ImageEdit", "Background", "Apply" +
							String.format("#%06X", Integer.valueOf(imageItem.getBackgroundColor())));
					// The blur level is stored in preferences on background and blur apply.
					Preferences.saveBlurBgLevel(this, imageItem.getBlurLevel());
					ReportLogger.appendLog("ImageEdit:Background:Apply");
					break;
				case 1: // Position
					removeFragment("PositionFragment");
					EventLogger.logEvent(this, "ImageEdit", "Position", "ApplyPositionMode/" + imageItem.getPositionMode());
					ReportLogger.appendLog("ImageEdit:Position:Apply");
					break;
				case 5: // BlurBg
					isFromCustomBlurBg = false;
					// The custom blur URI is remembered as a string, so initItemView can set it
					// again after the screen is rebuilt.
					if (imageItem != null && imageItem.getBlurBgUri() != null) {
						customBlurBgPath = imageItem.getBlurBgUri().toString();
					} else {
						customBlurBgPath = "";
					}
					removeFragment("BlurBackgroundFragment");
					Preferences.saveBlurBgLevel(this, imageItem.getBlurLevel());
					EventLogger.logEvent(this, "ImageEdit", "BlurBg", "Apply/" + imageItem.getBlurLevel());
					break;
				case 6: // Text
					this.isTextStyleEditing = false;
					setFragmentVisible("ButtonFragment", true);
					removeFragment("TextFragment");
					itemView.setPageScrollMode(false);
					setTextPanelShown(false);
					// Trimmed input that is empty, still the default text, or has no current item
					// removes that item. Otherwise the text property values are copied onto the
					// item and laid out again.
					String inputText = textProperty.getText().trim();
					TextItem item = ItemHolder.getInstance().getCurrentTextItem();
					if (inputText.equals("") || isDefaultText || item == null) {
						ItemHolder.getInstance().removeItem(item);
					} else {
						applyTextProperty();
						item.setAlignment(textProperty.getAlignment());
						item.setFontSize(textProperty.getFontSize());
						// The typeface is loaded from the app assets at the chosen font path, and
						// that path is also stored on the item.
						item.setTypeface(Typeface.createFromAsset(getAssets(), textProperty.getFontPath()));
						item.setFontPath(textProperty.getFontPath());
						item.setTextColor(textProperty.getTextColor());
						item.setText(inputText);
						item.applyTextChanges();
						EventLogger.logEvent(this, "ImageEdit", "Text", "Apply/" + item.getStyleName());
					}
					itemView.invalidate();
					showSoftKeyboard(false);
					ReportLogger.appendLog("ImageEdit:Text:Apply");
					imageItem.setChanged(true);
					ItemHolder.getInstance().clearSelection();
					ItemHolder.getInstance().setAllItemsHighlighted(true);
					break;
				case 8: // Emoji
					setFragmentVisible("ButtonFragment", true);
					removeFragment("EmojiFragment");
					setEditButtonsShown(true);
					itemView.invalidate();
					ReportLogger.appendLog("ImageEdit:Emoji:Apply");
					imageItem.setChanged(true);
					ItemHolder.getInstance().clearSelection();
					ItemHolder.getInstance().setTextItemsVisible(true);
					EventLogger.logEvent(this, "ImageEdit", "Emoji", "Apply/Emoji");
					break;
				case 9: // Frame
					setFragmentVisible("ButtonFragment", true);
					removeFragment("FrameFragment");
					imageItem.setChanged(true);
					EventLogger.logEvent(this, "ImageEdit", "Frame", "Apply/Frame:" + imageItem.getMaskShapeIndex());
					ReportLogger.appendLog("ImageEdit:Frame:Apply");
					break;
				case 10: // Rotate
					setFragmentVisible("ButtonFragment", true);
					removeFragment("PhotoRotateFragment");
					imageItem.setChanged(true);
					EventLogger.logEvent(this, "ImageEdit", "Rotate", "Apply/Rotate");
					ReportLogger.appendLog("ImageEdit:Rotate:Apply");
					EventLogger.logValueOnly(this, "PhotoRotateFragment/out");
					StepReporter.reportScreenOut("PhotoRotateFragment");
					break;
				case 4: // Filter
					EventLogger.logEvent(this, "ImageEdit", "Filter", "Apply/" + (int) imageItem.getGpuFilter().getType());

					ReportLogger.appendLog("ImageEdit:Filter:Apply:" + (int) imageItem.getGpuFilter().getType());
					// The filter is applied on a worker thread behind the progress overlay.
					// editState stays 4 here, and the handler closes the mode.
					removeFragment("ImageFilterEditFragment");
					removeFragment("ButtonFragment");
					middleLayout.removeView(gpuImageView);
					gpuImageView = null;
					setEditButtonsShown(false);
					showProgress(getString(R.string.processing_progress_title), false);
					new ApplyFilterThread(this).start();
					break;
			}
			// The filter mode finishes in the handler's FILTER_PROCESSING_DONE_MSG branch once the
			// thread ends, which restores the toolbars and sets editState to -1 there; every other
			// mode finishes here.
			if (this.editState != 4) {
				setFragmentVisible("ToolbarFragment", true);
				itemView.invalidate();
				this.editState = -1;
			}
		}
	}

	/**
	 * Sets the item's degree, rebuilds its matrix, then mirrors about the centre of the mapped
	 * bounds. On an odd quarter turn the flags swap. For example, at 90 degrees with isVFlip true,
	 * the matrix gets postScale(-1, 1).
	 */
	private void applyFlipAndRotation() {
		imageItem.setDegree(degree);
		imageItem.updateMatrix();
		RectF bounds = imageItem.getMappedBounds();
		boolean isHFlip = this.isHFlip;
		boolean isVFlip = this.isVFlip;
		if (degree/90 %2 != 0) {
			isHFlip = this.isVFlip;
			isVFlip = this.isHFlip;
		}
		if (isHFlip) {
			imageItem.getMatrix().postScale(-1.0f, 1.0f, bounds.left + bounds.width() / 2.0f,
					bounds.top + bounds.height() / 2.0f);
		}
		if (isVFlip) {
			imageItem.getMatrix().postScale(1.0f, -1.0f, bounds.left + bounds.width() / 2.0f,
					bounds.height() / 2.0f + bounds.top);
		}
	}

	@Override
	public final void onColorSelected(int color) {
		// A solid color replaces blur. Mode 7 becomes mode 1, with gestures on and the matrix
		// rebuilt, before the color is set.
		ImageItem imageItem = this.imageItem;
		if (imageItem != null) {
			if (this.itemView != null) {
                if (imageItem.getPositionMode() == 7) {
                    imageItem.setPositionMode(1);
                    itemView.setGestureDisabled(false);
                    this.applyFlipAndRotation();
                }
                if (imageItem.getBlurLevel() != -1) {
                    this.imageItem.setBlurLevel(-1);
                }
                this.imageItem.setChanged(true);
                this.imageItem.setBackgroundColor(color);
                itemView.invalidate();
            }
		}
	}


	@Override
	public final void onAngleChanged(float rotate) {
		if (this.imageItem != null && itemView != null) {
			float centerX = this.imageItem.getCenterArray()[0];
			float centerY = this.imageItem.getCenterArray()[1];
			// The item rotates around its own centre, taken from getCenterArray.
			this.imageItem.rotateAround(rotate, centerX, centerY);
			this.itemView.invalidate();
		}
	}

    /**
     * Returns the image item and the current text item to their saved state. Gestures are locked
     * in mode 7 and free in every other mode.
     */
    private void restoreEditState() {
        if (imageItem != null && itemView != null) {
            this.imageItem.restoreState();
            if (imageItem.getPositionMode() == 7) {
                itemView.setGestureDisabled(true);
            } else {
                itemView.setGestureDisabled(false);
            }
            TextItem item = ItemHolder.getInstance().getCurrentTextItem();
            if (item != null) {
                item.restoreState();
            }
        }
    }

    /**
     * Snapshots the image item, the flip flags and degree, and the current item. Nothing is
     * recorded when there is no image item.
     */
    private void saveEditState() {
        if (this.imageItem != null) {
            this.imageItem.saveState();
		    this.editStateBundle.putBoolean("mIsHFlip", this.isHFlip);
		    this.editStateBundle.putBoolean("mIsVFlip", this.isVFlip);
		    this.editStateBundle.putInt("degree", this.degree);
            BaseItem item = ItemHolder.getInstance().getCurrentItem();
            if (item != null) {
                item.saveState();
            }
        }
    }

	@Override
	public final void onTextEditRequested() {
		saveEditState();
		this.showTextEditLayout();
	}

	/**
	 * Changed flag carried over from a restored bundle and set on the item once initItemView has
	 * built it.
	 */
	private boolean isChangedFromResult = false;
	/**
	 * Item state from a restored bundle, applied only when returning from the custom blur picker.
	 */
	private Bundle itemStateBundle = null;

	@Override
	public final void initItemView() {
		Logger.log(ACTIVITY_NAME, "initItemView");
		// The shorter screen side rounded to even is the layout size for a new item and the base
		// for the zoom limit.
		int roundSize = AppUtils.roundToEven((double) Math.min(screenWidth, screenHeight));
		// It returns early when there is no image, when the view already exists, or while a save
		// or filter has the view detached.
		if (imageUri == null || itemView != null || this.dontLoadImage) {
			Logger.log(ACTIVITY_NAME, "initItemView return mDontLoadImage="+this.dontLoadImage);
			return;
		}
		boolean loadImage;
		if (itemView == null) {
			itemView = new ItemEditView(this);
			itemView.setScrollListener(this);
			itemView.setItemListener(new ItemViewListener(this));
			itemView.loadIcons();
			itemView.setId(0xFFFF);
		}
		if (imageItem == null) {
			Logger.log(ACTIVITY_NAME, "initItemView mImageItem");
			// Coming from the crop screen, the head item already exists, so the crop is set on it
			// without reloading. Otherwise an existing head item is reloaded, and a missing one is
			// created from imageUri and added to ItemHolder.
			imageItem = (ImageItem) ItemHolder.getInstance().headItem;
			if (imageItem != null) {
				if (isFromCropPage.booleanValue()) {
					isFromCropPage = false;
					loadImage = false;
					degree = 0;
					ISCropFilter cropFilter = (ISCropFilter) getIntent().getParcelableExtra("cropFilter");
					if (cropFilter != null) {
						imageItem.setChanged(true);
						// The new crop starts from reset matrices, degree and flips. The saved
						// matrix is removed from the bundle so that the old transform does not
						// come back with the new crop.
						cropFilter.reset();
						if (savedInstanceBundle != null) {
							savedInstanceBundle.remove("matrix");
						}

						imageItem.getMatrix().reset();
						imageItem.getBackgroundMatrix().reset();
						imageItem.setDegree(0.0f);
						isHFlip = isVFlip = false;
						imageItem.setCropFilter(cropFilter);
						if (imageItem.isMaskShapeEnabled()) {
							// A mask shape needs mode 2, and the matrix is then rebuilt for it.
							imageItem.setPositionMode(2);
							applyFlipAndRotation();
						}
					}
				}
				else {
					loadImage = true;
				}
			}
			else {
				imageItem = new ImageItem();
				imageItem.setContext(getApplicationContext());
				imageItem.setImageUri(this.imageUri);
				imageItem.setLayoutWidth(roundSize);
				imageItem.setLayoutHeight(roundSize);
				ItemHolder.getInstance().addItem(imageItem);
				loadImage = false;
			}
			startLoadingImage(loadImage, false);
		}
		if (this.imageItem.getPositionMode() == 7) {
			itemView.setGestureDisabled(true);
		}
		else {
			itemView.setGestureDisabled(false);
		}
		// Id 0xFFFF, set above, shows whether the view is already attached.
		if (previewLayout.findViewById(0xFFFF) == null) {
			previewLayout.addView(itemView);
		}
		// Zoom limit = roundSize / the image's shorter side. For example, 1080 and a 4000x3000
		// image give 1080 / 3000 = 0.36.
		float scale = Math.min(this.imageItem.getImageWidth(), this.imageItem.getImageHeight());
		if (scale > 0.0f) {
			itemView.setZoomLimit(roundSize / scale);
		}
		itemView.invalidate();
		synchronized (this.imageLoaded) {
			this.imageLoaded.getAndSet(true);
			this.imageLoaded.notifyAll();
		}
		if (isChangedFromResult) {
			imageItem.setChanged(isChangedFromResult);
		}
		// Back from the custom blur picker, the item's saved bundle is restored, and then the blur
		// mode is opened again.
		if (this.itemStateBundle != null && this.isFromCustomBlurBg) {
			this.imageItem.setBundle(this.itemStateBundle);
			this.restoreEditState();
		}
		if (this.isFromCustomBlurBg) {
			this.isFromCustomBlurBg = false;
			enterBlurBackground();
		}
		// isEmpty also covers a null path from a bundle without the key. A path whose file is gone
		// is skipped.
		if (!TextUtils.isEmpty(this.customBlurBgPath)) {
			Uri fromFile = Uri.parse(this.customBlurBgPath);
			if (FileUtils.exists(fromFile.getPath())) {
				this.imageItem.setBlurBgUri(fromFile);
			}
		}
	}
	static final int BITMAP_READY_MSG = 4101;
	static final int SAVING_DONE_MSG = 4098;
	private static final int FILTER_PROCESSING_DONE_MSG = 4100;
	private static final int BUTTON_CANCEL_PRESSED_MSG = 12288;
	private static final int BUTTON_DONE_PRESSED_MSG = 12289;

	/**
	 * Shows the loading overlay and starts LoadImageThread. cancelEdit's filter branch passes true
	 * for both flags.
	 */
	private void startLoadingImage(boolean reload, boolean skipSavedState) {
		showProgress(getString(R.string.loading_progress_title), false);
		new LoadImageThread(this, reload, skipSavedState).start();
	}

	/**
	 * Writes the editor's state under fixed keys. The matrix is stored as nine floats.
	 * restoreStateFromBundle here reads the flips, degree, paths, changed flag, blur fields and
	 * item bundle, but not matrix, positionMode or borderMode.
	 */
	private void saveStateToBundle(Bundle state) {
		state.putBoolean("isFromCustomBlurBg", isFromCustomBlurBg);
		state.putString("savedCustomBlurBgPath", customBlurBgPath);
		if (this.imageItem != null) {
			float[] values = new float[9];
			imageItem.getMatrix().getValues(values);
			state.putFloatArray("matrix", values);
			if (ActivityState.orgFileSource != null) {
				state.putSerializable("orgFileSource", ActivityState.orgFileSource);
			}
			state.putInt("positionMode", this.imageItem.getPositionMode());
			state.putInt("borderMode", this.imageItem.getBorderLevel());
			state.putBoolean("mIsHFlip", this.isHFlip);
			state.putBoolean("mIsVFlip", this.isVFlip);
			state.putInt("degree", this.degree);
			state.putString("savedImagePath", this.savedImagePath);
			state.putBoolean("isChanged", this.imageItem.isChanged());
			state.putString("filteredImagePath", this.filteredImagePath);
			state.putBundle("itemStateBundle", this.imageItem.getBundle());
		}
	}


	private void restoreStateFromBundle(Bundle savedInstanceState) {
		// Missing keys read as false, 0 or null. The static orgFileSource is overwritten even when
		// the bundle holds none.
		ActivityState.orgFileSource = (ActivityState.FileSource) savedInstanceState.getSerializable("orgFileSource");
		this.isHFlip = savedInstanceState.getBoolean("mIsHFlip");
		this.isVFlip = savedInstanceState.getBoolean("mIsVFlip");
		this.degree = savedInstanceState.getInt("degree");
		this.savedImagePath = savedInstanceState.getString("savedImagePath");
		this.filteredImagePath = savedInstanceState.getString("filteredImagePath");
		boolean imageChanged = savedInstanceState.getBoolean("isChanged");
		if (this.imageItem != null) {
			this.imageItem.setChanged(imageChanged);
		}
		this.isFromCustomBlurBg = savedInstanceState.getBoolean("isFromCustomBlurBg");
		if (imageChanged) {
			// The changed flag is also kept in a field, because imageItem may not exist yet.
			// initItemView sets it later.
			this.isChangedFromResult = savedInstanceState.getBoolean("isChanged");
		}
		if (savedInstanceState.getBundle("itemStateBundle") != null) {
			this.itemStateBundle = savedInstanceState.getBundle("itemStateBundle");
		}
		this.customBlurBgPath = savedInstanceState.getString("savedCustomBlurBgPath");
	}

	@Override
	public final void onFragmentAttached(Fragment fragment) {
		String tag = fragment.getTag();
		if (tag.equals("PositionFragment") && imageItem != null) {

			// Sideways = (quarter turns, plus one for a landscape image) mod 4 is odd. For
			// example, degree 90 on a landscape image gives 2, which is not sideways, while on a
			// portrait image it gives 1, which is sideways.
			int degreeCount = degree/90;
			if (imageItem.getImageWidth() > imageItem.getImageHeight()) {
				degreeCount++;
			}
			degreeCount %= 4;
			PositionFragment fragment1 = (PositionFragment) getSupportFragmentManager().findFragmentByTag("PositionFragment");
			if (degreeCount%2 == 0) {
				isSidewaysRotated = false;
			}
			else {
				isSidewaysRotated = true;
			}
			fragment1.setRotated(isSidewaysRotated);

		}
	}

	@Override
	public final void onFilterSelected(int index) {
		if (gpuImageView != null) {
			// The type is stored on the item even when it is out of range. A preview filter is
			// built only for 0 to 19.
			imageItem.getGpuFilter().setType((byte) index);
			if (index < 0 || index > 19) {
				return;
			}
			this.gpuFilter = new FilterProvider(this).createFilter((byte) index, gpuViewWidth, gpuViewHeight);
			Logger.log(ACTIVITY_NAME, "mGPUImageView = " + gpuImageView);
			gpuImageView.setFilter(gpuFilter);
			gpuImageView.requestRender();
		}
	}

	@Override
	public final void onBlurModeSelected(int level) {
		this.imageItem.setBlurLevel(level);
		this.itemView.invalidate();
	}


	@Override
	public final void onPositionModeSelected(int mode) {
		if (imageItem != null) {
			int positionMode = mode;
			// Modes 3 to 6 are turned back by one step per quarter turn, wrapping below 3 to 6.
			// For example, mode 4 at 180 degrees gives count 2, so 4 becomes 3, then 2 wraps to 6.
			if ((positionMode == 3
					|| positionMode == 5
					|| positionMode == 4) || positionMode == 6) {
				int count;
				count = degree / 90 + 4;
				count = count % 4;
				positionMode = mode;
				while (count-- > 0) {
					positionMode -=1;
					if (positionMode < 3) {
						positionMode = 6;
					}
				}
			}
			// Each mode choice resets the scale and sets the mask scale to 0.95 before the matrix
			// is rebuilt, and gestures lock only in mode 7.
			imageItem.resetScale();
			imageItem.setMaskScale(0.95f);
			imageItem.setPositionMode(positionMode);
			applyFlipAndRotation();
			itemView.invalidate();
			imageItem.setChanged(true);
			itemView.setGestureDisabled(positionMode == 7);
			this.changedPosition = true;
		}
	}


	@Override
	public final void onZoomChanged(float zoomFactor, boolean rotate) {
		if (imageItem != null) {
			if (7 == imageItem.getPositionMode()) {
				imageItem.setPositionMode(1);
			}
			// With rotate set, the matrix is rebuilt and the zoom is absolute, and mode 2 also
			// divides by the full-mode scale. Without it, the factor is taken relative to the
			// current ratio, so a ratio of 2 over a base of 1 and a factor of 3 gives zoom(1.5).
			float scale = 1.0f;
			if (rotate) {
				applyFlipAndRotation();
			}
			else {
				scale = (float) (imageItem.getScaleRatio() / imageItem.getBaseScale());
			}
			if (imageItem.getPositionMode() == 2 && rotate) {
				imageItem.zoom(zoomFactor / imageItem.getFullModeScale() / scale);
			}
			else {
				imageItem.zoom(zoomFactor / scale);
			}
			itemView.invalidate();
			this.zoomedIn = true;
		}
	}

	@Override
	public final void onButtonSelected(int buttonId) {
		switch (buttonId) {
			// The keyboard button focuses the input and shows the keyboard. The font buttons take
			// focus away and hide the keyboard, so the style panel can be used.
			case R.id.text_keyboard_btn://键盘
				textInputView.setFocusable(true);
				textInputView.setFocusableInTouchMode(true);
				textInputView.requestFocus();
				showSoftKeyboard(true);
				break;
			case R.id.text_font_btn:
			case R.id.text_fontstyle_btn://花字
				textInputView.setFocusableInTouchMode(false);
				textInputView.setFocusable(false);
				showSoftKeyboard(false);
				break;
		}
		// Button id 0 ends style editing. Any other id opens the text panel in style editing, and
		// the id is remembered.
		if (buttonId == 0) {
			this.isTextStyleEditing = false;
			itemView.invalidate();
		}
		else {
			setTextPanelShown(true);
			this.isTextStyleEditing = true;
			itemView.invalidate();
		}
		this.selectedTextBtnId = buttonId;
	}

	@Override
	public final RectF getClipRect() {
		// Only mode 7 clips drawing to the image's mapped bounds. Every other mode returns null.
		if (imageItem.getPositionMode() == 7) {
			return imageItem.getMappedBounds();
		}
		return null;
	}

	@Override
	public final void onFrameSizeChanged(int maskIndex, float zoomRatio) {
		if (imageItem != null && itemView != null) {
			// In modes 1 or 2, a frame switches to mode 2 only when the scale differs from mask
			// scale times full-mode scale by more than 1e-5. Every other mode always switches.
			// Index 0 or less means no frame: the ratio becomes 1 and the saved position mode
			// comes back.
			if (maskIndex > 0) {
				if (imageItem.getPositionMode() == 2 || imageItem.getPositionMode() == 1) {
					float zoomRatioMinLimit = this.imageItem.getMaskScale() * this.imageItem.getFullModeScale();
					if (Math.abs(zoomRatioMinLimit - imageItem.getScale()) > 1.0E-5) {
						imageItem.setPositionMode(2);
					}
				}
				else {
					imageItem.setPositionMode(2);
				}
			}
			else {
				zoomRatio = 1.0f;
				imageItem.setPositionMode(imageItem.getSavedPositionMode());
			}
			imageItem.setMaskShape(maskIndex);
			imageItem.setMaskScale(zoomRatio);
			// The background color is set again unchanged after the mask changes.
			imageItem.setBackgroundColor(imageItem.getBackgroundColor());
			itemView.setGestureDisabled(7 == imageItem.getPositionMode());

			applyFlipAndRotation();
			imageItem.zoom(zoomRatio);
			itemView.invalidate();
		}
	}

	@Override
	public final void onCustomBlurRemoved() {
		imageItem.setBlurBgUri(null);
		itemView.invalidate();
	}

	@Override
	public final void onCustomBlurRequested() {
		// Marks that the user left for the custom blur picker, so the blur mode can be opened
		// again when the item view is rebuilt.
		isFromCustomBlurBg = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the custom blur image request, and only when data is present. resultCode is
		// not checked.
		if (requestCode == BlurBackgroundFragment.REQUEST_CUSTOM_BLUR_IMAGE && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				try {
					// Flag 1 is read permission, granted to the app's own package. If granting
					// fails, AppUtils decides for one provider's URIs whether to drop the URI or
					// replace it with a local path.
					grantUriPermission("com.jalralin.instashot", uri, 1);
				} catch (Exception e) {
					e.printStackTrace();
					String uriString = uri.toString();
					if (uriString.startsWith("content://com.google.android.apps.photos.contentprovider")) {
						if (AppUtils.isGooglePhotosUri(uri)) {
							uri = null;
						} else {
							uri = Uri.parse(AppUtils.extractLocalPath(uri.toString()));
						}
					}
				}
				showProgress(getString(R.string.loading_progress_title), false);
				// The import runs behind the loading overlay, even when uri became null above.
				new ImportImageThread(this, uri).start();
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.open_image_failed_hint), Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Forwards a key to the emoji fragment only while mode 8 is open and the fragment exists. Any
	 * Throwable is swallowed, and onKeyDown ignores the return value.
	 */
	private boolean dispatchKeyToEmoji(int keyCode) {
		try {
			KeyEventHandler emFragment = null;
			if (this.editState == 8) {
				emFragment = (KeyEventHandler) findFragment("EmojiFragment");
			}
			if (emFragment != null)
				return emFragment.onKeyDown(keyCode);
		} catch (Throwable th) {}
		return false;
	}
}
