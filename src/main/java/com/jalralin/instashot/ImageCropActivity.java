/*
 * Runs the crop screen: it loads the incoming image on a background thread, lets the user pick a
 * crop ratio, and hands the result to ImageEditActivity. onCreate wires each ratio button and its
 * checked icon to a listener, shows the progress view and starts CropImageLoader.
 * initOriginalBitmap decodes the image within a screen-sized bound and halves that bound after
 * out-of-memory errors. setCropRatio creates or resizes the highlight in CropController, and
 * applyCrop turns the highlight rectangle into an ISCropFilter measured in fractions of the bitmap
 * size. ActivityHandler receives status messages on the main thread.
 */
package com.jalralin.instashot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalralin.dialog.AppUtils;
import com.jalralin.dialog.EventLogger;
import com.jalralin.dialog.ImageUtils;
import com.jalralin.dialog.Logger;
import com.jalralin.dialog.ReportLogger;
import com.jalralin.dialog.StorageHelper;
import com.jalralin.instashot.crop.CropController;
import com.jalralin.instashot.crop.CropImageView;
import com.jalralin.instashot.crop.HighlightView;
import com.jalralin.instashot.filter.ISCropFilter;
import com.jalralin.instashot.filter.ISGPUFilter;
import com.jalralin.instashot.ga.StepReporter;

import java.lang.ref.WeakReference;

import videoeditor.video.star.videostars.R;

public class ImageCropActivity extends BaseActivity {

    public static int[] maxSizes = { 640, 480, 320 };

    Bitmap originalBitmap;
    CropImageView cropImageView;
    CropController cropController;

    /**
     * All four ratio flags are set together in onCreate from the isImageHorizontal extra;
     * orientationFlagOriginal keeps its initial true.
     */
    boolean orientationFlagOriginal = true;
    boolean orientationFlag5x4 = true;
    boolean orientationFlag4x3 = true;
    boolean orientationFlag3x2 = true;
    boolean orientationFlag16x9 = true;

    private View originalButton;
    ImageView originalChecked;
    private View button1x1;
    ImageView checked1x1;
    private View button5x4;
    private ImageView icon5x4;
    private TextView label5x4;
    ImageView checked5x4;
    private View button4x3;
    Matrix imageMatrix;
    private ImageView icon4x3;
    private TextView label4x3;
    ImageView checked4x3;
    private View button3x2;
    private ImageView icon3x2;
    private TextView label3x2;
    ImageView checked3x2;
    private View button16x9;
    private ImageView icon16x9;
    private TextView label16x9;
    ImageView checked16x9;
    /**
     * Holds the one checked icon currently shown; highlightRatioIcon hides it before showing
     * another.
     */
    private ImageView selectedRatioIcon = null;

    Uri imagePath = null;
    private int retryCount = 0;

    View progressLayout;

    /**
     * Width and height of the last ratio passed to setCropRatio; both stay -1 until a ratio is
     * chosen.
     */
    int[] requestedRatio = { -1, -1 };

    Bitmap cachedBitmap = null;
    boolean useOriginalFile = false;

    /**
     * While true, the back key is consumed; clearBusy and message 4355 set it back to false.
     */
    private boolean isBusy = false;

    boolean isDestroyed = false;

    /**
     * Created on the main thread, so its messages are handled there; it holds the activity only
     * through a weak reference.
     */
    ActivityHandler messageHandler = new ActivityHandler(this);

    /**
     * The first call creates the highlight and only then gives the controller the bitmap; later
     * calls just change the aspect ratio. Either way the pair is remembered in requestedRatio.
     */
    static void setCropRatio(ImageCropActivity activity, int width, int height) {
        if (activity.cropController.highlightView == null) {
            activity.cropController.createHighlight(width, height);
            activity.cropController.setImage(activity.originalBitmap);
        } else {
            activity.cropController.setAspectRatio(width, height);
        }
        activity.requestedRatio[0] = width;
        activity.requestedRatio[1] = height;
    }

