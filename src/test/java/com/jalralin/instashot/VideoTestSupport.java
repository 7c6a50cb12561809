package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.dialog.VideoUtils;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import videoeditor.video.star.videostars.R;

/**
 * Shared set-up for tests of the video editor: a real MP4, a device that plays it (Robolectric's
 * MediaPlayer learns its size and duration; the preview's surface is handed over by hand, as
 * Robolectric never creates it) and the way the app opens it from the main screen.
 */
final class VideoTestSupport {
    /**
     * makeMp4 encodes at these sizes and registerMedia reports the same ones to the player, so the
     * editor's read info and the player's video size agree.
     */
    static final int WIDTH = 320;
    static final int HEIGHT = 240;
    static final int FPS = 25;

    private VideoTestSupport() {
    }

    /** A mounted card on an ARMv7 device with NEON, the device the video editor asks for. */
    static void prepareDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
        ReflectionHelpers.setStaticField(VideoUtils.class, "neonSupported", Boolean.TRUE);
    }

    /** Writes a WIDTHxHEIGHT MP4 of the given length at FPS, its frames growing brighter. */
    static File makeMp4(String name, int seconds) throws Exception {
        File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(mp4, FPS);
        // One frame per 1/FPS second, so 2 seconds give 50 frames.
        for (int i = 0; i < seconds * FPS; i++) {
            Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.RGB);
            // Plane 0 of a packed RGB picture holds all three components, so each frame is one
            // grey. For 50 frames the value runs from -128 at frame 0 to 121 at frame 49 (49 * 255
            // / 50 - 128).
            Arrays.fill(picture.getPlaneData(0), (byte) (i * 255 / (seconds * FPS) - 128));
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        return mp4;
    }

    /** Tells Robolectric's MediaPlayer the file's duration and size under every name it is opened by. */
    static void registerMedia(File file, int durationMs) {
        Context context = RuntimeEnvironment.getApplication();
        // The second argument is the preparation delay; 0 lets prepare finish at once.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        String path = file.getAbsolutePath();
        // The shadow finds media info only by an equal DataSource, so each form the editor may
        // hand to setDataSource is registered; an unlisted one makes setDataSource throw.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(path)), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(file)), info);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()), info);
        // Without this, Robolectric's player reports a video size of 0. It applies to every player
        // created from now on and replaces any create listener set before.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", WIDTH);
            ReflectionHelpers.setField(shadow, "videoHeight", HEIGHT);
        });
    }

    /**
     * Picks the file through the main screen's photo or video button and returns the intent of the
     * editor the app starts (the started-activity list is left empty).
     */
    static Intent pickFromMain(int buttonId, File file) {
        MainActivity main = AppStartTest.startApp();
        main.findViewById(buttonId).performClick();
        // Consumes the picker's intent; receiveResult then answers it as if the picker returned
        // the file.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The editor's intent is the latest one started; the loop then empties the list, so a
        // later check starts with none.
        Intent edit = shadowOf(main).getNextStartedActivity();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the picker's intent
        }
        return edit;
    }

    /** Opens the video editor as the app does, waits until the video is read and hands the preview its surface. */
    static VideoEditActivity openEditor(File mp4) throws Exception {
        Intent edit = pickFromMain(R.id.btn_select_video, mp4);
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().visible().get();
        // Idles for up to 10 s of real time until the read info has a width.
        waitFor(() -> editor.videoInfo.getWidth() > 0, 10000);
        TextureView texture = findTexture(editor.videoView);
        assertNotNull("the preview has a TextureView", texture);
        SurfaceTexture surface = new SurfaceTexture(0);
        // Set before the listener runs, so getSurfaceTexture() inside it returns this same
        // surface.
        ReflectionHelpers.setField(texture, "mSurface", surface);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, WIDTH, WIDTH);
        // Runs what the listener posted to the main looper before the editor is handed back.
        idle();
        return editor;
    }

    /**
     * Runs the tasks queued and due on the main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds or the time is up; returns the condition. */
    static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        idle();
        // Checked between idles on the test thread; 20 ms sleeps make about 500 rounds for 10000
        // ms. An exception from the condition ends the wait.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        // Checked once more, so a condition met in the last idle still reports true.
        return condition.call();
    }

    /**
     * Depth-first in child order: the first TextureView found wins, and null comes back when there
     * is none.
     */
    static TextureView findTexture(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = findTexture(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
