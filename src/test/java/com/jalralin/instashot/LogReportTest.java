/*
 * Exercises the crash and log reporting paths end to end under Robolectric, each test following
 * one report from its cause to the upload StubServer stores. setUp starts the server with the
 * sample cloud settings and routes the JVM's HTTP proxy to it, and tearDown stops it and restores
 * the proxy port, so every upload made during a test lands in StubServer.reports(). runLogService
 * plays the system's part by turning a service start the activity recorded into a real LogService
 * run. Stored reports are read through the OutsideServicesTest helpers: url.txt names the target
 * service, data.txt holds the posted text and log.zip the zipped logs.
 */
package com.jalralin.instashot;

import static com.jalralin.instashot.OutsideServicesTest.awaitReport;
import static com.jalralin.instashot.OutsideServicesTest.read;
import static com.jalralin.instashot.OutsideServicesTest.writeLog;
import static com.jalralin.instashot.OutsideServicesTest.zipEntries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalralin.dialog.AppUtils;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.service.LogService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import videoeditor.video.star.videostars.R;

/** Crash reports, the pending native crash, log collection and the report mail. */
@RunWith(RobolectricTestRunner.class)
public class LogReportTest {

    @Before
    public void setUp() throws Exception {
        // Started before any app launch so that the cloud-settings fetch on start and every report
        // upload in the test reach StubServer through the proxy properties.
        OutsideServicesTest.startServer(new File("stubs/cloud_settings.json"));
    }

    @After
    public void tearDown() {
        // Also puts back http.proxyPort, so later test classes do not send traffic to a server
        // that is no longer running.
        OutsideServicesTest.stopServer();
    }

    /** Runs the LogService the activity started, as Android would; null when none was started. */
    private static Intent runLogService(MainActivity main) {
        // Robolectric only records startService calls; this pops the next one, so each call
        // consumes one start and a second call returns null unless the activity started another
        // service.
        Intent intent = shadowOf(main).getNextStartedService();
        if (intent != null) {
            // Fails the test if the recorded start was for some other service, rather than running
            // the wrong component.
            assertEquals(LogService.class.getName(), intent.getComponent().getClassName());
            // create() then startCommand(0, 1) runs the service lifecycle with start id 1; the
            // upload it makes is what awaitReport later finds.
            Robolectric.buildService(LogService.class, intent).create().startCommand(0, 1);
        }
        return intent;
    }

