/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, that reach the photo editor
 * the way a user does: a PNG is written to the cache, the main screen's pick intent is answered
 * with it, and each activity is built from the intent the previous one sent. follow and idle are
 * the shared glue; they check which activity was started, build it, and run the main looper until
 * its loading view hides. Filter and crop results are read back from the editor's imageItem,
 * partly by applying its crop filter to a fresh copy of the test picture.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.instashot.data.ItemHolder;
import com.jalralin.instashot.filter.ISGPUFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import videoeditor.video.star.videostars.R;

/** The photo editor's filter strip and the crop page, reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterCropTest {

    @Before
    public void reset() {
        // ItemHolder is reached through getInstance and outlives a single test; clearing it keeps
        // items from an earlier test out of the editor.
        ItemHolder.getInstance().clearItems();
    }

    /** A dark grey picture with a blue band along its bottom 30 rows. */
    static Bitmap picture(int width, int height) {
        // The blue band marks the bottom edge, so after a crop or a rotation the position of the
        // blue pixels shows which part of the image survived.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(0, height - 30, width, height, blue);
        return bitmap;
    }

    static ImageEditActivity openEditor() throws Exception {
        return openEditor(400, 300);
    }

    /** Writes the picture as a PNG, picks it on the main screen and opens the editor from the intent the app sends. */
    static ImageEditActivity openEditor(int width, int height) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // reqGlEsVersion 0x20000 reports OpenGL ES 2.0; it is set before the app starts, so the
        // app sees a device with that support.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        File png = new File(context.getCacheDir(), "pick.png");
        // try-with-resources closes the stream, so the PNG is complete before the app reads it.
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // External storage is marked mounted before the pick; the assertion below adds the latest
        // toast to its message to show why no picker was started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = AppStartTest.startApp();
        main.findViewById(R.id.btn_select_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertNotNull("the photo button starts a picker: " + ShadowToast.getTextOfLatestToast(), pick);
        // The file URI is fed back as the picker's result, which makes MainActivity start the
        // editor.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return follow(main, ImageEditActivity.class);
    }

    /** Builds the activity the given one started and waits until its progress layout is gone. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity is started", next);
        // Comparing class names fails the test if the app moved to a different screen than
        // expected.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() runs the whole start-up lifecycle, so the layout exists before idle looks up its
        // views.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle(activity);
        return activity;
    }

    /** Runs the main looper until the progress layout is hidden (bounded). */
    static void idle(Activity activity) {
        View progress = activity.findViewById(R.id.progress_view_layout);
        // Worked bound: 500 passes with a 20 ms sleep each wait about 10 s at most for background
        // loading before the final assert fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A layout without a progress view (null) counts as already loaded.
            if (progress == null || progress.getVisibility() != View.VISIBLE) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever was posted in the pass that hid the progress view.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("loading ends", progress == null || progress.getVisibility() != View.VISIBLE);
    }

    /** Opens the filter strip and taps the thumbnails at the given positions. */
    private static EditorFragment pickFilters(ImageEditActivity editor, int... positions) {
        editor.findViewById(R.id.btn_filter).performClick();
        idle(editor);
        EditorFragment strip = (EditorFragment) editor.findFragment("ImageFilterEditFragment");
        assertNotNull("the filter strip opens", strip);
        ViewGroup list = strip.getView().findViewById(R.id.filter_list_layout);
        // The positions passed in must be below this count of 20 thumbnails.
        assertEquals(20, list.getChildCount());
        for (int position : positions) {
            // Each tap goes to the thumbnail's filter_ripple child, so several positions in one
            // call act as successive selections.
            list.getChildAt(position).findViewById(R.id.filter_ripple).performClick();
        }
        return strip;
    }

    @Test
    public void filterApplyKeepsTheLastPickAndCancelDropsIt() throws Exception {
        ImageEditActivity editor = openEditor();
        // Picks 3 then 7: after apply the type must be 7, the last tap; editState -1 shows the
        // editor left the filter state, and the width of 400 shows filtering did not resize the
        // image.
        EditorFragment strip = pickFilters(editor, 3, 7);
        strip.getView().findViewById(R.id.btn_apply).performClick();
        idle(editor);
        assertEquals(7, editor.imageItem.getGpuFilter().getType());
        assertNull(editor.findFragment("ImageFilterEditFragment"));
        assertEquals(-1, editor.editState);
        assertEquals(400, editor.imageItem.getImageWidth());

        strip = pickFilters(editor, 11);
        // This strip is cancelled after picking 11, so the applied type 7 must survive, and the
        // crop intent must carry it as the gpuFilter extra.
        strip.getView().findViewById(R.id.btn_cancel).performClick();
        idle(editor);
        assertEquals("cancel keeps the applied type", 7, editor.imageItem.getGpuFilter().getType());
        assertNull(editor.findFragment("ImageFilterEditFragment"));
        editor.findViewById(R.id.btn_crop).performClick();
        ISGPUFilter carried = shadowOf(editor).getNextStartedActivity().getParcelableExtra("gpuFilter");
        assertEquals("the crop page gets the filter", 7, carried.getType());
    }

    /** From the editor's crop button to the crop page, loaded. */
    private static ImageCropActivity openCrop(ImageEditActivity editor) {
        editor.findViewById(R.id.btn_crop).performClick();
        // The crop button finishes the editor, so applying or cancelling a crop later starts a new
        // editor instead of returning to this one.
        assertTrue(editor.isFinishing());
        return follow(editor, ImageCropActivity.class);
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event with zero times and no meta state; it is recycled after dispatch
        // because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static RectF cropRect(ImageCropActivity crop) {
        // The float cropRectF gives the ratios; the int cropRect is used as touch coordinates on
        // cropImageView.
        return crop.cropController.highlightView.cropRectF;
    }

    private static float ratio(RectF rect) {
        return rect.width() / rect.height();
    }

    @Test
    public void cropToARatioAndDragCropsTheEditorsImage() throws Exception {
        ImageCropActivity crop = openCrop(openEditor());
        Bitmap shown = crop.originalBitmap;
        // Worked check: with the 400x300 picture the crop width starts equal to the bitmap width
        // within 1 px, so the whole image is selected.
        assertEquals("starts on the original, whole", shown.getWidth(), cropRect(crop).width(), 1f);
        crop.findViewById(R.id.btn_crop_1_1).performClick();
        assertEquals(cropRect(crop).height(), cropRect(crop).width(), 1f);
        crop.findViewById(R.id.btn_crop_original).performClick();
        assertEquals(shown.getWidth() / (float) shown.getHeight(), ratio(cropRect(crop)), 0.02f);
        crop.findViewById(R.id.btn_crop_16_9).performClick();
        assertEquals(16 / 9f, ratio(cropRect(crop)), 0.02f);
        float top = cropRect(crop).top;
        Rect box = crop.cropController.highlightView.cropRect;
        // Dragging from the box's center moves it instead of resizing it; 200 px down pushes it
        // toward the blue band, which the final pixel check needs.
        touch(crop.cropImageView, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
        touch(crop.cropImageView, MotionEvent.ACTION_MOVE, box.centerX(), box.centerY() + 200);
        touch(crop.cropImageView, MotionEvent.ACTION_UP, box.centerX(), box.centerY() + 200);
        assertTrue("the drag moves the rectangle down", cropRect(crop).top > top);
        assertEquals(16 / 9f, ratio(cropRect(crop)), 0.02f);
        crop.findViewById(R.id.btn_apply).performClick();
        ImageEditActivity editor = follow(crop, ImageEditActivity.class);
        // The tolerance is widened to 0.03 here because the applied crop is rounded to whole image
        // pixels.
        assertEquals(16 / 9f, editor.imageItem.getImageWidth() / (float) editor.imageItem.getImageHeight(), 0.03f);
        // The crop is applied to a fresh 400x300 picture; a blue pixel at x 200 in the last row
        // shows the crop reaches the bottom 30 rows.
        Bitmap cropped = editor.imageItem.getCropFilter().apply(picture(400, 300));
        assertEquals("the dragged crop reaches the bottom band", Color.BLUE, cropped.getPixel(200, cropped.getHeight() - 1));
    }

    @Test
    public void cropRatiosTurnForAPortraitPhoto() throws Exception {
        // With a 300x400 portrait picture the 16:9 button gives 9/16, so the ratios turn to the
        // photo's orientation.
        ImageCropActivity crop = openCrop(openEditor(300, 400));
        crop.findViewById(R.id.btn_crop_16_9).performClick();
        assertEquals(9 / 16f, ratio(cropRect(crop)), 0.02f);
        crop.findViewById(R.id.btn_crop_1_1).performClick();
        assertEquals(1f, ratio(cropRect(crop)), 0.02f);
        float side = cropRect(crop).width();
        Rect box = crop.cropController.highlightView.cropRect;
        // Grabbing a sixth of the box height below its top lands near the top edge, so the 40 px
        // drag resizes the square instead of moving it, and the 1:1 ratio must hold.
        float y = box.top + box.height() / 6f;
        touch(crop.cropImageView, MotionEvent.ACTION_DOWN, box.centerX(), y);
        touch(crop.cropImageView, MotionEvent.ACTION_MOVE, box.centerX(), y + 40);
        touch(crop.cropImageView, MotionEvent.ACTION_UP, box.centerX(), y + 40);
        assertTrue("the top edge drag shrinks the crop", cropRect(crop).height() < side);
        assertEquals("and keeps its ratio", 1f, ratio(cropRect(crop)), 0.02f);
        // 16:9 is chosen again before apply, so the applied crop is 9/16 and not the dragged
        // square.
        crop.findViewById(R.id.btn_crop_16_9).performClick();
        crop.findViewById(R.id.btn_apply).performClick();
        ImageEditActivity editor = follow(crop, ImageEditActivity.class);
        assertEquals(9 / 16f, editor.imageItem.getImageWidth() / (float) editor.imageItem.getImageHeight(), 0.03f);
    }

    @Test
    public void squareCropOfATurnedPhotoStaysTurned() throws Exception {
        ImageEditActivity editor = openEditor();
        // The photo is turned 90 degrees before cropping, so the square crop must keep the turn:
        // the blue bottom band ends up along the left column, checked at mid height.
        editor.findViewById(R.id.btn_rotate90).performClick();
        ImageCropActivity crop = openCrop(editor);
        crop.findViewById(R.id.btn_crop_1_1).performClick();
        crop.findViewById(R.id.btn_apply).performClick();
        editor = follow(crop, ImageEditActivity.class);
        assertEquals(editor.imageItem.getImageWidth(), editor.imageItem.getImageHeight());
        Bitmap cropped = editor.imageItem.getCropFilter().apply(picture(400, 300));
        assertEquals("the bottom band turned to the left", Color.BLUE, cropped.getPixel(0, cropped.getHeight() / 2));
    }

    @Test
    public void cropCancelLeavesTheImageWhole() throws Exception {
        ImageCropActivity crop = openCrop(openEditor());
        crop.findViewById(R.id.btn_crop_1_1).performClick();
        // Cancel after choosing 1:1 must hand back an editor whose image is still the full
        // 400x300.
        crop.findViewById(R.id.btn_cancel).performClick();
        ImageEditActivity editor = follow(crop, ImageEditActivity.class);
        assertEquals(400, editor.imageItem.getImageWidth());
        assertEquals(300, editor.imageItem.getImageHeight());
    }
}
