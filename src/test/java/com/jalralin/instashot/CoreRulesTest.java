/*
 * Tests two start-up rules: a footprint that another process left active is read once and then
 * cleared, and the first start stores a UUID and the new-user version, which a later start keeps.
 */
package com.jalralin.instashot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalralin.dialog.AppUtils;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.tracker.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the core classes that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void aFootprintLeftActiveByAnotherProcessIsReportedOnceAndCleared() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.getPreferences(context).edit()
                .putString("lastFootprint", "ImageEditActivity|" + (android.os.Process.myPid() + 1) + "|true").commit();
        assertTrue(ActivityTracker.getLastFootprint(context).active);
        // Starting DummyActivity handles the footprint and removes it.
        Robolectric.buildActivity(DummyActivity.class).setup();
        assertNull(ActivityTracker.getLastFootprint(context));
    }

    @Test
    public void theFirstStartMakesAUuidAndMarksANewUser() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts each test with empty preferences, so no UUID exists yet.
        assertEquals("", Preferences.getUuid(context));
        AppStartTest.startApp();
        String uuid = Preferences.getUuid(context);
        // 36 characters is the hyphenated UUID form.
        assertEquals(36, uuid.length());
        assertEquals(AppUtils.getAppVersionCode(context),
                Preferences.getPreferences(context).getInt("NewUserVersion", -1));
        // A second start must keep the stored UUID.
        AppStartTest.startApp();
        assertEquals(uuid, Preferences.getUuid(context));
    }
}