    static boolean clearBusy(ImageCropActivity activity) {
        activity.isBusy = false;
        return false;
    }

    /**
     * Without a highlight, a valid bitmap or a crop rectangle, the filter stays null and the edit
     * screen receives no cropFilter.
     */
    static void applyCrop(ImageCropActivity activity) {
        ISCropFilter filter = null;
        EventLogger.logEvent(activity, "ImageCrop", "Crop", "Crop/Apply");
        ReportLogger.appendLog("ImageCrop:Crop:Apply");
        StepReporter.reportScreenOut("Crop");
        CropController controller = activity.cropController;
        Bitmap bitmap = activity.originalBitmap;
        if (controller.highlightView != null && ImageUtils.isBitmapValid(bitmap)) {
            HighlightView highlightView = controller.highlightView;
            Rect rect;
            if (highlightView.cropRectF == null) {
                rect = null;
            } else {
                // The int casts truncate the float rectangle to whole pixels.
                rect = new Rect((int) highlightView.cropRectF.left, (int) highlightView.cropRectF.top,
                        (int) highlightView.cropRectF.right, (int) highlightView.cropRectF.bottom);
            }
            if (rect != null) {
                // crop area relative to the bitmap size
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                // For an 800x600 bitmap and rect (100,60,500,360), this gives 0.125, 0.1, 0.5 and
                // 0.5.
                filter = new ISCropFilter(rect.left / width, rect.top / height, rect.width() / width, rect.height() / height);
            }
        }
        // The matrix from the matrixValues extra goes along only when a filter was built.
        if (activity.imageMatrix != null && filter != null) {
            filter.setMatrix(activity.imageMatrix);
        }
        activity.finishWithFilter(filter);
    }

    static void updateRatioLabels(ImageCropActivity activity, boolean isHorizontal) {
        activity.applyRatioLabels(isHorizontal);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_crop_layout);

        TextView infoTitleTxt = (TextView) findViewById(R.id.info_title);
        infoTitleTxt.setText(this.getString(R.string.fragment_crop_title));
        View cancelBtn = findViewById(R.id.btn_cancel);
        View applyBtn = findViewById(R.id.btn_apply);
        cancelBtn.setOnClickListener(new CropCancelListener(this));
        applyBtn.setOnClickListener(new CropApplyListener(this));

        // loading view
        progressLayout = findViewById(R.id.progress_view_layout);

        originalChecked = (ImageView) findViewById(R.id.crop_original_checked_icon);
        checked1x1 = (ImageView) findViewById(R.id.crop_1_1_checked_icon);
        checked5x4 = (ImageView) findViewById(R.id.crop_5_4_checked_icon);
        checked4x3 = (ImageView) findViewById(R.id.crop_4_3_checked_icon);
        checked3x2 = (ImageView) findViewById(R.id.crop_3_2_checked_icon);
        checked16x9 = (ImageView) findViewById(R.id.crop_16_9_checked_icon);
        // isImageHorizontal defaults to false, so without the extra the portrait labels and flags
        // are used.
        boolean isHorizontal = getIntent().getBooleanExtra("isImageHorizontal", false);
        if(isHorizontal){
            orientationFlag5x4 = true;
            orientationFlag3x2 = true;
            orientationFlag4x3 = true;
            orientationFlag16x9 = true;
        }else{
            orientationFlag5x4 = false;
            orientationFlag3x2 = false;
            orientationFlag4x3 = false;
            orientationFlag16x9 = false;
        }

        // crop ratio buttons
        originalButton = findViewById(R.id.btn_crop_original);
        // Each ratio shares one listener between its button and its checked icon, so tapping
        // either one selects the same ratio.
        CropOriginalListener originalListener = new CropOriginalListener(this);
        originalChecked.setOnClickListener(originalListener);
        originalButton.setOnClickListener(originalListener);

        button1x1 = findViewById(R.id.btn_crop_1_1);
        Crop1x1Listener listener1x1 = new Crop1x1Listener(this);
        checked1x1.setOnClickListener(listener1x1);
        button1x1.setOnClickListener(listener1x1);

