/*
 * Runs the editor's save path end to end: the quality dialog, the saving service and the result
 * screen that binds to it, checking the output file, cancel, custom sizes, low space, a failed
 * conversion and a finish with no page bound. Set-up grants storage permission, hands bindService
 * the service's own binder, clears the shared item holder and makes a 3 s clip. Several tests hold
 * the Logger class lock while the result page is built, keeping the save thread from converting
 * until the page has acted; outcomes are awaited for up to 30 s.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralin.dialog.Logger;
import com.jalralin.instashot.common.VideoCutBar;
import com.jalralin.instashot.common.VideoEditor;
import com.jalralin.instashot.data.ItemHolder;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.service.VideoProcessService;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import videoeditor.video.star.videostars.R;

/** Video editor: save, the saving service and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoSaveTest {
    /**
     * The 3 s clip made for each test, registered as 3000 ms long.
     */
    private File clip;

    @Before
    public void setUp() throws Exception {
        VideoTestSupport.prepareDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric doesn't route bindService to the service: hand it the service's own binder,
        // connected at once as Android connects a connection once (Robolectric would post a second
        // onServiceConnected for the page's second bindService, in onResume).
        shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
        // The binder comes from a service instance built and created here, so every bind in the
        // test reaches that one instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VideoProcessService.class),
                Robolectric.buildService(VideoProcessService.class).create().get().onBind(null));
        // The item holder is a singleton, so items left by an earlier test would otherwise be
        // saved too.
        ItemHolder.getInstance().clearItems();
        clip = VideoTestSupport.makeMp4("clip.mp4", 3);
        VideoTestSupport.registerMedia(clip, 3000);
    }

    /** Free space on the card, in mebibytes. */
    private static void freeSpace(long mb) {
        // Robolectric's shadow StatFs uses 4096-byte blocks, so 256 blocks make one mebibyte;
        // total, free and available are set alike, and 2000 MiB gives 512000 blocks, well inside
        // an int.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (mb * 256), (int) (mb * 256), (int) (mb * 256));
    }

    /** Opens the editor on the clip, cuts 1.2 s to 3.72 s with the cut bar and puts a text on it. */
    private static VideoEditActivity editedClip(File clip) throws Exception {
        VideoEditActivity editor = VideoTestSupport.openEditor(clip);
        VideoCutBar cutBar = (VideoCutBar) editor.findViewById(R.id.video_cut_bar);
        // Both calls carry the same range, 1200 to 3720 ms, and differ only in their first
        // argument.
        cutBar.onRangeChanged(0, 1200, 3720);
        cutBar.onRangeChanged(2, 1200, 3720);
        editor.findViewById(R.id.btn_pre_cut_apply).performClick();
        // Idling after each click lets posted work, such as the text panel opening, run before the
        // next view is looked up.
        VideoTestSupport.idle();
        editor.findViewById(R.id.btn_text).performClick();
        VideoTestSupport.idle();
        ((EditText) editor.findViewById(R.id.text_input_view)).append("Hello");
        editor.findFragment("TextFragment").getView().findViewById(R.id.btn_apply).performClick();
        VideoTestSupport.idle();
        // One text item shows the text panel applied before the editor is handed back.
        assertEquals(1, ItemHolder.getInstance().textItems.size());
        return editor;
    }

    /** Waits for the activity the editor starts next and returns its intent (null if none). */
    private static Intent nextStarted(Activity editor) throws Exception {
        // Peeking leaves the intent queued for the get below; if nothing starts within 30 s the
        // wait gives up and null is returned.
        VideoTestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 30000);
        return shadowOf(editor).getNextStartedActivity();
    }

    /** Clicks save, then the quality option; returns the result screen's intent. */
    private static Intent save(VideoEditActivity editor, int optionId) throws Exception {
        editor.findViewById(R.id.btn_save).performClick();
        // The latest dialog is the quality chooser the save button opened; optionId picks one of
        // its buttons.
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
        Intent result = nextStarted(editor);
        assertNotNull("the result screen is started", result);
        assertEquals(VideoResultActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    @Test
    public void saveCutVideoWithTextAt640() throws Exception {
        freeSpace(2000);
        File clip6 = VideoTestSupport.makeMp4("clip6.mp4", 6);
        VideoTestSupport.registerMedia(clip6, 6000);
        VideoEditActivity editor = editedClip(clip6);
        Intent resultIntent = save(editor, R.id.btn_vq_normal);
        VideoResultActivity result;
        // A tap on "share other" while saving (the log's lock holds the save back) leaves it running.
        synchronized (Logger.class) {
            // Building the page inside the lock lets it bind and show the saving state before the
            // conversion runs.
            result = Robolectric.buildActivity(VideoResultActivity.class, resultIntent).setup().get();
            assertTrue(Preferences.isSavingVideo(result));
            result.findViewById(R.id.share_with_other).performClick();
        }
        // The normal quality option gives a size of 640.
        assertEquals(640, editor.videoSize);
        assertTrue("the save finishes", VideoTestSupport.waitFor(() -> result.isVideoSaved, 30000));
        assertTrue("progress rose", result.saveProgressBar.getProgress() > 0);
        assertEquals(result.getString(R.string.results_page_save_complete), result.saveCompleteText.getText().toString());
        File out = new File(result.resultPath);
        // Canonical paths are compared so a relative or linked save path still matches the file's
        // real parent.
        assertEquals(new File(Preferences.getSavePath(result)).getCanonicalPath(), out.getParentFile().getCanonicalPath());
        // Reading the output's frame count lets the check pick its last frame whatever the
        // output's length.
        int frames = FrameGrab.createFrameGrab(NIOUtils.readableChannel(out)).getVideoTrack().getMeta().getTotalFrames();
        // Frame 93 of the 6 s source is taken as its frame at 3.72 s, the cut's end; only the
        // first byte of the first plane is compared, allowing a difference of 3.
        assertEquals("the last frame is the source's at 3.72 s", FrameGrab.getFrameFromFile(clip6, 93)
                .getPlaneData(0)[0], FrameGrab.getFrameFromFile(out, frames - 1).getPlaneData(0)[0], 3);
        // With the video saved, the share tap starts an ACTION_SEND carrying the output's file
        // Uri.
        result.findViewById(R.id.share_with_other).performClick();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(out), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cancelWhileSavingReturnsToEditorAndLeavesNoFile() throws Exception {
        freeSpace(2000);
        VideoEditActivity editor = VideoTestSupport.openEditor(clip);
        Intent resultIntent = save(editor, R.id.btn_vq_normal);
        VideoResultActivity result;
        Intent back;
        // The service's save thread logs first thing: holding the log's lock keeps it from
        // converting until the cancel has been sent, as a cancel in the middle of a long save.
        synchronized (Logger.class) {
            result = Robolectric.buildActivity(VideoResultActivity.class, resultIntent).setup().get();
            // A down and an up are both sent so the page sees a whole back key press.
            result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            result.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue("the back key asks", ShadowDialog.getLatestDialog().isShowing());
            assertFalse("and keeps the page", result.isFinishing());
            // The page's own back button then opens the cancel dialog, and yes confirms it.
            result.findViewById(R.id.results_page_btn_back).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue("the cancel dialog asks", ask.isShowing());
            ask.findViewById(R.id.btn_yes).performClick();
            VideoTestSupport.idle();
            back = shadowOf(result).getNextStartedActivity();
        }
        assertEquals(VideoEditActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("isFromResultPage", false));
        // Both must hold: the editor no longer reports saving and the service's static state
        // field, read by reflection, has reached 3.
        assertTrue("the service's work ends", VideoTestSupport.waitFor(
                () -> !VideoEditor.isSaving() && (int) ReflectionHelpers.getStaticField(VideoProcessService.class, "state") == 3, 30000));
        // savedVideoPath is the output the editor was saving to; after a cancel no file may be
        // there.
        assertFalse("no file is left", new File(editor.savedVideoPath).exists());
        assertFalse(result.isVideoSaved);
    }

    @Test
    public void customSizeRefuses100AndTakes480() throws Exception {
        freeSpace(2000);
        VideoEditActivity editor = VideoTestSupport.openEditor(clip);
        editor.findViewById(R.id.btn_save).performClick();
        // The customize option opens a second dialog for the size.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_vq_customize).performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        EditText size = (EditText) custom.findViewById(R.id.edit_text_video_size);
        View ok = custom.findViewById(R.id.btn_ok);
        // The OK button's enabled state is checked right after each setText; 100 lies below the
        // 120 shown in the range hint, 480 inside it.
        size.setText("100");
        assertFalse("100 is refused", ok.isEnabled());
        assertEquals("120P - 1080P", ((TextView) custom.findViewById(R.id.video_size_range_hint)).getText().toString());
        size.setText("480");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals(480, editor.videoSize);
        // The accepted size is stored under customVideoSize, and the save goes on from the OK
        // click alone.
        assertEquals(480, Preferences.getPreferences(editor).getInt("customVideoSize", 0));
        Intent result = nextStarted(editor);
        assertEquals(VideoResultActivity.class.getName(), result.getComponent().getClassName());
    }

    @Test
    public void notEnoughSpaceShowsNoSpaceDialog() throws Exception {
        // One mebibyte free is too little for the save to begin.
        freeSpace(1);
        VideoEditActivity editor = VideoTestSupport.openEditor(clip);
        editor.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_vq_normal).performClick();
        assertTrue(VideoTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.no_enough_space_hint) != null, 30000));
        TextView hint = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.no_enough_space_hint);
        // startsWith is used because the hint may carry more text after the fixed message.
        assertTrue(hint.getText().toString().startsWith(editor.getString(R.string.sd_card_space_not_enough_hint)));
        // Null shows the save stopped before any result screen.
        assertNull("no result screen", shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void failedConversionShowsFailureAndKeepsSharingOff() throws Exception {
        freeSpace(2000);
        VideoEditActivity editor = VideoTestSupport.openEditor(clip);
        Intent resultIntent = save(editor, R.id.btn_vq_normal);
        // The source is deleted right after save starts, so the conversion runs without its input
        // and fails.
        assertTrue(clip.delete());
        VideoResultActivity result = Robolectric.buildActivity(VideoResultActivity.class, resultIntent).setup().get();
        String failure = result.getString(R.string.video_conversion_failure);
        assertTrue(VideoTestSupport.waitFor(() -> failure.equals(result.saveCompleteText.getText().toString()), 30000));
        assertTrue("the failure dialog shows", ShadowDialog.getLatestDialog().isShowing());
        // After a failure the share tap starts nothing.
        result.findViewById(R.id.share_with_other).performClick();
        assertNull("nothing is shared", shadowOf(result).getNextStartedActivity());
        assertFalse(new File(editor.savedVideoPath).exists());
    }

    @Test
    public void withNoPageBoundTheResultGoesToANotification() throws Exception {
        freeSpace(2000);
        VideoEditActivity editor = VideoTestSupport.openEditor(clip);
        Intent resultIntent = save(editor, R.id.btn_vq_normal);
        // The page leaves (stop unbinds it) before the save thread gets going.
        synchronized (Logger.class) {
            // Pause and stop run inside the lock, so the page has unbound before the save thread
            // converts.
            Robolectric.buildActivity(VideoResultActivity.class, resultIntent).setup().pause().stop();
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the finished-hint string resource id, used as its id.
        assertTrue(VideoTestSupport.waitFor(() -> shadowOf(manager)
                .getNotification(R.string.video_background_convert_finished_hint) != null, 30000));
        // The service records its outcome in the "videoservice" preferences; convertresult must be
        // 1, where 0 is what a missing key reads as.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("videoservice",
                Context.MODE_MULTI_PROCESS).getInt("convertresult", 0));
        // Unlike after a cancel or a failure, the output file is kept.
        assertTrue(new File(editor.savedVideoPath).exists());
    }
}
