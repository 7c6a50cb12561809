package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.jalralin.instashot.data.ItemHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import videoeditor.video.star.videostars.R;

/** Issue 6: the photo editor, reached from the main screen's "select photo" with a file the test writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
    private ImageEditActivity a;

    @Before
    public void clearItems() {
        ItemHolder.getInstance().clearItems();
    }

    /** A w x h photo, left half red and right half blue, with the given EXIF orientation (JPEG) or as PNG. */
    static File writePhoto(int w, int h, int exifOrientation) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(b).drawRect(w / 2, 0, w, h, blue);
        boolean jpeg = exifOrientation > 0;
        File f = File.createTempFile("photo", jpeg ? ".jpg" : ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        if (jpeg) {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return f;
    }

    /** Main screen -> btn_select_photo -> the picker answers with the file -> the editor the app starts. */
    ImageEditActivity open(File photo) throws Exception {
        MainActivity main = AppStartTest.startApp();
        main.findViewById(R.id.btn_select_photo).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("DBG pick " + r.intent + " code=" + r.requestCode + " next=" + shadowOf(main).getNextStartedActivityForResult());
        Intent pick = r.intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo).toString(), edit.getStringExtra("filePath"));
        a = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().visible().get();
        idle();
        return a;
    }

    /** The loader threads post back to the main looper: run it until the progress overlay is gone. */
    void idle() throws Exception {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (a.imageItem != null && a.imageItem.getImageWidth() > 0
                    && a.progressLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            Thread.sleep(20);
        }
    }

    void click(int id) throws Exception {
        a.findViewById(id).performClick();
        idle();
    }

    void seek(int id, int progress) {
        SeekBar bar = (SeekBar) a.findViewById(id);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    String matrix() {
        return Arrays.toString(a.imageItem.getMatrixValues());
    }

    /** What the editor shows: the item view drawn into a bitmap. */
    Bitmap render() {
        Bitmap shot = Bitmap.createBitmap(a.itemView.getWidth(), a.itemView.getHeight(), Bitmap.Config.ARGB_8888);
        a.itemView.draw(new Canvas(shot));
        return shot;
    }

    static boolean isRed(int c) {
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    static boolean isBlue(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60;
    }

    // ---- one test a job ----

    @Test
    public void job1_opensPhotoWithExifRotationApplied() throws Exception {
        open(writePhoto(400, 300, ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(300, a.imageItem.getImageWidth());
        assertEquals(400, a.imageItem.getImageHeight());
        Bitmap shot = render();
        int cx = shot.getWidth() / 2;
        assertTrue("left half turned to the top", isRed(shot.getPixel(cx, shot.getHeight() / 4)));
        assertTrue("right half turned to the bottom", isBlue(shot.getPixel(cx, shot.getHeight() * 3 / 4)));
    }

    @Test
    public void job2_rotateFlipAngleZoomAndPinch() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_rotate90);
        assertEquals(90f, a.imageItem.getAngle(), 0.5f);
        Bitmap shot = render();
        assertTrue(isRed(shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 4)));
        click(R.id.btn_flip);
        shot = render();
        assertTrue("flipped", isBlue(shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 4)));
        click(R.id.btn_rotate);
        click(R.id.btn_box_angle);
        float angle = a.imageItem.getAngle();
        seek(R.id.angle_seekbar, 210);
        assertNotEquals(angle, a.imageItem.getAngle(), 1f);
        click(R.id.btn_box_zoom);
        double scale = a.imageItem.getScale();
        seek(R.id.zoomin_seekbar, 80);
        assertTrue(a.imageItem.getScale() > scale);
        click(R.id.btn_apply);
        String before = matrix();
        pinch(100, 160, 220, 160, 5, 8);
        assertNotEquals("pinch and two-finger rotate move the photo", before, matrix());
    }

    @Test
    public void job3_positionFitFillEdgesOriginal() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_position);
        click(R.id.btn_fitfull);
        assertEquals(2, a.imageItem.getPositionMode());
        Bitmap shot = render();
        assertTrue("fill covers the top", isRed(shot.getPixel(shot.getWidth() / 4, 2)));
        click(R.id.btn_fitfit);
        assertEquals(1, a.imageItem.getPositionMode());
        shot = render();
        assertFalse("fit leaves a band", isRed(shot.getPixel(shot.getWidth() / 4, 2)));
        click(R.id.btn_fit_left);
        assertEquals(3, a.imageItem.getPositionMode());
        click(R.id.btn_fitoriginal);
        assertEquals(7, a.imageItem.getPositionMode());
        click(R.id.btn_apply);
        assertEquals(7, a.imageItem.getPositionMode());
    }

    @Test
    public void job4_backgroundColourBlurAndCustomBlurImage() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_background);
        ((ViewGroup) a.findViewById(R.id.color_selector_bar)).getChildAt(3).performClick();
        int colour = a.imageItem.getBackgroundColor();
        assertNotEquals(Color.WHITE, colour);
        assertEquals(colour, render().getPixel(a.itemView.getWidth() / 2, 2));
        click(R.id.btn_blur_bg);
        click(R.id.blur_level_3);
        assertEquals(3, a.imageItem.getBlurLevel());
        click(R.id.btn_custom_blur);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        File bg = writePhoto(200, 200, 0);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bg)));
        for (int i = 0; i < 100 && a.imageItem.getBlurBgUri() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull(a.imageItem.getBlurBgUri());
        assertTrue(new File(a.imageItem.getBlurBgUri().getPath()).length() > 0);
    }

    @Test
    public void job5_frameMaskAndZoom() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_frame);
        ((ViewGroup) a.findViewById(R.id.frame_list_layout)).getChildAt(1).performClick();
        assertEquals(1, a.imageItem.getMaskShapeIndex());
        assertTrue(a.imageItem.isMaskShapeEnabled());
        float scale = a.imageItem.getMaskScale();
        seek(R.id.frame_zoom_seekbar, 20);
        assertNotEquals(scale, a.imageItem.getMaskScale(), 0.01f);
        click(R.id.btn_apply);
        assertEquals(1, a.imageItem.getMaskShapeIndex());
    }

    @Test
    public void job6_cancelRestoresApplyKeepsBackAsks() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_background);
        ((ViewGroup) a.findViewById(R.id.color_selector_bar)).getChildAt(3).performClick();
        click(R.id.btn_cancel);
        assertEquals(Color.WHITE, a.imageItem.getBackgroundColor());
        click(R.id.btn_position);
        click(R.id.btn_fitfull);
        click(R.id.btn_apply);
        assertEquals(2, a.imageItem.getPositionMode());
        assertTrue(a.imageItem.isChanged());
        back();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // ---- rules, branches and error paths ----

    @Test
    public void brokenOrMissingFileShowsErrorDialog() throws Exception {
        File broken = File.createTempFile("broken", ".jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[]{1, 2, 3});
        }
        for (File f : new File[]{broken, new File(broken.getParent(), "missing.jpg")}) {
            ShadowDialog.reset();
            open(f);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(f.getName(), dialog);
            assertTrue(dialog.isShowing());
        }
    }

    @Test
    public void fourQuarterTurnsAndTwoFlipsGiveTheStartingPhoto() throws Exception {
        open(writePhoto(400, 300, 0));
        String start = matrix();
        for (int i = 0; i < 4; i++) {
            click(R.id.btn_rotate90);
        }
        assertEquals(0f, a.imageItem.getDegree(), 0f);
        click(R.id.btn_rotate90);
        click(R.id.btn_flip);
        click(R.id.btn_flip);
        click(R.id.btn_rotate90);
        click(R.id.btn_rotate90);
        click(R.id.btn_rotate90);
        float[] want = parse(start);
        float[] got = a.imageItem.getMatrixValues();
        for (int i = 0; i < 9; i++) {
            assertEquals(start + " vs " + matrix(), want[i], got[i], 0.01f);
        }
    }

    @Test
    public void originalPositionStopsGesturesAndCancelRestoresTheMode() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_position);
        click(R.id.btn_fitoriginal);
        String held = matrix();
        pinch(100, 160, 220, 160, 5, 8);
        assertEquals("gestures are off in original mode", held, matrix());
        click(R.id.btn_cancel);
        assertEquals(1, a.imageItem.getPositionMode());
        String fitted = matrix();
        pinch(100, 160, 220, 160, 5, 8);
        assertNotEquals(fitted, matrix());
    }

    @Test
    public void blurLevelZeroToFourAndCancelDropsTheBlur() throws Exception {
        open(writePhoto(400, 300, 0));
        int before = a.imageItem.getBlurLevel();
        click(R.id.btn_background);
        click(R.id.btn_blur_bg);
        for (int level = 0; level <= 4; level++) {
            click(getId("blur_level_" + level));
            assertEquals(level, a.imageItem.getBlurLevel());
        }
        click(R.id.btn_cancel);
        assertEquals(before, a.imageItem.getBlurLevel());
    }

    @Test
    public void backLeavesAtOnceWhenUnchangedAndFirstClosesAnOpenTool() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_frame);
        ((ViewGroup) a.findViewById(R.id.frame_list_layout)).getChildAt(1).performClick();
        back();
        assertEquals("back closes the tool and restores", 0, a.imageItem.getMaskShapeIndex());
        assertFalse(a.isFinishing());
        a.imageItem.setChanged(false);
        back();
        assertNull("no question when nothing changed", ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- small helpers ----

    void back() throws Exception {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    int getId(String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    static float[] parse(String values) {
        String[] parts = values.substring(1, values.length() - 1).split(", ");
        float[] out = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = Float.parseFloat(parts[i]);
        }
        return out;
    }

    /** Two fingers spread apart and turn: steps of (dx, dy) on each finger, in opposite directions. */
    void pinch(float x0, float y0, float x1, float y1, float dx, float dy) {
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
        }
        pc[0].x = x0; pc[0].y = y0; pc[1].x = x1; pc[1].y = y1;
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 1, pp, pc);
        touch(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, pp, pc);
        for (int k = 1; k <= 5; k++) {
            pc[0].x = x0 - dx * k; pc[0].y = y0 - dy * k; pc[1].x = x1 + dx * k; pc[1].y = y1 + dy * k;
            touch(t + 20 + 10 * k, MotionEvent.ACTION_MOVE, 2, pp, pc);
        }
        touch(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, pp, pc);
        touch(t + 210, MotionEvent.ACTION_UP, 1, pp, pc);
    }

    void touch(long t, int action, int count, MotionEvent.PointerProperties[] pp, MotionEvent.PointerCoords[] pc) {
        a.itemView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, count, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