        button5x4 = findViewById(R.id.btn_crop_5_4);
        icon5x4 = (ImageView) findViewById(R.id.crop_5_4_icon);
        label5x4 = (TextView) findViewById(R.id.crop_5_4_text);
        Crop5x4Listener listener5x4 = new Crop5x4Listener(this);
        checked5x4.setOnClickListener(listener5x4);
        button5x4.setOnClickListener(listener5x4);

        button4x3 = findViewById(R.id.btn_crop_4_3);
        icon4x3 = (ImageView) findViewById(R.id.crop_4_3_icon);
        label4x3 = (TextView) findViewById(R.id.crop_4_3_text);
        Crop4x3Listener listener4x3 = new Crop4x3Listener(this);
        checked4x3.setOnClickListener(listener4x3);
        button4x3.setOnClickListener(listener4x3);

        button3x2 = findViewById(R.id.btn_crop_3_2);
        icon3x2 = (ImageView) findViewById(R.id.crop_3_2_icon);
        label3x2 = (TextView) findViewById(R.id.crop_3_2_text);
        Crop3x2Listener listener3x2 = new Crop3x2Listener(this);
        checked3x2.setOnClickListener(listener3x2);
        button3x2.setOnClickListener(listener3x2);

        button16x9 = findViewById(R.id.btn_crop_16_9);
        icon16x9 = (ImageView) findViewById(R.id.crop_16_9_icon);
        label16x9 = (TextView) findViewById(R.id.crop_16_9_text);
        Crop16x9Listener listener16x9 = new Crop16x9Listener(this);
        checked16x9.setOnClickListener(listener16x9);
        button16x9.setOnClickListener(listener16x9);
        applyRatioLabels(isHorizontal);

        cropImageView = (CropImageView) this.findViewById(R.id.image);
        cropImageView.setDrawingCacheEnabled(true);

        cropController = new CropController(this, cropImageView);

        // imagePath stays null when no filePath extra was given.
        String imgPath = getIntent().getStringExtra("filePath");
        if (imgPath != null) {
            imagePath = Uri.parse(imgPath);
        }
        Logger.d("ImageCropActivity", "onCreate, m_imgpath=" + imagePath);

