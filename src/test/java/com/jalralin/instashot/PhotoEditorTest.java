/*
 * Drives ImageEditActivity along the route a user takes. open() starts the app, clicks
 * btn_select_photo, answers the gallery request with a photo from writePhoto and builds the editor
 * from the intent MainActivity started. The field a holds that editor: click, child, seek, back,
 * drag and pinch act on it, idle runs the main looper until loading ends, and render and colourAt
 * read back what itemView draws. The photos are red on the left and blue on the right, so the
 * colour at a point shows where the photo lies and which way it is turned or flipped. Native
 * graphics mode gives Bitmap and Canvas real pixels for colourAt to read.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import videoeditor.video.star.videostars.R;

/** The photo editor, reached from the main screen's "select photo" with a photo the test writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
    /**
     * Set by open(); every instance helper below acts on this editor, so open() must run first.
     */
    private ImageEditActivity a;

    @Before
    public void mountCardAndClearItems() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ItemHolder is a shared instance; clearing it keeps items from an earlier test out of the
        // next editor.
        ItemHolder.getInstance().clearItems();
    }

    // ---- one test a job ----

    @Test
    public void opensPhotoWithExifRotationApplied() throws Exception {
        // A 400 x 300 photo tagged ROTATE_90 must load as 300 wide and 400 high.
        open(writePhoto(400, 300, ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(300, a.imageItem.getImageWidth());
        assertEquals(400, a.imageItem.getImageHeight());
        // Turned 90 degrees clockwise, the red left half ends up on top, so the upper quarter is
        // red and the lower quarter blue.
        assertEquals("left half turned to the top", "red", colourAt(0.5f, 0.25f));
        assertEquals("blue", colourAt(0.5f, 0.75f));
    }

    @Test
    public void dragFlipRotateAngleZoomAndPinch() throws Exception {
        open(writePhoto(400, 300, 0));
        // Index 2 of an android.graphics.Matrix value array is the x translation.
        float x = a.imageItem.getMatrixValues()[2];
        // Moves from (100,100) through (130,120) to (160,140), a horizontal shift of 60.
        drag(100, 100, 130, 120, 160, 140);
        assertEquals("dragged right by 60", x + 60, a.imageItem.getMatrixValues()[2], 1f);
        click(R.id.btn_flip);
        // After the flip the left quarter shows the blue half.
        assertEquals("flipped", "blue", colourAt(0.25f, 0.5f));
        click(R.id.btn_rotate90);
        // After a flip the quarter turn reports 270 degrees, within 0.5.
        assertEquals("flipped, its top edge now points up", 270f, a.imageItem.getAngle(), 0.5f);
        assertEquals("turned clockwise", "blue", colourAt(0.5f, 0.25f));
        click(R.id.btn_rotate, R.id.btn_box_angle);
        float angle = a.imageItem.getAngle();
        // Seekbar progress 210 must move the angle by more than one degree.
        seek(R.id.angle_seekbar, 210);
        assertNotEquals(angle, a.imageItem.getAngle(), 1f);
        click(R.id.btn_box_zoom);
        float width = a.imageItem.getMappedBounds().width();
        seek(R.id.zoomin_seekbar, 80);
        // The mapped bounds must grow to more than 110 percent of the earlier width.
        assertTrue("zoomed in", a.imageItem.getMappedBounds().width() > width * 1.1f);
        click(R.id.btn_apply);
        float[] before = a.imageItem.getMatrixValues();
        pinch();
        float[] after = a.imageItem.getMatrixValues();
        // The angle change is folded into -180..180 by adding 540, taking mod 360 and subtracting
        // 180: from 0 to 25 gives 565 % 360 - 180 = 25. Its size must be 25 within 8.
        assertEquals("two fingers turn it", 25f, Math.abs((angleOf(after) - angleOf(before) + 540) % 360 - 180), 8f);
        // With values s cos a at index 0 and s sin a at index 3, their hypot is the scale s
        // whatever the rotation; it must grow by more than 5 percent.
        assertTrue("and scale it up", Math.hypot(after[0], after[3]) > 1.05 * Math.hypot(before[0], before[3]));
    }

    @Test
    public void positionFitFillEdgesOriginal() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_position, R.id.btn_fitfull);
        // The mode numbers are the values getPositionMode reports for each button: 2 fill, 1 fit,
        // 4 top, 7 original.
        assertEquals(2, a.imageItem.getPositionMode());
        assertEquals("fill covers the top", "red", colourAt(0.25f, 0.01f));
        click(R.id.btn_fitfit);
        assertEquals(1, a.imageItem.getPositionMode());
        // A 4:3 landscape photo fitted into the view leaves an empty band above it, so the top
        // edge shows neither red nor blue.
        assertEquals("fit leaves a band", "other", colourAt(0.25f, 0.01f));
        click(R.id.btn_fit_top);
        assertEquals(4, a.imageItem.getPositionMode());
        assertEquals("red", colourAt(0.25f, 0.01f));
        // Pinned to the top, the band moves to the bottom.
        assertEquals("other", colourAt(0.25f, 0.99f));
        click(R.id.btn_fitoriginal, R.id.btn_apply);
        assertEquals(7, a.imageItem.getPositionMode());
    }

    @Test
    public void backgroundColourBlurAndCustomBlurImage() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_background);
        child(R.id.color_selector_bar, 3);
        int colour = a.imageItem.getBackgroundColor();
        assertNotEquals(Color.WHITE, colour);
        // Row 2 at the centre lies in the empty band, so it shows the chosen background colour.
        assertEquals(colour, render().getPixel(a.itemView.getWidth() / 2, 2));
        click(R.id.btn_blur_bg);
        int[] levels = {R.id.blur_level_0, R.id.blur_level_1, R.id.blur_level_2, R.id.blur_level_3, R.id.blur_level_4};
        // Each blur button sets the blur level equal to its position, 0 to 4.
        for (int level = 0; level < levels.length; level++) {
            click(levels[level]);
            assertEquals(level, a.imageItem.getBlurLevel());
        }
        click(R.id.btn_custom_blur);
        // Skips plain starts recorded earlier to reach the custom-blur image request.
        Intent pick = pickRequest(a);
        assertEquals("image/*", pick.getType());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(writePhoto(200, 200, 0))));
        // Up to 100 idle rounds until the picked image has been stored and its URI set.
        for (int i = 0; i < 100 && a.imageItem.getBlurBgUri() == null; i++) {
            idle();
        }
        // The stored copy must be a non-empty file.
        assertTrue("copied into the app", new File(a.imageItem.getBlurBgUri().getPath()).length() > 0);
    }

    @Test
    public void backgroundKeepsTheFlipAndTheDragOfAFittedPhoto() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_flip);
        drag(100, 100, 130, 120, 160, 140);
        float[] moved = a.imageItem.getMatrixValues();
        click(R.id.btn_background);
        // Opening the background tool leaves the matrix unchanged, within 0.01.
        assertArrayEquals(moved, a.imageItem.getMatrixValues(), 0.01f);
        assertEquals("still flipped", "blue", colourAt(0.3f, 0.5f));
    }

    @Test
    public void frameMaskAndZoom() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_frame);
        child(R.id.frame_list_layout, 1);
        assertEquals(1, a.imageItem.getMaskShapeIndex());
        assertTrue(a.imageItem.isMaskShapeEnabled());
        float scale = a.imageItem.getMaskScale();
        seek(R.id.frame_zoom_seekbar, 20);
        assertNotEquals(scale, a.imageItem.getMaskScale(), 0.01f);
        click(R.id.btn_apply);
        assertEquals(1, a.imageItem.getMaskShapeIndex());
    }

    @Test
    public void cancelRestoresApplyKeepsBackAsks() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_background);
        child(R.id.color_selector_bar, 3);
        // Cancel drops the colour choice and restores the white background.
        click(R.id.btn_cancel);
        assertEquals(Color.WHITE, a.imageItem.getBackgroundColor());
        click(R.id.btn_position, R.id.btn_fitfull, R.id.btn_apply);
        assertEquals(2, a.imageItem.getPositionMode());
        // After an applied change, back asks before leaving; the positive button goes to the main
        // screen.
        back();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        started(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }

    // ---- rules, branches and error paths ----

    @Test
    public void brokenOrMissingFileShowsErrorDialog() throws Exception {
        // Three bytes that no image decoder accepts.
        File broken = File.createTempFile("broken", ".jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[]{1, 2, 3});
        }
        for (File f : new File[]{broken, new File(broken.getParent(), "missing.jpg")}) {
            // Reset for each file, so the first file's dialog cannot satisfy the check for the
            // second.
            ShadowDialog.reset();
            open(f);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(f.getName(), dialog != null && dialog.isShowing());
        }
    }

    @Test
    public void fourQuarterTurnsAndTwoFlipsGiveTheStartingPhoto() throws Exception {
        open(writePhoto(400, 300, 0));
        float[] start = a.imageItem.getMatrixValues();
        click(R.id.btn_rotate90, R.id.btn_rotate90, R.id.btn_rotate90, R.id.btn_rotate90);
        // Four quarter turns bring the degree back to exactly 0.
        assertEquals(0f, a.imageItem.getDegree(), 0f);
        // One turn, two flips that cancel out and three more turns complete 360 degrees, so the
        // matrix equals the starting one within 0.01.
        click(R.id.btn_rotate90, R.id.btn_flip, R.id.btn_flip, R.id.btn_rotate90, R.id.btn_rotate90, R.id.btn_rotate90);
        assertArrayEquals(start, a.imageItem.getMatrixValues(), 0.01f);
    }

    @Test
    public void edgeModesFollowTheRotation() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_rotate90, R.id.btn_position, R.id.btn_fit_left);
        // After one quarter turn the left button reports mode 6.
        assertEquals("left on screen is mode 6 once turned", 6, a.imageItem.getPositionMode());
        assertNotEquals("photo against the left edge", "other", colourAt(0.01f, 0.5f));
        assertEquals("band on the right", "other", colourAt(0.99f, 0.5f));
    }

    @Test
    public void eachOfferedEdgeButtonPutsALandscapePhotoAgainstThatEdge() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_position);
        int offered = 0;
        for (int id : new int[]{R.id.btn_fit_left, R.id.btn_fit_top, R.id.btn_fit_right, R.id.btn_fit_bottom}) {
            // Only the buttons the tool shows are tried; for a landscape photo that is top and
            // bottom, as the final count checks.
            if (a.findViewById(id).isShown()) {
                offered++;
                click(id);
                RectF box = a.imageItem.getMappedBounds();
                float size = a.itemView.getWidth();
                // The view is treated as square of side size; the box must stay within 1 px of it.
                assertTrue("on the canvas: " + box, box.left > -1 && box.top > -1 && box.right < size + 1 && box.bottom < size + 1);
                // The distance from the box to the edge the button names, which must be 0 within 1
                // px.
                float gap = id == R.id.btn_fit_left ? box.left : id == R.id.btn_fit_top ? box.top
                        : id == R.id.btn_fit_right ? size - box.right : size - box.bottom;
                assertEquals("against its edge: " + box, 0f, gap, 1f);
            }
        }
        assertEquals("top and bottom", 2, offered);
    }

    @Test
    public void originalPositionStopsGesturesAndCancelRestoresTheMode() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_position, R.id.btn_fitoriginal);
        float[] held = a.imageItem.getMatrixValues();
        pinch();
        // In original mode a pinch leaves the matrix exactly as it was.
        assertArrayEquals("gestures are off in original mode", held, a.imageItem.getMatrixValues(), 0f);
        click(R.id.btn_cancel);
        // Cancel returns to fit mode 1, where a pinch changes the scale again.
        assertEquals(1, a.imageItem.getPositionMode());
        float[] fitted = a.imageItem.getMatrixValues();
        pinch();
        assertNotEquals(fitted[0], a.imageItem.getMatrixValues()[0], 0.01f);
    }

    @Test
    public void backFirstClosesAnOpenToolThenLeavesAtOnceWhenUnchanged() throws Exception {
        open(writePhoto(400, 300, 0));
        click(R.id.btn_frame);
        child(R.id.frame_list_layout, 1);
        back();
        // The first back closes the frame tool and undoes its choice, back to mask 0, without
        // leaving.
        assertEquals("back closes the tool and restores", 0, a.imageItem.getMaskShapeIndex());
        assertFalse(a.isFinishing());
        // Marks the item unchanged, so the next back leaves without asking.
        a.imageItem.setChanged(false);
        back();
        assertNull("no question when nothing changed", ShadowDialog.getLatestDialog());
        started(a, MainActivity.class);
    }

    // ---- helpers ----

    /** A w x h photo, left half red and right half blue: a JPEG with that EXIF orientation, or a PNG for 0. */
    static File writePhoto(int w, int h, int exifOrientation) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // The right half starts at w / 2; for 400 wide that is x = 200.
        new Canvas(b).drawRect(w / 2, 0, w, h, blue);
        // Orientation 0 produces a PNG, since EXIF is only written to the JPEG.
        boolean jpeg = exifOrientation > 0;
        File f = File.createTempFile("photo", jpeg ? ".jpg" : ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        if (jpeg) {
            // The tag is added after compressing, because Bitmap.compress writes no EXIF
            // orientation.
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return f;
    }

    /** Main screen -> btn_select_photo -> the picker answers with the file -> the editor the app starts. */
    void open(File photo) throws Exception {
        MainActivity main = AppStartTest.startApp();
        main.findViewById(R.id.btn_select_photo).performClick();
        shadowOf(main).receiveResult(pickRequest(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent edit = started(main, ImageEditActivity.class);
        // MainActivity must hand the picked photo's URI string to the editor unchanged.
        assertEquals(Uri.fromFile(photo).toString(), edit.getStringExtra("filePath"));
        a = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().visible().get();
        idle();
    }

    /** The loader threads post back to the main looper: run it until the photo is in and the overlay gone. */
    void idle() throws Exception {
        // Up to 150 passes with 20 ms sleeps, about 3 s, before giving up silently.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Done once the photo has a width and the progress overlay is no longer visible.
            if (a.imageItem != null && a.imageItem.getImageWidth() > 0 && a.progressLayout.getVisibility() != View.VISIBLE) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Started intents are logged app-wide: skip plain starts up to the request for a result. */
    static Intent pickRequest(Activity from) {
        ShadowActivity.IntentForResult r;
        do {
            // Plain startActivity calls are recorded with request code -1, so they are skipped.
            r = shadowOf(from).getNextStartedActivityForResult();
        } while (r != null && r.requestCode < 0);
        assertNotNull("a picker was asked for", r);
        return r.intent;
    }

    static Intent started(Activity from, Class<?> target) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !target.getName().equals(next.getComponent().getClassName())));
        assertNotNull(target.getSimpleName() + " started", next);
        return next;
    }

    void click(int... ids) throws Exception {
        for (int id : ids) {
            a.findViewById(id).performClick();
            // Idles after each click, so the next click sees the state the previous one left.
            idle();
        }
    }

    /**
     * No idle after this click; callers needing loaded results rely on a later idle.
     */
    void child(int listId, int index) {
        ((ViewGroup) a.findViewById(listId)).getChildAt(index).performClick();
    }

    void seek(int id, int progress) {
        SeekBar bar = (SeekBar) a.findViewById(id);
        // Calls the listener directly with fromUser true, as a drag would, without setting the
        // bar's own progress.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    void back() throws Exception {
        // Back goes through onKeyDown, the same entry point a key press uses.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** What the editor shows: the item view drawn into a bitmap. */
    Bitmap render() {
        // Sized to the view, so points map one to one onto its pixels.
        Bitmap shot = Bitmap.createBitmap(a.itemView.getWidth(), a.itemView.getHeight(), Bitmap.Config.ARGB_8888);
        a.itemView.draw(new Canvas(shot));
        return shot;
    }

    /** "red", "blue" or "other" at a point given as fractions of the item view. */
    String colourAt(float fx, float fy) {
        Bitmap shot = render();
        // Fractions scale to 0..size-1, so 1.0 hits the last pixel; 0.5 on 320 wide gives
        // (int)(0.5 * 319) = 159.
        int c = shot.getPixel((int) (fx * (shot.getWidth() - 1)), (int) (fy * (shot.getHeight() - 1)));
        // A strong channel above 200 with the other below 60 counts as a colour; anything else,
        // band or blend, is other.
        return Color.red(c) > 200 && Color.blue(c) < 60 ? "red" : Color.blue(c) > 200 && Color.red(c) < 60 ? "blue" : "other";
    }

    static float angleOf(float[] m) {
        // atan2 of index 3 over index 0 gives the matrix rotation in degrees.
        return (float) Math.toDegrees(Math.atan2(m[3], m[0]));
    }

    void drag(int... xy) {
        long t = SystemClock.uptimeMillis();
        // i steps by 2 over coordinate pairs, so event times are 50 ms times i, 100 ms apart per
        // point.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            a.itemView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, action, xy[i], xy[i + 1], 0));
        }
        // The finger lifts at the last point given.
        a.itemView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * xy.length, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** Two fingers move apart and turn (about 25 degrees) around the view's centre. */
    void pinch() {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The second pointer gets id 1; the first keeps the default 0.
        pp[1].id = 1;
        int m = MotionEvent.ACTION_MOVE;
        // Pointer down and up for the second finger carry its index 1 shifted into bits 8 and up.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), m, m, m, m, m,
                MotionEvent.ACTION_POINTER_UP | (1 << 8), MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < actions.length; k++) {
            // step is 0 for the first two events, then 1 to 5, and stays 5 for the last three.
            int step = Math.min(Math.max(k - 1, 0), 5);
            // Finger 0 moves from (100,160) to (75,120) and finger 1 from (220,160) to (245,200):
            // the line between them turns from 0 to atan2(80, 170), about 25 degrees, and
            // lengthens from 120 to about 188.
            pc[0].x = 100 - 5 * step; pc[0].y = 160 - 8 * step;
            pc[1].x = 220 + 5 * step; pc[1].y = 160 + 8 * step;
            // The first down and the final up involve a single pointer; every event between has
            // two.
            int count = k == 0 || k == actions.length - 1 ? 1 : 2;
            a.itemView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, actions[k], count, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
