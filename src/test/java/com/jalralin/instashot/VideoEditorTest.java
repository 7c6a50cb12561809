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
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.jalralin.dialog.VideoUtils;
import com.jalralin.instashot.common.MaskItem;
import com.jalralin.instashot.common.VideoCutBar;
import com.jalralin.instashot.data.ItemHolder;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import videoeditor.video.star.videostars.R;

/** Issue 10: open a video, preview, cut, position/background/blur/frame, back. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Tells Robolectric's MediaPlayer stand-in a file's length, under every name the app opens it by. */
    static void mediaInfo(File file, int durationMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        String path = file.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        for (Uri uri : new Uri[]{Uri.parse(path), Uri.fromFile(file)}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), info);
        }
    }

    static TextureView texture(View v) {
        if (v instanceof TextureView) return (TextureView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextureView t = texture(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /**
     * The app's way in: MainActivity's btn_select_video, the gallery pick answered with a 3 s
     * 320x240 MP4 written here, then the editor built from the intent MainActivity sends.
     */
    static VideoEditActivity openVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A NEON device, whatever the host's /proc/cpuinfo says.
        ReflectionHelpers.setStaticField(VideoUtils.class, "neonSupported", Boolean.TRUE);
        File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(mp4, 25);
        for (int i = 0; i < 75; i++) enc.encodeNativeFrame(Picture.create(320, 240, ColorSpace.RGB));
        enc.finish();
        mediaInfo(mp4, 3000);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
        });
        MainActivity main = AppStartTest.startApp();
        main.findViewById(R.id.btn_select_video).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the video button opens a picker", pick);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4)));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        VideoEditActivity a = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
        for (int k = 0; k < 100 && a.videoInfo.getWidth() == 0; k++) {
            Thread.sleep(50);
            idle(0);
        }
        TextureView tv = texture(a.videoView);
        SurfaceTexture st = new SurfaceTexture(0);
        ReflectionHelpers.setField(tv, "mSurface", st);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 320, 320);
        idle(0);
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    static View inFragment(VideoEditActivity a, String tag, int id) {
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
        View preview = a.videoView.findViewById(R.id.surfaceView_layout);
        preview.performClick();
        idle(1000);
        assertTrue(a.videoView.getPlayState() == 5);
        preview.performClick();
        assertEquals(4, a.videoView.getPlayState());
        int paused = a.videoView.getCurrentPosition();
        assertTrue("played about a second: " + paused, paused >= 800);
        click(a, R.id.btn_gotobegin);
        assertEquals(5, a.videoView.getPlayState());
        assertTrue(a.videoView.getCurrentPosition() < paused);
    }

    @Test
    public void cutKeepsBothEndsAndRefusesUnderHalfASecond() throws Exception {
        VideoEditActivity a = openVideo();
        VideoCutBar bar = ((VideoCutFragment) a.findFragment("CutFragment")).getCutBar();
        bar.onRangeChanged(0, 1000, 3000);
        idle(600);
        bar.onRangeChanged(2, 1000, 1300);
        click(a, R.id.btn_pre_cut_apply);
        assertEquals(a.getString(R.string.video_too_short_after_cut_hint), ShadowToast.getTextOfLatestToast());
        assertNotNull("a 300 ms cut is refused", a.findFragment("CutFragment"));
        idle(600);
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
        TextureView tv = texture(a.videoView);
        Matrix before = tv.getTransform(null);
        click(a, R.id.btn_rotate90);
        assertEquals(1, a.videoView.getUserRotation());
        Matrix rotated = tv.getTransform(null);
        assertNotEquals(before, rotated);
        click(a, R.id.btn_flip);
        assertTrue(a.videoView.isFlipVertical() || a.videoView.isFlipHorizontal());
        assertNotEquals(rotated, tv.getTransform(null));

        click(a, R.id.btn_position);
        Matrix fit = tv.getTransform(null);
        inFragment(a, "PositionFragment", R.id.btn_fitfull).performClick();
        assertEquals(2, a.videoView.getPositionMode());
        SeekBar zoom = (SeekBar) inFragment(a, "PositionFragment", R.id.position_zoom_seekbar);
        shadowOf(zoom).getOnSeekBarChangeListener().onProgressChanged(zoom, zoom.getMax(), true);
        assertNotEquals(fit, tv.getTransform(null));
        click(a, R.id.btn_apply);

        click(a, R.id.btn_background);
        ViewGroup colors = (ViewGroup) inFragment(a, "BackgroundFragment", R.id.color_selector_bar);
        View swatch = colors.getChildAt(2);
        swatch.performClick();
        assertEquals(((Integer) swatch.getTag()).intValue(), a.videoView.getBgColor());
        click(a, R.id.btn_apply);

        click(a, R.id.btn_blur_bg);
        inFragment(a, "BlurBackgroundFragment", R.id.blur_level_3).performClick();
        assertEquals(3, a.videoView.getBlurMode());
        assertNotNull("the blurred frame is drawn behind", a.videoView.getBlurBitmap());
        click(a, R.id.btn_apply);

        click(a, R.id.btn_frame);
        ViewGroup frames = (ViewGroup) inFragment(a, "FrameFragment", R.id.frame_list_layout);
        frames.getChildAt(1).performClick();
        MaskItem frame = (MaskItem) ItemHolder.getInstance().tailItem;
        assertEquals(1, frame.getMaskShapeIndex());
        assertTrue(frame.isMaskShapeEnabled());
        click(a, R.id.btn_apply);
        assertEquals(-1, a.editState);
    }

    @Test
    public void backWithChangesAsksBeforeLeaving() throws Exception {
        VideoEditActivity a = openVideo();
        click(a, R.id.btn_pre_cut_apply);
        click(a, R.id.btn_rotate90);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(a.getString(R.string.edit_exit_confirm), shadowOf(ask).getMessage().toString());
        assertFalse(a.isFinishing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
    }
}