    @Test
    public void uncaughtExceptionOnMainThreadSendsTraceAndZippedLogs() throws Exception {
        // Collects whatever the app's crash handler hands on to the handler that was the default
        // before it.
        List<Throwable> passedOn = new ArrayList<>();
        // Saved so the finally block can restore the JVM-wide handler; leaving the recording
        // lambda installed would swallow crashes in later tests.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            MainActivity main = AppStartTest.startApp();
            // Gives the crash upload a known log file, so the zip can be checked for it by name.
            writeLog(main, "instashot0.log");
            // DummyActivity installed CrashHandler in front of the recording handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new RuntimeException("boom"));
            // The upload finishes asynchronously; awaitReport polls for up to 20 s, idling the
            // main looper between checks.
            File report = awaitReport("error_service_zip.php");
            String data = read(new File(report, "data.txt"));
            assertTrue(data, data.contains("Model:") && data.contains("JavaCrash"));
            assertTrue(data, data.contains("java.lang.RuntimeException: boom"));
            assertTrue(zipEntries(new File(report, "log.zip")).contains("instashot0.log"));
            // Exactly one throwable reached the recording handler, so the app's handler reported
            // the crash and then chained to the earlier default handler.
            assertEquals("a crash that is not recoverable is passed on", 1, passedOn.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void pendingNativeCrashIsSentOnNextStart() throws Exception {
        // A leftover crash file in the app's crash directory, in form-encoded shape; the assertion
        // on data.txt below shows that only the data value is stored.
        File pending = new File(AppUtils.getCrashDir(RuntimeEnvironment.getApplication()), ".logFile");
        Files.write(pending.toPath(), "to=+&version=1&data=NativeCrash trace".getBytes(StandardCharsets.UTF_8));
        // commit() writes synchronously, so the path is in the preferences before startApp reads
        // them.
        Preferences.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Crash_Log_File", pending.getPath()).commit();
        MainActivity main = AppStartTest.startApp();
        Intent sent = runLogService(main);
        assertNotNull("MainActivity resends the pending crash", sent);
        // The crash file reaches the service as the logFilePath extra.
        assertEquals(pending.getPath(), sent.getStringExtra("logFilePath"));
        // Cleared once handed to the service, so a later start does not send the same file again.
        assertNull(Preferences.getPreferences(main).getString("Crash_Log_File", null));
        File report = awaitReport("error_service_zip.php");
        assertEquals("NativeCrash trace", read(new File(report, "data.txt")));
        // The file is removed only after the upload, so this is polled rather than checked once.
        OutsideServicesTest.await("the sent file deleted", () -> !pending.exists());
    }

    @Test
    public void leavingAScreenSendsLogsOnlyWithCollectionOn() throws Exception {
        // Collection is not enabled here, so neither the start nor the pause starts LogService.
        MainActivity main = AppStartTest.startApp();
        assertNull("collection off: no service on start", runLogService(main));
        // Pausing the activity is how the test simulates leaving the screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertNull("collection off: leaving sends nothing", runLogService(main));
        assertEquals(0, StubServer.reports().length);

        // The resume before the pause keeps the lifecycle in order, since a pause must follow a
        // resume.
        Preferences.setLogCollectionEnabled(main, true);
        writeLog(main, "instashotservice0.log");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Intent sent = runLogService(main);
        assertNotNull("collection on: leaving starts the log service", sent);
        // An empty logFilePath means no crash file: the service sends only the collected logs, and
        // data.txt carries the inShot_Feedback label.
        assertEquals("", sent.getStringExtra("logFilePath"));
        File report = awaitReport("error_service_zip.php");
        assertTrue(read(new File(report, "data.txt")).contains("inShot_Feedback"));
        assertTrue(zipEntries(new File(report, "log.zip")).contains("instashotservice0.log"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportTypedAfterAPhotoFailsToOpenIsMailedWithItsSubjectAndLogs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A .png whose bytes are plain text, so the editor cannot decode it and shows its report
        // dialog.
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        Files.write(broken.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        MainActivity main = AppStartTest.startApp();
        File log = SettingsTest.writeLog(main);
        main.findViewById(R.id.btn_select_photo).performClick();
        // Answers the gallery request the select-photo click made, handing MainActivity the broken
        // file.
        shadowOf(main).receiveResult(PhotoEditorTest.pickRequest(main), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(broken)));
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class,
                PhotoEditorTest.started(main, ImageEditActivity.class)).setup().visible().get();
        // The decoding failure shows up later, so the test polls until the newest dialog is the
        // one with a report button.
        OutsideServicesTest.await("the report dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_report) != null);
        // Showing the dialog already sends an error report that takes the log file with it; the
        // file disappearing is the sign that report ran.
        OutsideServicesTest.await("the dialog's error report takes the logs", () -> !log.exists());
        // A fresh log for the mail, since the first one was consumed.
        SettingsTest.writeLog(editor);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.suggest_feedback_et)).setText("it won't open");
        form.findViewById(R.id.submit_btn).performClick();
        // The started activity carries the mail intent as its EXTRA_INTENT, so text and subject
        // are read from that inner intent.
        Intent mail = shadowOf(editor).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("it won't open"));
        // The subject begins with the error code in parentheses, 13 here, followed by the
        // info_code string.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("(13)" + editor.getString(R.string.info_code)));
        SettingsTest.assertFeedbackMail(editor, log);
        // Submitting the form also closes the editor.
        assertTrue("back to the main screen", editor.isFinishing());
    }
}
