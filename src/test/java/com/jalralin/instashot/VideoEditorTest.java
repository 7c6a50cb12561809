/*
 * Opens a generated 3-second 320x240 MP4 in the video editor and drives its tools through clicks,
 * seek-bar changes and direct range-bar calls, reading results back from videoView, videoInfo and
 * the tool fragments. Each test starts with openVideo, and most first apply the cut screen that
 * opens with the video. The main looper is idled for set times, which both runs posted work and
 * moves the clock that preview playback and the cut bar's 500 ms gap depend on.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalralin.instashot.common.MaskItem;
import com.jalralin.instashot.common.VideoCutBar;
import com.jalralin.instashot.data.ItemHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import videoeditor.video.star.videostars.R;

/** Open a video, preview, cut, position/background/blur/frame, back. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {

    static void idle(long ms) {
        // idleFor runs every task due within ms and moves the looper clock on by that much; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The app's way in (main screen, video button, the pick answered with a 3 s 320x240 MP4). */
    static VideoEditActivity openVideo() throws Exception {
        VideoTestSupport.prepareDevice();
        File mp4 = VideoTestSupport.makeMp4("clip.mp4", 3);
        // The clip is registered with a 3000 ms duration, matching its 3 seconds.
        VideoTestSupport.registerMedia(mp4, 3000);
        return VideoTestSupport.openEditor(mp4);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling lets the click's posted work and fragment changes run before the caller checks.
        idle(0);
    }

    /** Moves a seek bar as a finger does (the app's listeners act on user changes only). */
    static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone reports fromUser as false, which the app ignores, so the listener is
        // also called with true.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    static View inFragment(VideoEditActivity a, String tag, int id) {
        // Idled first so a fragment a click just added is attached and has a view.
        idle(0);
        return a.findFragment(tag).getView().findViewById(id);
    }

    @Test
    public void openingAVideoReadsTheFileAndOpensTheCutScreen() throws Exception {
        VideoEditActivity a = openVideo();
        assertEquals(320, a.videoInfo.getWidth());
        assertEquals(240, a.videoInfo.getHeight());
        assertEquals(0, a.videoInfo.getRotation());
        assertEquals(25f, a.videoInfo.getFrameRate(), 0.01f);
        assertEquals(3000, a.videoView.getVideoDuration());
        VideoCutFragment cut = (VideoCutFragment) a.findFragment("CutFragment");
        assertTrue("the cut screen opens by itself", cut != null && cut.isPreCut());
        click(a, R.id.btn_pre_cut_apply);
        assertNull(a.findFragment("CutFragment"));
    }

    @Test
    public void previewPlaysPausesAndGoesBackToStart() throws Exception {
        VideoEditActivity a = openVideo();
        click(a, R.id.btn_pre_cut_apply);
        assertEquals("the preview plays once the cut is applied", 5, a.videoView.getPlayState());
        idle(1000);
        View preview = a.videoView.findViewById(R.id.surfaceView_layout);
        preview.performClick();
        // Clicking the preview switches from state 5 to 4; the position then stays fixed across a
        // 500 ms idle.
        assertEquals(4, a.videoView.getPlayState());
        int paused = a.videoView.getCurrentPosition();
        idle(500);
        assertEquals(paused, a.videoView.getCurrentPosition());
        // About 1000 ms of looper time passed; 800 leaves slack for the start.
        assertTrue("played about a second: " + paused, paused >= 800);
        preview.performClick();
        assertEquals(5, a.videoView.getPlayState());
        click(a, R.id.btn_gotobegin);
        assertEquals(5, a.videoView.getPlayState());
        // Go-to-beginning keeps the state at 5 and moves the position below 300 ms.
        assertTrue(a.videoView.getCurrentPosition() < 300);
    }

    @Test
    public void cutKeepsBothEndsAndRefusesUnderHalfASecond() throws Exception {
        VideoEditActivity a = openVideo();
        // The range bar reports each drag to the cut bar; the opening cut screen takes one per 500 ms.
        VideoCutBar bar = ((VideoCutFragment) a.findFragment("CutFragment")).getCutBar();
        // The 600 ms idle spaces this report more than 500 ms before the next one, so the next is
        // taken.
        bar.onRangeChanged(0, 1000, 3000);
        idle(600);
        // 1000 to 1300 leaves 300 ms, under half a second, so apply shows the hint toast and keeps
        // the cut screen.
        bar.onRangeChanged(2, 1000, 1300);
        click(a, R.id.btn_pre_cut_apply);
        assertEquals(a.getString(R.string.video_too_short_after_cut_hint), ShadowToast.getTextOfLatestToast());
        assertNotNull("a 300 ms cut is refused", a.findFragment("CutFragment"));
        idle(600);
        // 1000 to 2500 leaves 1500 ms, which is accepted and becomes the player's start and end
        // times.
        bar.onRangeChanged(2, 1000, 2500);
        click(a, R.id.btn_pre_cut_apply);
        assertNull(a.findFragment("CutFragment"));
        assertEquals(1000, a.videoView.getStartTime());
        assertEquals(2500, a.videoView.getEndTime());
    }

    @Test
    public void rotateFlipPositionBackgroundBlurAndFrameChangeThePlayer() throws Exception {
        VideoEditActivity a = openVideo();
        click(a, R.id.btn_pre_cut_apply);
        TextureView tv = VideoTestSupport.findTexture(a.videoView);
        // getTransform(null) returns a new Matrix, so each snapshot stays fixed for later
        // comparison.
        Matrix before = tv.getTransform(null);
        click(a, R.id.btn_rotate90);
        assertEquals(1, a.videoView.getUserRotation());
        Matrix rotated = tv.getTransform(null);
        assertNotEquals(before, rotated);
        click(a, R.id.btn_flip);
        // Either flip axis is accepted.
        assertTrue(a.videoView.isFlipVertical() || a.videoView.isFlipHorizontal());
        assertNotEquals(rotated, tv.getTransform(null));

        click(a, R.id.btn_position);
        Matrix fit = tv.getTransform(null);
        inFragment(a, "PositionFragment", R.id.btn_fitfull).performClick();
        assertEquals(2, a.videoView.getPositionMode());
        // The expected Fill scale is width over height, 320 / 240 ≈ 1.333 for this clip.
        assertEquals("Fill takes the fill scale", 320f / 240, a.videoView.getScale(), 0.001f);
        SeekBar zoom = (SeekBar) inFragment(a, "PositionFragment", R.id.position_zoom_seekbar);
        // Zoom at its maximum must move the transform away from the Fill one.
        slide(zoom, zoom.getMax());
        assertNotEquals(fit, tv.getTransform(null));
        click(a, R.id.btn_apply);

        click(a, R.id.btn_background);
        ViewGroup colors = (ViewGroup) inFragment(a, "BackgroundFragment", R.id.color_selector_bar);
        View swatch = colors.getChildAt(2);
        swatch.performClick();
        // Each swatch carries its colour as an Integer tag, which becomes the player's background
        // colour.
        assertEquals(((Integer) swatch.getTag()).intValue(), a.videoView.getBgColor());
        click(a, R.id.btn_apply);

        click(a, R.id.btn_background);
        inFragment(a, "BackgroundFragment", R.id.btn_blur_bg).performClick();
        // Level 3 sets blur mode 3 and builds the blurred bitmap.
        inFragment(a, "BlurBackgroundFragment", R.id.blur_level_3).performClick();
        assertEquals(3, a.videoView.getBlurMode());
        assertNotNull("the blurred frame is drawn behind", a.videoView.getBlurBitmap());
        click(a, R.id.btn_apply);

        click(a, R.id.btn_frame);
        ViewGroup frames = (ViewGroup) inFragment(a, "FrameFragment", R.id.frame_list_layout);
        frames.getChildAt(1).performClick();
        // The frame choice is kept on ItemHolder's mask item; child 1 gives shape index 1 with the
        // mask enabled.
        MaskItem frame = (MaskItem) ItemHolder.getInstance().maskItem;
        assertEquals(1, frame.getMaskShapeIndex());
        assertTrue(frame.isMaskShapeEnabled());
        click(a, R.id.btn_apply);
        // After the last apply, editState is -1.
        assertEquals(-1, a.editState);
    }

    @Test
    public void backWithChangesAsksBeforeLeaving() throws Exception {
        VideoEditActivity a = openVideo();
        click(a, R.id.btn_pre_cut_apply);
        // The rotation is the change that makes back ask before leaving.
        click(a, R.id.btn_rotate90);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(a.getString(R.string.edit_exit_confirm),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertFalse(a.isFinishing());
        // Only the positive button finishes the editor and starts the main screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Cancel puts the player back: the cut range and the background colour before the tool opened. */
    @Test
    public void cancellingACutOrAColourRestoresThePlayer() throws Exception {
        VideoEditActivity a = openVideo();
        click(a, R.id.btn_pre_cut_apply);
        int colour = a.videoView.getBgColor();
        click(a, R.id.btn_cut);
        ((VideoCutFragment) a.findFragment("CutFragment")).getCutBar().onRangeChanged(0, 1200, 3000);
        assertEquals(1200, a.videoView.getStartTime());
        inFragment(a, "CutFragment", R.id.btn_cancel).performClick();
        idle(0);
        assertNull(a.findFragment("CutFragment"));
        // Cancel restores the full 0 to 3000 range held before the tool opened.
        assertEquals(0, a.videoView.getStartTime());
        assertEquals(3000, a.videoView.getEndTime());
        click(a, R.id.btn_background);
        ((ViewGroup) inFragment(a, "BackgroundFragment", R.id.color_selector_bar)).getChildAt(3).performClick();
        // Swatch 3 changes the colour at once; cancel must restore the colour read before the
        // panel opened.
        assertNotEquals(colour, a.videoView.getBgColor());
        inFragment(a, "BackgroundFragment", R.id.btn_cancel).performClick();
        assertEquals(colour, a.videoView.getBgColor());
    }
}
