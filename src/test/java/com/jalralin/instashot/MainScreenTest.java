package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.KeyEvent;

import com.jalralin.dialog.VideoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    private MainActivity main;

    @Before
    public void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
        ReflectionHelpers.setStaticField(VideoUtils.class, "neonSupported", Boolean.TRUE);
        main = AppStartTest.startApp();
    }

    /** Clicks the button, answers the gallery pick with the file, returns the editor's intent. */
    private Intent pick(int buttonId, String type, File file) {
        main.findViewById(buttonId).performClick();
        Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        assertEquals(type, pickIntent.getType());
        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return shadowOf(main).getNextStartedActivity();
    }

    static File writeFile(String name, byte[] bytes) throws Exception {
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
        assertEquals(Uri.fromFile(photo).toString(), editor.getStringExtra("filePath"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void pickedVideoOpensTheVideoEditor() throws Exception {
        File video = writeFile("pick.mp4", new byte[16]);
        Intent editor = pick(R.id.btn_select_video, "video/*", video);
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(video).toString(), editor.getStringExtra("filePath"));
    }

    @Test
    public void aDeviceThatFailsTheCodecCheckGetsTheNotSupportedDialogAndNoPick() {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        main.findViewById(R.id.btn_select_video).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.video_not_support_title));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void menuButtonAndMenuKeyOpenSettings() {
        main.findViewById(R.id.btn_menu).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnceShowsTheHintAndTwiceWithinThreeSecondsLeaves() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
