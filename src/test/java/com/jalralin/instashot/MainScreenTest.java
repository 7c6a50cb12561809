/*
 * Covers the main screen's entry points under Robolectric: the photo and video pick buttons, the
 * more panel's camera and recent-media items, the settings menu and the double-back exit. start()
 * mounts external storage, sets an armeabi-v7a CPU and VideoUtils.neonSupported to true so the
 * video codec check passes, then launches the app. Each test clicks through the activity and
 * inspects the intents Robolectric recorded. pick() drives a whole gallery round trip, checking
 * the ACTION_PICK request, answering it with a file URI and returning the editor intent the app
 * starts in reply. LatestImageProvider answers media queries under the media authority with a
 * single image row, which feeds the recent-media lookup.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;

import com.jalralin.dialog.VideoUtils;
import com.jalralin.instashot.data.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import videoeditor.video.star.videostars.R;

/** The main screen's jobs: pick a photo or a video, the menu and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Launched fresh in start() for every test; the recent-media test replaces it after
     * registering its provider.
     */
    private MainActivity main;

    @Before
    public void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both values are static and read at check time, so tests can override them after start,
        // as the codec test does with x86.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
        ReflectionHelpers.setStaticField(VideoUtils.class, "neonSupported", Boolean.TRUE);
        main = AppStartTest.startApp();
    }

    /** Clicks the button, answers the gallery pick with the file, returns the editor's intent. */
    private Intent pick(int buttonId, String type, File file) {
        main.findViewById(buttonId).performClick();
        // Popping the request ensures the result below is matched to that exact intent.
        Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        assertEquals(type, pickIntent.getType());
        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The next plain start after the result is the editor launch.
        return shadowOf(main).getNextStartedActivity();
    }

    static File writeFile(String name, byte[] bytes) throws Exception {
        // Written under external storage, which start() has mounted.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    @Test
    public void pickedPhotoOpensThePhotoEditor() throws Exception {
        File photo = writeFile("pick.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        Intent editor = pick(R.id.btn_select_photo, "image/*", photo);
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the picked file's URI string unchanged.
        assertEquals(Uri.fromFile(photo).toString(), editor.getStringExtra("filePath"));
        // Opening the photo editor also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void pickedVideoOpensTheVideoEditor() throws Exception {
        // Only the URI matters to the assertions below, not the file's content.
        File video = writeFile("pick.mp4", new byte[16]);
        Intent editor = pick(R.id.btn_select_video, "video/*", video);
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(video).toString(), editor.getStringExtra("filePath"));
    }

    @Test
    public void aDeviceThatFailsTheCodecCheckGetsTheNotSupportedDialogAndNoPick() {
        // With x86 instead of armeabi-v7a the codec check fails, so the click shows the
        // not-supported dialog instead of starting a gallery pick.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        main.findViewById(R.id.btn_select_video).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.video_not_support_title));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void morePanelCameraPhotoWritesIntoTheSaveFolderAndOpensTheEditor() {
        // Below target 30 Android rewrites a file:// EXTRA_OUTPUT through the media scanner, which
        // Robolectric lacks; the app's own file URI is the same either way.
        main.getApplicationInfo().targetSdkVersion = 30;
        // Registered so that a query for ACTION_IMAGE_CAPTURE resolves to an activity and the app
        // offers the camera.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Opens the more panel first, so its items are on screen to click.
        main.findViewById(R.id.btn_select_more).performClick();
        main.findViewById(R.id.more_take_photo).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // The output URI's folder must be the app's save path, which is checked by comparing
        // parent directories.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(Preferences.getSavePath(main)), new File(output.getPath()).getParentFile());
        // RESULT_OK with no data: the picture goes to EXTRA_OUTPUT, so the app opens the URI it
        // chose itself.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(output.toString(), editor.getStringExtra("filePath"));
    }

    /** The media store as the recent-media lookup queries it: the newest image is the given file. */
    public static class LatestImageProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; the test sets it before the
         * app queries it.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The two columns the lookup reads; date_modified is in seconds, hence the division by
            // 1000.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "date_modified"});
            // Only image queries get a row, so any other media query returns empty and this file
            // is the newest media.
            if (uri.toString().contains("images")) {
                cursor.addRow(new Object[]{path, System.currentTimeMillis() / 1000});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void morePanelRecentMediaOpensTheLatestImageInItsEditor() throws Exception {
        LatestImageProvider.path = writeFile("latest.jpg", new byte[16]).getAbsolutePath();
        Robolectric.setupContentProvider(LatestImageProvider.class, "media");
        // Relaunched after registering the provider because the recent-media lookup runs when the
        // activity starts.
        main = AppStartTest.startApp();
        // The lookup completes asynchronously: up to 50 passes of 50 ms, about 2.5 s, idling the
        // main looper so its posted result is delivered.
        for (int i = 0; i < 50 && main.recentMedia.getPath() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(R.id.btn_select_more).performClick();
        main.findViewById(R.id.more_recent_media).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(LatestImageProvider.path)).toString(), editor.getStringExtra("filePath"));
    }

    @Test
    public void menuButtonAndMenuKeyOpenSettings() {
        main.findViewById(R.id.btn_menu).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The hardware menu key reaches the same settings screen as the button.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnceShowsTheHintAndTwiceWithinThreeSecondsLeaves() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the exit_tip toast and keeps the activity open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press comes at once, well inside the three-second window, so the app
        // finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
