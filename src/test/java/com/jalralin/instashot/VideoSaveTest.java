package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.jalralin.instashot.common.VideoCutBar;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.service.VideoProcessService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import videoeditor.video.star.videostars.R;

/** Video editor: save, the saving service and the result screen (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class VideoSaveTest {
    private File clip;

    @Before
    public void setUp() throws Exception {
        VideoTestSupport.prepareDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric doesn't route bindService to the service: hand it the service's own binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VideoProcessService.class),
                Robolectric.buildService(VideoProcessService.class).create().get().onBind(null));
        clip = VideoTestSupport.makeMp4("clip.mp4", 3);
        VideoTestSupport.registerMedia(clip, 3000);
    }

    /** Free space on the card, in mebibytes. */
    private static void freeSpace(long mb) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (mb * 256), (int) (mb * 256), (int) (mb * 256));
    }

    /** Opens the editor on the clip, cuts 1.0 s to 2.5 s and puts a text on it. */
    private static VideoEditActivity editedClip(File clip) throws Exception {
        VideoEditActivity editor = VideoTestSupport.openEditor(clip);
        VideoCutBar cutBar = (VideoCutBar) editor.findViewById(R.id.video_cut_bar);
        cutBar.onRangeChanged(0, 1000, 2500);
        cutBar.onRangeChanged(2, 1000, 2500);
        editor.findViewById(R.id.btn_pre_cut_apply).performClick();
        VideoTestSupport.idle();
        editor.findViewById(R.id.btn_text).performClick();
        VideoTestSupport.idle();
        ((EditText) editor.findViewById(R.id.text_input_view)).setText("Hello");
        editor.findViewById(R.id.btn_apply).performClick();
        VideoTestSupport.idle();
        System.out.println("after text apply state=" + editor.editState + " axis=" + editor.findFragment("TimeAxisFragment"));
        if (editor.findFragment("TimeAxisFragment") != null) {
            editor.findFragment("TimeAxisFragment").getView().findViewById(R.id.btn_apply).performClick();
            VideoTestSupport.idle();
        }
        System.out.println("state=" + editor.editState + " start=" + editor.videoView.getStartTime() + " end=" + editor.videoView.getEndTime());
        return editor;
    }

    /** Clicks save, then the quality option; returns the result screen the editor starts. */
    private static VideoResultActivity save(VideoEditActivity editor, int optionId) throws Exception {
        editor.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
        Intent[] started = new Intent[1];
        VideoTestSupport.waitFor(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null, 10000);
        assertNotNull("the result screen is started", started[0]);
        assertEquals(VideoResultActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(VideoResultActivity.class, started[0]).setup().get();
    }

    @Test
    public void job1_saveCutVideoWithTextAt640() throws Exception {
        freeSpace(2000);
        VideoEditActivity editor = editedClip(clip);
        VideoResultActivity result = save(editor, R.id.btn_vq_normal);
        assertEquals(640, editor.videoSize);
        assertTrue("the save finishes", VideoTestSupport.waitFor(() -> result.isVideoSaved, 20000));
        assertTrue("progress rose", result.saveProgressBar.getProgress() > 0);
        File out = new File(result.resultPath);
        assertEquals(new File(Preferences.getSavePath(result)).getCanonicalPath(), out.getParentFile().getCanonicalPath());
        try (IsoFile iso = new IsoFile(out)) {
            MovieHeaderBox header = iso.getMovieBox().getMovieHeaderBox();
            assertEquals(1500, header.getDuration() * 1000 / header.getTimescale(), 100);
        }
        result.findViewById(R.id.share_with_other).performClick();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(out), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
