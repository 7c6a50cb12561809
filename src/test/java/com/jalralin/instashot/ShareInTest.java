/*
 * Drives the share entry screen with ACTION_SEND or ACTION_VIEW intents under Robolectric and
 * checks which editor receives the file. share starts the entry screen with the file URI. follow
 * then rebuilds each recorded start in turn (entry, DummyActivity, main screen), because
 * Robolectric records a started activity but never launches it, and returns whatever the main
 * screen starts. The report dialog is read from the latest dialog shown.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import videoeditor.video.star.videostars.R;

/** Images and videos shared into the app or opened with it. */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

    @Before
    public void setUp() {
        VideoTestSupport.prepareDevice();
    }

    /**
     * ACTION_SEND carries the URI as the EXTRA_STREAM extra; any other action, here ACTION_VIEW,
     * carries it as the intent data.
     */
    private static ShareEntryActivity share(String action, Uri uri) {
        Intent intent = new Intent(action);
        if (Intent.ACTION_SEND.equals(action)) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setData(uri);
        }
        // setup() runs create, start and resume, and the idle afterwards lets work the screen
        // posted to the main looper finish before the caller inspects it.
        ShareEntryActivity entry = Robolectric.buildActivity(ShareEntryActivity.class, intent).setup().get();
        VideoTestSupport.idle();
        return entry;
    }

    /** Follows the share entry through DummyActivity and the main screen; returns what the main screen starts. */
    private static Intent follow(ShareEntryActivity entry) {
        // getNextStartedActivity consumes the recorded start, so each hop can be read only once.
        Intent dummyIntent = shadowOf(entry).getNextStartedActivity();
        assertEquals(DummyActivity.class.getName(), dummyIntent.getComponent().getClassName());
        assertTrue(dummyIntent.getBooleanExtra("FromShare", false));
        assertTrue(entry.isFinishing());
        // Each hop is built by hand from the recorded intent, so its extras such as FromShare
        // reach the next screen.
        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, dummyIntent).setup().get();
        Intent mainIntent = shadowOf(dummy).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        VideoTestSupport.idle();
        // Null when the main screen starts nothing, which the unsupported-file case relies on.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void sharedImageOpensInThePhotoEditor() throws Exception {
        File photo = MainScreenTest.writeFile("shared.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        Intent editor = follow(share(Intent.ACTION_SEND, Uri.fromFile(photo)));
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the URI back in its string form, so the test compares it with
        // Uri.toString rather than the File path.
        assertEquals(Uri.fromFile(photo).toString(), editor.getStringExtra("filePath"));
    }

    @Test
    public void openedVideoOpensInTheVideoEditor() throws Exception {
        File video = VideoTestSupport.makeMp4("shared.mp4", 1);
        Intent editor = follow(share(Intent.ACTION_VIEW, Uri.fromFile(video)));
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(video).toString(), editor.getStringExtra("filePath"));
    }

    private static String reportedCode() {
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        // contains is used because the dialog text is not compared whole, only checked for the
        // code.
        return ((TextView) report.findViewById(R.id.info_code_tv)).getText().toString();
    }

    /** An unknown type (4104) and a video the device can't decode (4105) show the report dialog. */
    @Test
    public void unsupportedFileShowsTheReportDialog() throws Exception {
        File other = MainScreenTest.writeFile("shared.xyz", new byte[]{1, 2, 3});
        ShareEntryActivity entry = share(Intent.ACTION_VIEW, Uri.fromFile(other));
        assertTrue(reportedCode().contains("4104"));
        // Nothing is started while the dialog is open; DummyActivity is started only after btn_no.
        assertNull("no editor while the dialog shows", shadowOf(entry).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        VideoTestSupport.idle();
        // peek leaves the recorded start in place, so follow below can still consume it.
        Intent dummyIntent = shadowOf(entry).peekNextStartedActivity();
        // The default of true makes a missing extra fail too; false tells the main screen to open
        // no editor.
        assertFalse(dummyIntent.getBooleanExtra("isUriSupported", true));
        assertNull("the main screen opens no editor", follow(entry));

        // With the ABI field set to x86, an MP4 made the same way as the one that opens the video
        // editor is reported with 4105 instead.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        File video = VideoTestSupport.makeMp4("x86.mp4", 1);
        share(Intent.ACTION_SEND, Uri.fromFile(video));
        assertTrue(reportedCode().contains("4105"));
    }
}
