/*
 * Runs the app's launch under Robolectric with native graphics. startApp builds DummyActivity from
 * a MAIN intent and checks that it asks for MainActivity and finishes itself. It then builds
 * MainActivity from that same intent, and the other test classes reuse it. The test checks the
 * three main buttons are shown and draws the window into a PNG.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import videoeditor.video.star.videostars.R;

/** The app's start as Android runs it: the launcher, then the main screen; writes its screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Launches DummyActivity and follows the intent it sends to MainActivity. */
    static MainActivity startApp() {
        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // Takes the intent DummyActivity started, as recorded by Robolectric.
        Intent next = shadowOf(dummy).getNextStartedActivity();
        assertNotNull("the launcher starts the main screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dummy.isFinishing());
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherOpensMainScreenWithItsButtons() throws Exception {
        MainActivity main = startApp();
        for (int id : new int[]{R.id.btn_select_photo, R.id.btn_select_video, R.id.btn_menu}) {
            assertTrue(main.findViewById(id).isShown());
        }
        View root = main.getWindow().getDecorView();
        // Each side is at least 1, since createBitmap rejects a zero width or height.
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the test's working directory.
        File out = new File("target/main-screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // A non-empty file shows the PNG was written.
        assertTrue(out.length() > 0);
    }
}