        isDestroyed = false;
        // The progress view is made visible before the loader thread starts.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        Thread loader = new Thread(new CropImageLoader(this));
        loader.start();
    }

    /**
     * Returns true on failure and false only when originalBitmap ends up valid. Any previous
     * bitmap is recycled first, so only one decoded copy is held.
     */
    final boolean initOriginalBitmap() {
        boolean isOOM = false;

        if (ImageUtils.isBitmapValid(originalBitmap)) {
            originalBitmap.recycle();
            originalBitmap = null;
        }

        // The bound is the larger of the screen width and the screen height minus 114 dp.
        int maxLength = Math.max(AppUtils.getDisplayMetrics(this).widthPixels,
                (AppUtils.getDisplayMetrics(this).heightPixels - AppUtils.dpToPx(this, 114.0F)));

        Logger.log("ImageCropActivity", "ImageCropActivity::initOriginal::entry");
        int retryTimes = 0;
        // Only an OutOfMemoryError repeats the loop, with up to three attempts at the bound, half
        // of it and a quarter of it. For 1578 that is 1578, 789 and 394. A null decode without an
        // error leaves isOOM false and ends the loop after one try. A non-positive bound is
        // treated as OOM and also stops the loop.
        do {
            Bitmap bitmap = null;
            try {
                if (maxLength > 0) {
                    bitmap = decodeScaledBitmap(maxLength);
                    if (bitmap != null) {
                        originalBitmap = bitmap;
                        isOOM = false;
                        break;
                    }
                } else {
                    ImageUtils.recycleBitmap(bitmap);
                    isOOM = true;
                    break;
                }
            } catch (OutOfMemoryError oom) {
                isOOM = true;
            }
            // retry with half the size
            if (bitmap == null || isOOM) {
                ImageUtils.recycleBitmap(bitmap);
                retryTimes++;
                maxLength /= 2;
            }
        } while (isOOM && retryTimes < 3);

        Logger.log("ImageCropActivity", "ImageCropActivity::initOriginal::end:isOOM=" + isOOM + " ,isBitmapValid:" + ImageUtils.isBitmapValid(originalBitmap));
        // An invalid bitmap always yields true; a valid one yields the last isOOM, which the
        // successful break left false.
        return (ImageUtils.isBitmapValid(originalBitmap) ? isOOM : true);
    }

    /**
     * Rethrows an OutOfMemoryError from the decode after recycling the partial bitmap, so the
     * caller can try a smaller size. A 9-value matrix extra replaces imageMatrix
     * and refits the bitmap; matrices of any other length are ignored. A GPU filter extra is
     * applied only to a valid bitmap.
     */
    private Bitmap decodeScaledBitmap(int maxLength) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageUtils.decodeSampledBitmap(this, maxLength, maxLength, imagePath);
            if (bitmap != null) {
                Logger.log("ImageCropActivity", "doFilterWithOriginal::min lenght = " + maxLength + ", width * height = " + bitmap.getWidth() + " * " + bitmap.getHeight());
                float[] matrixValues = getIntent().getFloatArrayExtra("matrixValues");
                if (matrixValues != null && matrixValues.length == 9) {
                    imageMatrix = new Matrix();
                    imageMatrix.setValues(matrixValues);
                    // imageMatrix is kept on the activity so applyCrop can later attach it to the
                    // crop filter.
                    bitmap = ImageUtils.fitBitmapToSize(bitmap, imageMatrix, maxLength, maxLength);
                }
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            ImageUtils.recycleBitmap(bitmap);
            throw oom;
        }
        if (ImageUtils.isBitmapValid(bitmap)) {
            // The GPU filter runs after any matrix fit, so it works on the already resized bitmap.
            ISGPUFilter gpuFilter = getIntent().getParcelableExtra("gpuFilter");
            if (gpuFilter != null) {
                bitmap = gpuFilter.apply(bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Starts ImageEditActivity with no cropFilter, so the edit screen receives only the original
     * file path and the saved state.
     */
    final void cancelCrop() {
        EventLogger.logEvent(this, "ImageCrop", "Crop", "Crop/Cancel");
        ReportLogger.appendLog("ImageCrop:Crop:cancel");
        StepReporter.reportScreenOut("Crop");
        finishWithFilter(null);
        this.finish();
    }

    /**
     * Both apply and cancel end here. The edit screen always gets isFromCropPage plus the incoming
     * filePath and savedInstanceState bundle, and gets cropFilter only when one was built.
     */
    private void finishWithFilter(ISCropFilter filter) {
        Intent intent = new Intent();

        intent.setClass(this, ImageEditActivity.class);
        intent.putExtra("isFromCropPage", true);

        if (filter != null) intent.putExtra("cropFilter", filter);

        if (this.getIntent() != null) {
            Intent ii = this.getIntent();

            intent.putExtra("filePath", ii.getStringExtra("filePath"));
            intent.putExtra("savedInstanceState", ii.getBundleExtra("savedInstanceState"));
        }
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Handles the status codes sent by background work. 4355 ends the busy state and may open the
     * edit screen, the other listed codes show storage error toasts, and unknown codes are
     * ignored.
     */
    final class ActivityHandler extends Handler {
        protected WeakReference<Activity> activityRef;

        ActivityHandler(ImageCropActivity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected or has started finishing
            // are dropped, so no toast or navigation follows a closed screen.
            if (activityRef.get() == null || activityRef.get().isFinishing()) return;
            switch (msg.what) {
                case 4355: {
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                    isBusy = false;
                    String outputPath = null;
                    if (useOriginalFile) {
                        outputPath = StorageHelper.getFilePath(activityRef.get(), StorageHelper.OUTPUT_DIR,
                                "origin.png");
                        Intent intent = new Intent();

                        intent.setClass(ImageCropActivity.this, ImageEditActivity.class);
                        intent.putExtra("filePath", Uri.parse("file://" + outputPath).toString());
                        intent.putExtra("isFromCropPage", true);

                        if (activityRef.get().getIntent() != null) {
                            Intent ii = activityRef.get().getIntent();

                            intent.putExtra("orgFilePath", ii.getStringExtra("filePath"));
                            intent.putExtra("savedInstanceState", ii.getBundleExtra("savedInstanceState"));
                        }
                        ImageCropActivity.this.startActivity(intent);
                        ImageCropActivity.this.finish();
                    }
                    break;
                }
                // These three cases show the not-enough-space, not-mounted and cannot-write hints
                // respectively.
                case 4352: {
                    AppUtils.showToast(ImageCropActivity.this, ImageCropActivity.this.getString(R.string.sd_card_space_not_enough_hint));
                    break;
                }
                case 4354: {
                    AppUtils.showToast(ImageCropActivity.this, ImageCropActivity.this.getString(R.string.sd_card_not_mounted_hint));
                    break;
                }
                case 4353: {
                    AppUtils.showToast(ImageCropActivity.this, ImageCropActivity.this.getString(R.string.folder_cannot_write));
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        cropController.release();
        // cropImageView is cleared only in this branch, so it stays set when no original bitmap
        // was loaded.
        if (originalBitmap != null) {
            if (!originalBitmap.isRecycled()) originalBitmap.recycle();
            originalBitmap = null;
            cropImageView.setImageBitmap(null);
            cropImageView = null;
        }
        if (ImageUtils.isBitmapValid(cachedBitmap)) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While busy, the key is consumed and nothing else happens. Otherwise cancelCrop
            // starts the edit screen and finishes this one before the key is passed to the
            // superclass.
            if (isBusy) {
                return true;
            } else {
                this.cancelCrop();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps a single checked icon visible by hiding the previous one, then tints the new one dark
     * gray.
     */
    public final void highlightRatioIcon(ImageView view) {
        if (selectedRatioIcon != null) selectedRatioIcon.setVisibility(View.GONE);
        view.setColorFilter(Color.rgb(0x27, 0x27, 0x27));
        view.setVisibility(View.VISIBLE);
        selectedRatioIcon = view;
    }

    /**
     * Returns without change when icon5x4 is null or when either group of views is entirely null.
     */
    private void applyRatioLabels(boolean isHorizontal ) {
        if (icon5x4 == null
                || (label5x4 == null && icon4x3 == null && label4x3 == null)
                || (icon3x2 == null && label3x2 == null && icon16x9 == null && label16x9 == null)) {
            return;
        }
        // Landscape images show the wider ratios 5:4, 4:3, 3:2 and 16:9. Portrait images reuse the
        // same buttons with swapped labels 4:5, 3:4, 2:3 and 9:16 and the _p icons.
        if(isHorizontal){
            icon5x4.setImageResource( R.drawable.icon_crop5_4 );
            label5x4.setText( this.getString(R.string.crop_5_4) );
            icon4x3.setImageResource( R.drawable.icon_crop4_3 );
            label4x3.setText( this.getString(R.string.crop_4_3));
            icon3x2.setImageResource( R.drawable.icon_crop3_2 );
            label3x2.setText( this.getString(R.string.crop_3_2) );
            icon16x9.setImageResource( R.drawable.icon_crop16_9 );
            label16x9.setText( this.getString(R.string.crop_16_9) );
        }else{
            icon5x4.setImageResource( R.drawable.icon_crop5_4_p );
            label5x4.setText( this.getString(R.string.crop_4_5) );
            icon4x3.setImageResource( R.drawable.icon_crop4_3_p );
            label4x3.setText( this.getString(R.string.crop_3_4));
            icon3x2.setImageResource( R.drawable.icon_crop3_2_p );
            label3x2.setText( this.getString(R.string.crop_2_3) );
            icon16x9.setImageResource( R.drawable.icon_crop16_9_p );
            label16x9.setText( this.getString(R.string.crop_9_16) );
        }
    }
}
