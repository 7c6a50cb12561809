/*
 * Drives the video editor through its text, emoji and music panels by clicking views, typing and
 * tapping the time axis, then checks the editor's fields and what its item layer draws. Helpers
 * find a view by id and tag, tap the range bar at fractions of its width, and count the bitmaps
 * drawn at a given player position. Each test opens its own video and presses the pre-cut apply
 * button before any panel is opened.
 */
package com.jalralin.instashot;

import static com.jalralin.instashot.VideoEditorTest.click;
import static com.jalralin.instashot.VideoEditorTest.idle;
import static com.jalralin.instashot.VideoEditorTest.inFragment;
import static com.jalralin.instashot.VideoEditorTest.slide;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.jalralin.dialog.AppUtils;
import com.jalralin.instashot.common.RangeSeekBar;
import com.jalralin.instashot.common.TimedItem;
import com.jalralin.instashot.data.ItemHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import videoeditor.video.star.videostars.R;

/** Text and emoji over time, music, volumes, fade-out. */
@RunWith(RobolectricTestRunner.class)
public class VideoOverlayMusicTest {

    /** The first view with this id holding an Integer tag (an emoji in the panel). */
    static View tagged(View v, int id) {
        // Depth-first with the parent first, so a view that matches both the id and an Integer tag
        // wins over anything below it; views with the id but no Integer tag are passed over.
        if (v.getId() == id && v.getTag() instanceof Integer) return v;
        // The instanceof test in the loop condition ends the loop at once for leaf views; null
        // comes back when nothing in the tree matches, and the caller's performClick then throws.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tagged(((ViewGroup) v).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Taps the time axis row's range bar at these fractions of its width: a tap left of the
     * range's middle moves its start there, right of it its end.
     */
    static void tapAxis(VideoEditActivity a, float... fractions) {
        // The axis fragment's range seek bar view holds a row, and the first RangeSeekBar among
        // that row's children is used; if there is none, bar stays null and the first tap throws.
        ViewGroup row = (ViewGroup) ((ViewGroup) inFragment(a, "TimeAxisFragment", R.id.lv_range_seek_bar_video)).getChildAt(0);
        RangeSeekBar bar = null;
        for (int i = 0; bar == null && i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof RangeSeekBar) bar = (RangeSeekBar) row.getChildAt(i);
        }
        // Each fraction is a separate tap, and later taps see the range the earlier ones left, so
        // the order of the fractions matters.
        for (float f : fractions) {
            long t = SystemClock.uptimeMillis();
            // Fractions are of the bar's width in pixels, at its vertical centre; 0.55 on a 1000
            // px bar gives x = 550.
            float x = bar.getWidth() * f, y = bar.getHeight() / 2f;
            // A down and an up at the same point, 50 ms apart, with no move in between, make a tap
            // rather than a drag.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** How many bitmaps the item layer draws with the player at this position. */
    static int drawnAt(VideoEditActivity a, int position) {
        // The position is set first so the activity can choose which timed items the layer shows
        // before it is drawn.
        a.onPositionChanged(position);
        int[] count = new int[1];
        // Drawing goes to a counting canvas over a 320 by 320 bitmap; nothing drawn is kept, only
        // the calls are counted.
        a.itemView.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)) {
            // All four drawBitmap overloads are counted, so the total holds whichever one the item
            // layer calls; each visible item is expected to add one.
            @Override public void drawBitmap(Bitmap b, float x, float y, Paint p) { count[0]++; }
            @Override public void drawBitmap(Bitmap b, Matrix m, Paint p) { count[0]++; }
            @Override public void drawBitmap(Bitmap b, Rect s, RectF d, Paint p) { count[0]++; }
            @Override public void drawBitmap(Bitmap b, Rect s, Rect d, Paint p) { count[0]++; }
        });
        return count[0];
    }

    @Test
    public void textAndEmojiAreDrawnOnlyInsideTheirTimeRanges() throws Exception {
        VideoEditActivity a = VideoEditorTest.openVideo();
        click(a, R.id.btn_pre_cut_apply);
        click(a, R.id.btn_text);
        ((EditText) a.findViewById(R.id.text_input_view)).append("Hello"); // typed after the placeholder
        inFragment(a, "TextFragment", R.id.btn_apply).performClick();
        idle(0);
        assertNotNull("the time axis opens for the new text", a.findFragment("TimeAxisFragment"));
        // Traced from a range over the whole bar: 0.55 is right of the middle at 0.5, so the end
        // moves to 55%; the middle is then 27.5%, so 0.2 moves the start to 20%.
        tapAxis(a, 0.55f, 0.2f); // the text shows over about 20%..55% of the clip
        inFragment(a, "TimeAxisFragment", R.id.btn_apply).performClick();

        click(a, R.id.btn_emoji);
        tagged(inFragment(a, "EmojiFragment", R.id.emoji_list_view), R.id.emoji_img_view_0).performClick();
        inFragment(a, "EmojiFragment", R.id.btn_apply).performClick();
        // Traced from a whole-bar range: 0.45 moves the start to 45%; the middle is then 72.5%, so
        // 0.65 moves the start again to 65%; the middle is then 82.5%, so 0.85 moves the end to
        // 85%.
        tapAxis(a, 0.45f, 0.65f, 0.85f); // the emoji over about 65%..85%
        inFragment(a, "TimeAxisFragment", R.id.btn_apply).performClick();
        idle(0);

        // Times are read back from the item holder rather than worked out from the tap fractions,
        // so the checks below follow wherever the taps really landed.
        TimedItem text = (TimedItem) ItemHolder.getInstance().textItems.get(0);
        TimedItem emoji = (TimedItem) ItemHolder.getInstance().emojiItems.get(0);
        int ts = text.getStartTime(), te = text.getEndTime(), es = emoji.getStartTime(), ee = emoji.getEndTime();
        // The bounds order the ranges: text inside 300..1900 ms, then the emoji starting after the
        // text ends and ending before 3000 ms, with no overlap.
        assertTrue("text range " + ts + ".." + te, 300 < ts && ts < te && te < 1900);
        assertTrue("emoji range " + es + ".." + ee, te < es && es < ee && ee < 3000);
        // Samples are 200 ms before the text, the text's middle, the gap's middle, the emoji's
        // middle, and halfway from the emoji's end to 3000; only the two middles draw a bitmap.
        assertArrayEquals(new int[]{0, 1, 0, 1, 0},
                new int[]{drawnAt(a, ts - 200), drawnAt(a, (ts + te) / 2), drawnAt(a, (te + es) / 2),
                        drawnAt(a, (es + ee) / 2), drawnAt(a, (ee + 3000) / 2)});
    }

    @Test
    public void builtInAndLibraryMusicWithStartVolumesFadeOutAndDelete() throws Exception {
        VideoEditActivity a = VideoEditorTest.openVideo();
        click(a, R.id.btn_pre_cut_apply);
        // The 2000 ms registered for this path is what the audio player's duration is checked
        // against below.
        File happy = new File(AppUtils.getSoundDir(a), "happy_times.mp3");
        VideoTestSupport.registerMedia(happy, 2000);
        click(a, R.id.btn_music);
        // The latest dialog is the music chooser the music button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_happy_times_layout).performClick();
        idle(0);
        assertEquals(happy.getAbsolutePath(), a.musicFilePath);
        assertTrue("the built-in track is copied from the assets", happy.length() > 0);
        assertEquals(2000, a.audioPlayer.getDuration());

        // Once a track is chosen, the latest dialog is the volume dialog.
        Dialog volumes = ShadowDialog.getLatestDialog();
        // Slider progress maps to volume by hundredths: 40 gives 0.4 for the video and 70 gives
        // 0.7 for the music, checked within 0.001 below.
        slide((SeekBar) volumes.findViewById(R.id.video_volume_seekbar), 40);
        slide((SeekBar) volumes.findViewById(R.id.music_volume_seekbar), 70);
        volumes.findViewById(R.id.fade_out_layout).performClick();
        assertEquals(0.4f, a.videoView.getVolume(), 0.001f);
        assertEquals(0.7f, a.audioPlayer.getVolume(), 0.001f);
        assertTrue(a.videoView.isFadeOutEnabled());
        volumes.findViewById(R.id.btn_ok).performClick();
        // The start seekbar's progress is taken as milliseconds: 500 becomes a music start time of
        // 500.
        slide((SeekBar) a.findViewById(R.id.music_starttime_seekbar), 500);
        assertEquals(500, a.audioPlayer.getStartTime());
        click(a, R.id.btn_apply);
        // editState reads -1 once the music panel is applied.
        assertEquals(-1, a.editState);

        click(a, R.id.btn_music);
        click(a, R.id.delete_music_btn);
        assertNull(a.musicFilePath);

        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        // The library track is 1024 zero bytes; the 4000 ms duration registered next is what the
        // player's duration is checked against.
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[1024]);
        }
        VideoTestSupport.registerMedia(song, 4000);
        click(a, R.id.btn_music);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_music_library).performClick();
        // Picking from the library starts an activity for result; its request code and GET_CONTENT
        // action are checked before a file Uri is delivered back as the result.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(8193, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        idle(0);
        assertEquals(song.getAbsolutePath(), a.musicFilePath);
        assertEquals(4000, a.audioPlayer.getDuration());
    }

    /** A library file that can't be played keeps the music as it was, with its message. */
    @Test
    public void unreadableLibraryTrackIsRefused() throws Exception {
        VideoEditActivity a = VideoEditorTest.openVideo();
        click(a, R.id.btn_pre_cut_apply);
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.mp3");
        // Opening and closing the stream leaves an empty file, and no duration is registered for
        // it.
        new FileOutputStream(bad).close();
        click(a, R.id.btn_music);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_music_library).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        idle(0);
        assertEquals(a.getString(R.string.open_music_failed_hint), ShadowToast.getTextOfLatestToast());
        // Both fields are checked as null because no track was chosen earlier in this test.
        assertNull(a.musicFilePath);
        assertNull(a.musicUri);
    }
}
